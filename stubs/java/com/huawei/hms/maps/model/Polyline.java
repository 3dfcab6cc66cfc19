// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: a line through points, kept
// in the in-memory map's list until remove() takes it out.
package com.huawei.hms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;
    private final boolean visible;
    private final boolean clickable;
    private final float zIndex;

    /**
     * Made by the map from its options; owner is the map's polyline list this line is in.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.geodesic = options.geodesic;
        this.visible = options.visible;
        this.clickable = options.clickable;
        this.zIndex = options.zIndex;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
