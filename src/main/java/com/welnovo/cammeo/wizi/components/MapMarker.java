/*
 * Creates one marker on either a Google Maps or a Huawei Maps instance and keeps its options, the
 * added marker and its kind together in one object. The Google overloads fill markerOptions and
 * marker, and the Huawei overloads fill huaweiMarkerOptions and huaweiMarker, so a caller must
 * read the pair that matches the map it passed. Every Create method returns this, so a caller can
 * write new MapMarker().CreateAvailableCar(...) and keep the result. A null map makes each method
 * return early without adding a marker.
 */
package com.welnovo.cammeo.wizi.components;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.AvailableCar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.Marker;

public class MapMarker {

    /**
     * marker_type holds one of these four values when set by the car methods. The address methods
     * store whatever int they receive.
     */
    public static final int MARKER_TYPE_ADDRESS_START = 1;
    public static final int MARKER_TYPE_ADDRESS_END = 2;
    public static final int MARKER_TYPE_AVAILABLE_CAR = 3;
    public static final int MARKER_TYPE_ASSIGNED_CAR = 4;

    /**
     * Higher z-index draws on top where markers overlap. The assigned car (1000) sits above
     * address pins (990), which sit above available cars (980).
     */
    private static final float Z_INDEX_ASSIGNED_CAR = 1000;
    private static final float Z_INDEX_ADDRESS_MARKER = 990;
    private static final float Z_INDEX_AVAILABLE_CAR = 980;

    public com.google.android.gms.maps.model.MarkerOptions markerOptions;
    public com.google.android.gms.maps.model.Marker marker;
    public Marker huaweiMarker;
    public com.huawei.hms.maps.model.MarkerOptions huaweiMarkerOptions;
    /**
     * Set only by the CreateAvailableCar overloads, and only when their map is non-null.
     */
    public AvailableCar car;
    public int marker_type;

    /**
     * Centres a white car icon on the car's coordinates and turns it by car.bearing degrees.
     * Anchor (0.5, 0.5) puts the middle of the bitmap, not its bottom edge, on the point.
     */
    public MapMarker CreateAvailableCar(Context context, GoogleMap googleMap, AvailableCar car) {

        if (googleMap == null)
            return this;

        // The car and marker_type are stored only after the null check, so a null map leaves the
        // object's fields as they were.
        this.car = car;

        marker_type = MARKER_TYPE_AVAILABLE_CAR;
        markerOptions = new com.google.android.gms.maps.model.MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.ic_car_white)))
                .position(new LatLng(car.lat, car.lng))
                .anchor(0.5f, 0.5f)
                .zIndex(Z_INDEX_AVAILABLE_CAR)
                .rotation(car.bearing);

        // addMarker draws the marker and returns the live Marker handle. MarkerAnimator needs this
        // handle to move it.
        marker = googleMap.addMarker(markerOptions);

        return this;
    }

    public MapMarker CreateAvailableCar(Context context, HuaweiMap huaweiMap, AvailableCar car) {

        if (huaweiMap == null)
            return this;

        this.car = car;

        marker_type = MARKER_TYPE_AVAILABLE_CAR;
        // Same marker as the Google overload, built with the Huawei option types. anchorMarker is
        // the Huawei setter for the anchor point.
        huaweiMarkerOptions = new com.huawei.hms.maps.model.MarkerOptions()
                .icon(com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.ic_car_white)))
                .position(new com.huawei.hms.maps.model.LatLng(car.lat, car.lng))
                .anchorMarker(0.5f, 0.5f)
                .zIndex(Z_INDEX_AVAILABLE_CAR)
                .rotation(car.bearing);

        huaweiMarker = huaweiMap.addMarker(huaweiMarkerOptions);

        return this;
    }

    /**
     * Position and bearing are passed in directly and no car object is kept. The 1000 z-index
     * keeps this car above every available car.
     */
    public MapMarker CreateAssignedCar(Context context, GoogleMap googleMap, LatLng pos, float bearing) {

        if (googleMap == null)
            return this;

        marker_type = MARKER_TYPE_ASSIGNED_CAR;
        markerOptions = new com.google.android.gms.maps.model.MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.ic_car_white)))
                .position(pos)
                .anchor(0.5f, 0.5f)
                .zIndex(Z_INDEX_ASSIGNED_CAR)
                .rotation(bearing);

        marker = googleMap.addMarker(markerOptions);

        return this;
    }

    public MapMarker CreateAssignedCar(Context context, HuaweiMap huaweiMap, LatLng pos, float bearing) {

        if (huaweiMap == null)
            return this;

        marker_type = MARKER_TYPE_ASSIGNED_CAR;
        // The Huawei options need their own LatLng type, so the Google LatLng argument is copied
        // into one by latitude and longitude.
        huaweiMarkerOptions = new com.huawei.hms.maps.model.MarkerOptions()
                .icon(com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.ic_car_white)))
                .position(new com.huawei.hms.maps.model.LatLng(pos.latitude, pos.longitude))
                .anchorMarker(0.5f, 0.5f)
                .zIndex(Z_INDEX_ASSIGNED_CAR)
                .rotation(bearing);

        huaweiMarker = huaweiMap.addMarker(huaweiMarkerOptions);

        return this;
    }


    /**
     * marker_type is stored before the null check, so the object records the requested kind even
     * with no map. A value other than the two address constants is stored too, but no marker is
     * added.
     */
    public MapMarker CreateAddressMarker(Context context, GoogleMap googleMap, LatLng pos, int marker_type) {

        this.marker_type = marker_type;

        if (googleMap == null)
            return this;

        // The two checks are separate ifs, and the constants differ, so at most one marker is
        // added per call.
        if (marker_type == MARKER_TYPE_ADDRESS_START) {
            markerOptions = new com.google.android.gms.maps.model.MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                    context.getResources(),
                                    R.drawable.marker_start_icon)))
                    .position(pos)
                    .zIndex(Z_INDEX_ADDRESS_MARKER)
                    .anchor(0.5f, 0.5f);

            marker = googleMap.addMarker(markerOptions);
        }

        if (marker_type == MARKER_TYPE_ADDRESS_END) {
            markerOptions = new com.google.android.gms.maps.model.MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                    context.getResources(),
                                    R.drawable.marker_start_icon)))
                    .position(pos)
                    .zIndex(Z_INDEX_ADDRESS_MARKER)
                    .anchor(0.5f, 0.5f);

            marker = googleMap.addMarker(markerOptions);
        }

        return this;
    }

    /**
     * Huawei counterpart of the Google overload. It stores marker_type before the null check in
     * the same way, and converts pos into a Huawei LatLng for each branch.
     */
    public MapMarker CreateAddressMarker(Context context, HuaweiMap huaweiMap, LatLng pos, int marker_type) {

        this.marker_type = marker_type;

        if (huaweiMap == null)
            return this;

        if (marker_type == MARKER_TYPE_ADDRESS_START) {
            huaweiMarkerOptions = new com.huawei.hms.maps.model.MarkerOptions()
                    .icon(com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                    context.getResources(),
                                    R.drawable.marker_start_icon)))
                    .position(new com.huawei.hms.maps.model.LatLng(pos.latitude, pos.longitude))
                    .zIndex(Z_INDEX_ADDRESS_MARKER)
                    .anchorMarker(0.5f, 0.5f);

            huaweiMarker = huaweiMap.addMarker(huaweiMarkerOptions);
        }

        if (marker_type == MARKER_TYPE_ADDRESS_END) {
            huaweiMarkerOptions = new com.huawei.hms.maps.model.MarkerOptions()
                    .icon(com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                    context.getResources(),
                                    R.drawable.marker_start_icon)))
                    .position(new com.huawei.hms.maps.model.LatLng(pos.latitude, pos.longitude))
                    .zIndex(Z_INDEX_ADDRESS_MARKER)
                    .anchorMarker(0.5f, 0.5f);

            huaweiMarker = huaweiMap.addMarker(huaweiMarkerOptions);
        }

        return this;
    }
}
