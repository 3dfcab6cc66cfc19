// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: the map handed out by
// MapView, kept in memory. It draws no tiles; it holds the markers, circles, polylines, padding,
// style and camera position the app sets, and works out where camera moves end.
package com.huawei.hms.maps;

import android.view.View;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;
    /** Width in pixels of the whole world at zoom 0. */
    private static final int WORLD_SIZE = 256;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private MapStyleOptions mapStyle;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean buildingsEnabled = true;
    private boolean indoorEnabled;
    private boolean myLocationEnabled;

    HuaweiMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Any non-null style counts as applied because the JSON is never parsed, whereas the SDK
     * reports whether the style could be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return style != null;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = resolve(update);
    }

    /**
     * Nothing is drawn, so the camera ends where the animation would.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // Plain queries for tests: what is on the map now.

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** left, top, right, bottom */
    public int[] getPadding() {
        return padding.clone();
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /**
     * A box is fitted into the view less the map padding and the update's own padding on each
     * side, on a Web Mercator world WORLD_SIZE pixels wide at zoom 0. Before the view has a size
     * the zoom stays as it is.
     */
    private CameraPosition resolve(CameraUpdate update) {
        if (update.bounds == null) {
            return new CameraPosition(update.target, clampZoom(update.zoom));
        }
        LatLngBounds bounds = update.bounds;
        int width = view.getWidth() - padding[0] - padding[2] - 2 * update.boundsPadding;
        int height = view.getHeight() - padding[1] - padding[3] - 2 * update.boundsPadding;
        double zoom = cameraPosition.zoom;
        if (width > 0 && height > 0) {
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            zoom = Math.min(zoomToFit(width, lngFraction), zoomToFit(height, latFraction));
        }
        return new CameraPosition(update.target, clampZoom((float) zoom));
    }

    private static double zoomToFit(int pixels, double worldFraction) {
        if (worldFraction <= 0) return MAX_ZOOM;
        return Math.log(pixels / (WORLD_SIZE * worldFraction)) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
