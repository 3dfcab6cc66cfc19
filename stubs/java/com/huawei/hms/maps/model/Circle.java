// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: a circle kept in the
// in-memory map's list until remove() takes it out.
package com.huawei.hms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private final float zIndex;
    private LatLng center;
    private boolean visible = true;

    /**
     * Made by the map from its options; owner is the map's circle list this circle is in.
     */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.zIndex = options.zIndex;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
