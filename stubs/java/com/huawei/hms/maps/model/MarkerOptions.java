// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: the settings a marker is
// added with.
package com.huawei.hms.maps.model;

public final class MarkerOptions {
    BitmapDescriptor icon;
    LatLng position;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float zIndex;
    float rotation;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchorMarker(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
