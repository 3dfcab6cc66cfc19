/*
 * Draws and updates the ride map on either Google Maps or the Huawei map, picking the provider on
 * each call through GlobalApplicationClass.isHuawei and reaching the map through the activity's
 * googleMap or huaweiMap field. It keeps every object it puts on the map (available-car markers,
 * the assigned car marker, pickup and destination markers, route polylines and a current-location
 * circle) so later calls can move, replace or remove them. Service updates enter through
 * showServiceMarkers, which places the assigned car, frames the camera once after a short delay
 * with boundMarkers, clears stale markers with clearServiceMarkers and then redraws the address
 * markers. The padding setters size the map insets to whichever panel of the activity is showing,
 * and the camera methods centre on a location at a fixed zoom. Distances in metres from
 * distanceBetween decide whether a car marker is animated to its new position.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.location.Location;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.welnovo.cammeo.wizi.ActivityMap;
import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.AvailableCar;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.objects.ServiceStatus;
import com.welnovo.cammeo.wizi.api.responses.ServiceStatusResponse;
import com.welnovo.cammeo.wizi.components.MapCircle;
import com.welnovo.cammeo.wizi.components.MapMarker;
import com.welnovo.cammeo.wizi.components.MarkerAnimator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapWrapper {
    /**
     * Markers created by showAvailableCars; clearServiceMarkers and showAvailableCars prune
     * entries of type MARKER_TYPE_AVAILABLE_CAR, taking each off the map before dropping it from
     * this list.
     */
    private final List<MapMarker> markers = new ArrayList<>();
    /**
     * The one marker for the car serving the current ride; null means none is drawn, which
     * showServiceMarkers takes as the cue to frame the camera.
     */
    private MapMarker assignedCarMarker;
    /**
     * Route lines drawn on the Google map by showRoute, kept so clearRoute can take them off the
     * map again.
     */
    private final List<Polyline> polyLinesGoogle = new ArrayList<>();
    private final static int DEFAULT_POLYLINE_WIDTH_GOOGLE = 10;
    /**
     * The last list handed to boundMarkers and returned by getPoints; each call replaces the
     * reference rather than copying the list.
     */
    private List<LatLng> points = new ArrayList<>();
    public ActivityMap mainActivity;
    private MapMarker pickupMarker;
    private MapMarker destinationMarker;
    private MapCircle currentLocationMapCircle;
    /**
     * Huawei counterpart of polyLinesGoogle, filled and emptied by the same two methods.
     */
    private final List<com.huawei.hms.maps.model.Polyline> polyLinesHuawei = new ArrayList<>();
    private final static int DEFAULT_POLYLINE_WIDTH_HUAWEI = 5;

    /**
     * Zoom levels used by animateCamera and moveCamera, one for each map provider.
     */
    private static final int DEFAULT_MAP_ZOOM_GOOGLE = 18;
    private static final int DEFAULT_MAP_ZOOM_HUAWEI = 17;

    public MapWrapper(ActivityMap mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Wraps both points in android.location.Location so distanceTo can return the distance in
     * metres; the provider strings are only labels. showAssignedCar compares the result with 5 m
     * and showAvailableCars compares it with 10 m.
     */
    public float distanceBetween(LatLng startPoint, LatLng endPoint) {
        Location startLocation = new Location("point A");
        startLocation.setLatitude(startPoint.latitude);
        startLocation.setLongitude(startPoint.longitude);
        Location endLocation = new Location("point B");
        endLocation.setLatitude(endPoint.latitude);
        endLocation.setLongitude(endPoint.longitude);
        return startLocation.distanceTo(endLocation);
    }

    /**
     * Same calculation for Huawei LatLng values, needed because Huawei markers report their
     * positions in that type.
     */
    public float distanceBetweenHuawei(com.huawei.hms.maps.model.LatLng startPoint, com.huawei.hms.maps.model.LatLng endPoint) {
        Location startLocation = new Location("point A");
        startLocation.setLatitude(startPoint.latitude);
        startLocation.setLongitude(startPoint.longitude);
        Location endLocation = new Location("point B");
        endLocation.setLatitude(endPoint.latitude);
        endLocation.setLongitude(endPoint.longitude);
        return startLocation.distanceTo(endLocation);
    }

    /**
     * Sets all four insets to zero on the active provider's map, with the same effect as
     * clearPadding; nothing happens while that map is null.
     */
    public void setDefaultPadding () {
        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.googleMap != null) {
                mainActivity.googleMap.setPadding(0,0,0,0);
            }
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.huaweiMap != null) {
                mainActivity.huaweiMap.setPadding(0,0,0,0);
            }
        }
    }

    /**
     * Each flag selects one group: addresses removes the pickup and destination markers,
     * assignedCar removes the assigned car marker, and activeService removes every available-car
     * marker from both the map and the markers list. Any exception is logged and ends the rest of
     * the clearing for that call.
     */
    public void clearServiceMarkers(boolean addresses, boolean activeService, boolean assignedCar) {
        try {
            if (addresses) {
                if (pickupMarker != null) {
                    if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                        pickupMarker.marker.remove();
                    }
                    if (GlobalApplicationClass.isHuawei(mainActivity)) {
                        pickupMarker.huaweiMarker.remove();
                    }
                    // Nulling the field after removal is what makes showServiceMarkers and
                    // showAssignedCar create a fresh marker next time instead of moving a removed
                    // one.
                    pickupMarker = null;
                }

                if (destinationMarker != null) {
                    if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                        destinationMarker.marker.remove();
                    }
                    if (GlobalApplicationClass.isHuawei(mainActivity)) {
                        destinationMarker.huaweiMarker.remove();
                    }
                    destinationMarker = null;
                }
            }

            if (assignedCar) {
                if (assignedCarMarker != null) {
                    if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                        assignedCarMarker.marker.remove();
                    }
                    if (GlobalApplicationClass.isHuawei(mainActivity)) {
                        assignedCarMarker.huaweiMarker.remove();
                    }
                    assignedCarMarker = null;
                }
            }

            if (activeService) {
                if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                    // Iterator.remove lets entries be dropped while the list is walked without a
                    // ConcurrentModificationException; an entry whose map marker is null is only
                    // dropped from the list.
                    Iterator<MapMarker> iterator = markers.iterator();
                    while (iterator.hasNext()) {
                        MapMarker mapMarker = iterator.next();
                        if (mapMarker.marker_type == MapMarker.MARKER_TYPE_AVAILABLE_CAR) {
                            if (mapMarker.marker != null)
                                mapMarker.marker.remove();
                            iterator.remove();
                        }
                    }
                } else {
                    Iterator<MapMarker> iterator = markers.iterator();
                    while (iterator.hasNext()) {
                        MapMarker mapMarker = iterator.next();
                        if (mapMarker.marker_type == MapMarker.MARKER_TYPE_AVAILABLE_CAR) {
                            if (mapMarker.huaweiMarker != null)
                                mapMarker.huaweiMarker.remove();
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Debugging.LogError(e.getMessage(), "MAP_MARKERS_DEBUGGER");
        }
    }

    /**
     * Form for a holder with no car position: it builds a ServiceStatus from the holder, so the
     * call clears the available-car and assigned-car markers and redraws pickup and destination.
     */
    public void showServiceMarkers(ServiceHolder holder) {
        showServiceMarkers(new ServiceStatus().fromHolder(holder), null);
    }

    /**
     * A null location removes the circle and forgets it; the first non-null location creates the
     * circle in the pickupLocation colour set, and later ones only move it.
     */
    public void showCurrentLocationMarker(Location location) {
        if (location != null) {
            if (currentLocationMapCircle == null) {
                if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                    currentLocationMapCircle = new MapCircle(mainActivity, mainActivity.googleMap,
                            location, new MapCircle.ColorSet().pickupLocation(true));
                }
                if (GlobalApplicationClass.isHuawei(mainActivity)) {
                    currentLocationMapCircle = new MapCircle(mainActivity, mainActivity.huaweiMap,
                            location, new MapCircle.ColorSet().pickupLocation(true));
                }
            } else {
                currentLocationMapCircle.setLocation(location);
            }
        } else {
            if (currentLocationMapCircle != null) {
                currentLocationMapCircle.remove();
                currentLocationMapCircle = null;
            }
        }
    }

    /**
     * Hides or shows the circle without discarding it; a call made before any circle exists is
     * ignored.
     */
    public void setCurrentLocationVisibility(boolean visibility) {
        if (currentLocationMapCircle != null) {
            currentLocationMapCircle.setVisible(visibility);
        }
    }

    /**
     * Both arguments may be null, and each combination drives a different set of clears in
     * clearServiceMarkers; only a non-null statusService leads to address markers being redrawn.
     */
    public void showServiceMarkers(ServiceStatus statusService, ServiceStatusResponse.ActiveCarPosition carPosition) {
        if (carPosition != null) {
            // Read before showAssignedCar, because that call creates the marker; the camera is
            // therefore framed only on the first car position of a service, or again after the
            // assigned car marker has been cleared.
            boolean show_bounds = assignedCarMarker == null;
            showAssignedCar(carPosition);

            if (show_bounds && statusService != null) {
                // The frame holds the car and where it is heading: the pickup point before the
                // service starts, the destination once service_started is true.
                List<LatLng> markers = new ArrayList<>();
                markers.add(carPosition.car_position);
                if (!statusService.service_started) {
                    markers.add(statusService.from_location);
                } else {
                    markers.add(statusService.to_location);
                }
                // delayed so the camera bounds apply after the map padding has settled
                new Handler().postDelayed(() -> boundMarkers(markers), MAP_PADDING_DELAY_MS);
            }
        }

        // Flag trace: status and car position clears only available cars; status without a car
        // also clears the assigned car; car position without status clears addresses and available
        // cars; neither argument clears addresses and the assigned car.
        clearServiceMarkers(statusService == null, statusService != null
                || carPosition != null, carPosition == null);

        // Without a status there are no addresses to draw, so the method ends after clearing.
        if (statusService == null)
            return;
        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            // Existing address markers are removed before new ones are made, so repeated status
            // updates don't stack duplicate pickup and destination markers.
            if (pickupMarker != null) {
                pickupMarker.marker.remove();
                pickupMarker = null;
            }
            if (destinationMarker != null) {
                destinationMarker.marker.remove();
                destinationMarker = null;
            }

            pickupMarker = new MapMarker().CreateAddressMarker(mainActivity, mainActivity.googleMap, statusService.from_location, MapMarker.MARKER_TYPE_ADDRESS_START);
            destinationMarker = new MapMarker().CreateAddressMarker(mainActivity, mainActivity.googleMap, statusService.to_location, MapMarker.MARKER_TYPE_ADDRESS_END);
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            if (pickupMarker != null) {
                pickupMarker.huaweiMarker.remove();
                pickupMarker = null;
            }
            if (destinationMarker != null) {
                destinationMarker.huaweiMarker.remove();
                destinationMarker = null;
            }

            pickupMarker = new MapMarker().CreateAddressMarker(mainActivity, mainActivity.huaweiMap, statusService.from_location, MapMarker.MARKER_TYPE_ADDRESS_START);
            destinationMarker = new MapMarker().CreateAddressMarker(mainActivity, mainActivity.huaweiMap, statusService.to_location, MapMarker.MARKER_TYPE_ADDRESS_END);
        }
    }

    /**
     * The first call only creates the marker at the given position and bearing and returns; later
     * calls move the existing marker.
     */
    public void showAssignedCar(ServiceStatusResponse.ActiveCarPosition carPosition) {
        if (assignedCarMarker == null) {
            if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                assignedCarMarker = new MapMarker().CreateAssignedCar(mainActivity, mainActivity.googleMap, carPosition.car_position, carPosition.bearing);
            }

            if (GlobalApplicationClass.isHuawei(mainActivity)) {
                assignedCarMarker = new MapMarker().CreateAssignedCar(mainActivity, mainActivity.huaweiMap, carPosition.car_position, carPosition.bearing);
            }
            return;
        }

        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            // Moves of 5 m or less are ignored, so small jitter between position updates starts no
            // animation; larger moves hand the marker, target and bearing to MarkerAnimator.
            float distance = distanceBetween(assignedCarMarker.marker.getPosition(), carPosition.car_position);
            if (distance > 5.0f) {
                new MarkerAnimator(assignedCarMarker.marker, carPosition.car_position, false, 1030L, carPosition.bearing);
            }
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            // The target is converted to a Huawei LatLng only for the distance check;
            // MarkerAnimator still receives the Google LatLng.
            float distance = distanceBetweenHuawei(assignedCarMarker.huaweiMarker.getPosition(), new com.huawei.hms.maps.model.LatLng(carPosition.car_position.latitude, carPosition.car_position.longitude));
            if (distance > 5.0f) {
                new MarkerAnimator(assignedCarMarker.huaweiMarker, carPosition.car_position, false, 1030L, carPosition.bearing);
            }
        }
    }

    /**
     * Replaces any drawn route: clearRoute runs first, then one polyline through route_points is
     * added in the map_route colour at zIndex 1 and recorded so the next clearRoute removes it.
     * Exceptions are logged and leave no line added.
     */
    public void showRoute(List<LatLng> route_points) {
        clearRoute();

        try {
            if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                if (mainActivity.googleMap != null) {
                    Polyline polyLineGoogle = mainActivity.googleMap.addPolyline(new PolylineOptions()
                            .addAll(route_points)
                            .width(DEFAULT_POLYLINE_WIDTH_GOOGLE)
                            .geodesic(false)
                            .visible(true)
                            .clickable(false)
                            .zIndex(1)
                            .color(ContextCompat.getColor(mainActivity, R.color.map_route))
                    );
                    polyLinesGoogle.add(polyLineGoogle);
                }
            }
            if (GlobalApplicationClass.isHuawei(mainActivity)) {
                if (mainActivity.huaweiMap != null) {
                    // The Huawei map needs its own LatLng type, so the points are converted one by
                    // one; this local list hides the points field, which stays untouched.
                    List<com.huawei.hms.maps.model.LatLng> points = new ArrayList<>();
                    for (LatLng latLng : route_points) {
                        points.add(new com.huawei.hms.maps.model.LatLng(latLng.latitude, latLng.longitude));
                    }

                    com.huawei.hms.maps.model.Polyline polyLineHuawei = mainActivity.huaweiMap.addPolyline(new com.huawei.hms.maps.model.PolylineOptions()
                            .addAll(points)
                            .width(DEFAULT_POLYLINE_WIDTH_HUAWEI)
                            .geodesic(false)
                            .visible(true)
                            .zIndex(1)
                            .clickable(false)
                            .color(ContextCompat.getColor(mainActivity, R.color.map_route))
                    );
                    polyLinesHuawei.add(polyLineHuawei);
                }
            }
        } catch (Exception e){
            Debugging.LogError(e.getMessage(), "MAP_MARKERS_DEBUGGER");
        }
    }

    /**
     * Returns the live list last given to boundMarkers, not a copy; an empty list until
     * boundMarkers has run.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Delay in milliseconds before showServiceMarkers frames the camera, leaving time for map
     * padding set just before to take effect.
     */
    public static final int MAP_PADDING_DELAY_MS = 200;
    /**
     * Stores the list, then animates the camera so that every point fits in view with a 100 px
     * margin. An empty list returns right after it is stored, because a bounds builder with no
     * points cannot build.
     */
    public void boundMarkers(List<LatLng> points) {
        this.points = points;

        if (this.points.size() == 0)
            return;

        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.googleMap != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : this.points) {
                    builder.include(latLng);
                }
                mainActivity.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.huaweiMap != null) {
                List<com.huawei.hms.maps.model.LatLng> huawei_latlngs = new ArrayList<>();
                for (LatLng latLng : this.points) {
                    huawei_latlngs.add(new com.huawei.hms.maps.model.LatLng(latLng.latitude, latLng.longitude));
                }

                com.huawei.hms.maps.model.LatLngBounds.Builder builder = new com.huawei.hms.maps.model.LatLngBounds.Builder();
                for (com.huawei.hms.maps.model.LatLng latLng : huawei_latlngs) {
                    builder.include(latLng);
                }
                mainActivity.huaweiMap.animateCamera(com.huawei.hms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
        }
    }

    /**
     * Reserves the height of the in-queue status panel at the bottom, so framed markers and the
     * camera centre stay above it; the height is read at call time, and a view not yet laid out
     * reports 0.
     */
    public void setPaddingForServiceInQueue() {
        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.googleMap != null)
                mainActivity.googleMap.setPadding(0, 0, 0,  mainActivity.serviceStatusInQueue.getHeight());
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.huaweiMap != null)
                mainActivity.huaweiMap.setPadding(0, 0, 0,  mainActivity.serviceStatusInQueue.getHeight());
        }
    }

    /**
     * Leaves 12 px at the sides, starts the visible area below the pickup layout, and keeps 48 px
     * of the services panel inside the map area: with the layout bottom at 300 and the panel 600
     * high, the padding is 12, 300, 12, 552.
     */
    public void setPaddingForServiceCalc() {
        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.googleMap != null)
                mainActivity.googleMap.setPadding(12, mainActivity.servicesTypesView.getPickupLocationLayoutBottom(), 12,
                        mainActivity.servicesTypesView.getHeight() - 48);
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.huaweiMap != null)
                mainActivity.huaweiMap.setPadding(12, mainActivity.servicesTypesView.getPickupLocationLayoutBottom(), 12,
                        mainActivity.servicesTypesView.getHeight() - 48);
        }
    }

    /**
     * Bottom inset is the accepted-service panel height plus 24 px, so a 400 px panel gives
     * padding 12, 0, 12, 424.
     */
    public void setPaddingForAcceptedService() {
        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.googleMap != null)
                mainActivity.googleMap.setPadding(12, 0, 12,
                        mainActivity.serviceStatusAccepted.getHeight() + 24);
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.huaweiMap != null)
                mainActivity.huaweiMap.setPadding(12, 0, 12,
                        mainActivity.serviceStatusAccepted.getHeight() + 24);
        }
    }

    /**
     * Keeps the order-confirmation view clear at the bottom, with a 12 px margin on the other
     * three sides.
     */
    public void setPaddingForOrderConfirmation() {
        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.googleMap != null)
                mainActivity.googleMap.setPadding(12, 12, 12,
                        mainActivity.servicesTypesView.confirmOrderView.getHeight());
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.huaweiMap != null)
                mainActivity.huaweiMap.setPadding(12, 12, 12,
                        mainActivity.servicesTypesView.confirmOrderView.getHeight());
        }
    }

    /**
     * Drops all insets so the camera uses the whole map view again; nothing happens while that map
     * is null.
     */
    public void clearPadding() {
        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.googleMap != null)
                mainActivity.googleMap.setPadding(0, 0, 0, 0);
        }
        if (GlobalApplicationClass.isHuawei(mainActivity)) {
            if (mainActivity.huaweiMap != null)
                mainActivity.huaweiMap.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Removes every recorded route line for the active provider from the map and from its list,
     * leaving the other provider's list untouched.
     */
    public void clearRoute() {
        try {
            if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                for (Iterator<Polyline> iterator = polyLinesGoogle.listIterator(); iterator.hasNext(); ) {
                    Polyline polyLine = iterator.next();
                    polyLine.remove();
                    iterator.remove();
                }
            }
            if (GlobalApplicationClass.isHuawei(mainActivity)) {
                for (Iterator<com.huawei.hms.maps.model.Polyline> iterator = polyLinesHuawei.listIterator(); iterator.hasNext(); ) {
                    com.huawei.hms.maps.model.Polyline polyLine = iterator.next();
                    polyLine.remove();
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            Debugging.LogError(e.getMessage(), "MAP_MARKERS_DEBUGGER");
        }
    }

    /**
     * Syncs available-car markers with the given cars. When the list is empty, one marker is
     * created per car. Otherwise cars are matched to markers by cars_id: matched markers are kept
     * and moved, unmatched cars get new markers, and markers with no car are removed. Example:
     * markers for ids 1 and 2 with cars 2 and 3 keep and move 2, add 3 and remove 1.
     */
    public void showAvailableCars(List<AvailableCar> cars) {
        try {
            if (mainActivity != null) {
                if (markers.size() == 0) {
                    for (AvailableCar car : cars) {
                        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                            markers.add(new MapMarker().CreateAvailableCar(mainActivity, mainActivity.googleMap, car));
                        }
                        if (GlobalApplicationClass.isHuawei(mainActivity)) {
                            markers.add(new MapMarker().CreateAvailableCar(mainActivity, mainActivity.huaweiMap, car));
                        }
                    }
                } else {
                    // Every current marker starts as a removal candidate and is struck off when a
                    // car with the same cars_id turns up in the new list.
                    List<MapMarker> markers_to_remove = new ArrayList<>(markers);
                    for (int o = 0; o <= cars.size() - 1; o++) {
                        if (cars.get(o) != null) {
                            for (int i = 0; i <= markers.size() - 1; i++) {
                                if (markers.get(i).marker_type == MapMarker.MARKER_TYPE_AVAILABLE_CAR) {
                                    if (cars.get(o).cars_id == markers.get(i).car.cars_id) {
                                        // The flag is set on the caller's AvailableCar object and
                                        // is not cleared anywhere in this class; it stops a second
                                        // marker being made for a car that already has one.
                                        cars.get(o).carExistsInArray = true;
                                        markers_to_remove.remove(markers.get(i));
                                        if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                                            // Only moves of more than 10 m are animated, so small
                                            // position changes don't restart the marker animation.
                                            if (distanceBetween(markers.get(i).marker.getPosition(), new LatLng(cars.get(o).lat, cars.get(o).lng)) > 10) {
                                                new MarkerAnimator(
                                                        markers.get(i).marker,
                                                        new LatLng(cars.get(o).lat, cars.get(o).lng),
                                                        false, 1030L, cars.get(o).bearing);
                                            }
                                        } else if (GlobalApplicationClass.isHuawei(mainActivity)) {
                                            if (distanceBetweenHuawei(markers.get(i).huaweiMarker.getPosition(), new com.huawei.hms.maps.model.LatLng(cars.get(o).lat, cars.get(o).lng)) > 10) {
                                                new MarkerAnimator(
                                                        markers.get(i).huaweiMarker,
                                                        new LatLng(cars.get(o).lat, cars.get(o).lng),
                                                        false, 1030L, cars.get(o).bearing);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A null entry is skipped here too, so the cars after it still get markers.
                        if (cars.get(o) != null && !cars.get(o).carExistsInArray) {
                            if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                                // The new marker is appended to markers while the outer loop is
                                // still running, so cars later in the same list are compared
                                // against it too.
                                markers.add(new MapMarker().CreateAvailableCar(mainActivity, mainActivity.googleMap, cars.get(o)));
                            }
                            if (GlobalApplicationClass.isHuawei(mainActivity)) {
                                markers.add(new MapMarker().CreateAvailableCar(mainActivity, mainActivity.huaweiMap, cars.get(o)));
                            }
                        }
                    }

                    // Leftover candidates are cars absent from the new list; entries of other
                    // marker types are skipped by the type check and stay in markers.
                    for (MapMarker marker : markers_to_remove) {
                        if (marker.marker_type == MapMarker.MARKER_TYPE_AVAILABLE_CAR) {
                            if (!GlobalApplicationClass.isHuawei(mainActivity))
                                markers.get(markers.indexOf(marker)).marker.remove();
                            if (GlobalApplicationClass.isHuawei(mainActivity))
                                markers.get(markers.indexOf(marker)).huaweiMarker.remove();
                            markers.remove(marker);
                        }
                    }
                    markers_to_remove.clear();
                }
            }
        } catch (Exception e) {
            // Failures here are logged at debug level, unlike the error-level logging in the other
            // methods, and leave markers as far as the loop had got.
            Debugging.LogDebug(e.getMessage(), "MAP_MARKERS_DEBUGGER");
        }
    }

    /**
     * Smoothly moves to the location at the provider's default zoom (18 on Google, 17 on Huawei);
     * a null location or null map does nothing.
     */
    public void animateCamera(Location location) {
        if (location != null) {
            if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                if (mainActivity.googleMap != null)
                    mainActivity.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            DEFAULT_MAP_ZOOM_GOOGLE));
            }
            if (GlobalApplicationClass.isHuawei(mainActivity)) {
                if (mainActivity.huaweiMap != null)
                    mainActivity.huaweiMap.animateCamera(com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(
                            new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude()),
                            DEFAULT_MAP_ZOOM_HUAWEI));
            }
        }
    }

    /**
     * Same target and zoom as animateCamera, but the camera jumps there at once without animation.
     */
    public void moveCamera(Location location) {
        if (location != null) {
            if (!GlobalApplicationClass.isHuawei(mainActivity)) {
                if (mainActivity.googleMap != null)
                    mainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            DEFAULT_MAP_ZOOM_GOOGLE));
            }
            if (GlobalApplicationClass.isHuawei(mainActivity)) {
                if (mainActivity.huaweiMap != null)
                    mainActivity.huaweiMap.moveCamera(com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(
                            new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude()),
                            DEFAULT_MAP_ZOOM_HUAWEI));
            }
        }
    }
}
