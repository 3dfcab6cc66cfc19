// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: a marker kept in the
// in-memory map's list until remove() takes it out.
package com.huawei.hms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private LatLng position;
    private float rotation;
    private boolean visible = true;

    /**
     * Made by the map from its options; owner is the map's marker list this marker is in.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        this.position = options.position;
        this.rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
