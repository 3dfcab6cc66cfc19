/*
 * Fetches device location through either the Google Play services or the Huawei HMS fused
 * provider, chosen once in the constructor by GlobalApplicationClass.isHuawei. A one-shot request
 * (getCurrentLocation) and continuous updates (getLiveLocation, ended by stopLiveLocation) both
 * route each result into _setLocation. _setLocation stores the result as the last location and,
 * when usable, forwards it to the LocationReceived listener. Requests start only when both coarse
 * and fine location permission are held and otherwise return silently. Static helpers list those
 * permissions, check them and open this app's settings screen so the user can grant them.
 */
package com.welnovo.cammeo.wizi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.welnovo.cammeo.wizi.interfaces.LocationReceived;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public class GPSPosition {

    /**
     * Overwritten by every result, including null or zero-coordinate ones that are not forwarded
     * to the listener.
     */
    private Location lastLocation;
    private final Context context;
    /**
     * Only one of the two clients is created and the other stays null; the null checks in the
     * request and stop methods rely on this.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private com.huawei.hms.location.FusedLocationProviderClient fusedLocationClientHuawei;
    private LocationReceived locationReceived;
    private final OnSuccessListener<Location> listener = this::_setLocation;
    private final com.huawei.hmf.tasks.OnSuccessListener<Location> listenerHuawei = this::_setLocation;
    /**
     * Kept as fields so the same callback instance passed to requestLocationUpdates can later be
     * passed to removeLocationUpdates in stopLiveLocation.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            _setLocation(locationResult.getLastLocation());
        }
    };
    private final com.huawei.hms.location.LocationCallback locationCallbackHuawei = new com.huawei.hms.location.LocationCallback() {
        @Override
        public void onLocationResult(com.huawei.hms.location.LocationResult locationResult) {
            super.onLocationResult(locationResult);
            _setLocation(locationResult.getLastLocation());
        }
    };

    public GPSPosition(Context context){
        this.context = context;
        if(!GlobalApplicationClass.isHuawei(context)) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);
        } else {
            fusedLocationClientHuawei = com.huawei.hms.location.LocationServices.getFusedLocationProviderClient(this.context);
        }
        Debugging.LogDebug("GPSPosition class initiated !", null);
    }

    /**
     * Only the most recent listener is kept; results that arrive before one is set are stored but
     * not forwarded.
     */
    public void setOnLocationReceivedListener(LocationReceived locationReceived){
        this.locationReceived = locationReceived;
    }

    private void _setLocation(Location location){
        lastLocation = location;
        // A location with latitude or longitude exactly 0 counts as unusable: it is logged and not
        // forwarded, though it has already replaced lastLocation above.
        if(lastLocation != null && lastLocation.getLatitude() != 0 && lastLocation.getLongitude() != 0) {
            Debugging.LogDebug("Location fetched; lat=" + lastLocation.getLatitude(), Debugging.TAG_GPS);
            Debugging.LogDebug("Location fetched; lng=" + lastLocation.getLongitude(), Debugging.TAG_GPS);
            Debugging.LogDebug("Location fetched; accuracy=" + lastLocation.getAccuracy(), Debugging.TAG_GPS);
            Debugging.LogDebug("Location fetched; has accuracy=" + lastLocation.hasAccuracy(), Debugging.TAG_GPS);
            if(this.locationReceived != null){
                this.locationReceived.onLocationReceived(lastLocation);
            }
        } else {
            Debugging.LogDebug("Location is NULL or LAT or LNG is 0", null);
        }
    }

    public static String[] getLocationPermissions(){
        return new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
    }

    /**
     * Opens the system app-details screen for this package, where the user can change the app's
     * permissions.
     */
    public static void openLocationPermissions(Activity activity){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * True only when both permissions are granted; holding coarse location alone returns false, so
     * no request starts.
     */
    public static boolean locationPermissionsGranted(Context context){
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @SuppressLint("MissingPermission")
    public void getCurrentLocation(Activity activity) throws SecurityException {
        if(!GlobalApplicationClass.isHuawei(context)) {
            if (fusedLocationClient != null && locationPermissionsGranted(context)) {
                // Registering with the activity ties the listener to its lifecycle, so it is
                // dropped when the activity stops. The last known location may be null, in which
                // case the listener is not called.
                fusedLocationClient.getLastLocation().addOnSuccessListener(activity, listener);
            }
        } else {
            if (fusedLocationClientHuawei != null && locationPermissionsGranted(context)) {
                fusedLocationClientHuawei.getLastLocation().addOnSuccessListener(activity, listenerHuawei);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void getLiveLocation() throws SecurityException {
        if(!GlobalApplicationClass.isHuawei(context)) {
            if (fusedLocationClient != null && locationPermissionsGranted(context)) {
                // Asks for high-accuracy fixes about every 3000 ms, no closer than 500 ms apart,
                // only after 5 m of movement, delivered at most 1000 ms late, without waiting for
                // an accurate first fix.
                LocationRequest locationRequest = new LocationRequest.Builder(
                        LocationRequest.PRIORITY_HIGH_ACCURACY, 3000)
                        .setMinUpdateDistanceMeters(5)
                        .setMinUpdateIntervalMillis(500)
                        .setWaitForAccurateLocation(false)
                        .setMaxUpdateDelayMillis(1000)
                        .build();
                // Callbacks are delivered on the main thread.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            }
        } else {
            if (fusedLocationClientHuawei != null && locationPermissionsGranted(context)) {
                // Huawei equivalent: 3000 ms interval, 2500 ms fastest interval and 5 m minimum
                // displacement.
                com.huawei.hms.location.LocationRequest locationRequest = com.huawei.hms.location.LocationRequest.create()
                        .setPriority(com.huawei.hms.location.LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(3000)
                        .setFastestInterval(2500)
                        .setSmallestDisplacement(5);
                fusedLocationClientHuawei.requestLocationUpdates(locationRequest, locationCallbackHuawei, Looper.getMainLooper());
            }
        }
    }

    /**
     * Ends the updates that getLiveLocation started.
     */
    public void stopLiveLocation() {
        // Only the client built in the constructor is non-null, so only its updates are removed.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (fusedLocationClientHuawei != null) {
            fusedLocationClientHuawei.removeLocationUpdates(locationCallbackHuawei);
        }
    }

    /**
     * May return null before any result arrives, or a stored location that has a zero coordinate.
     */
    public Location getLastLocation(){
        if(lastLocation == null){
            Debugging.LogDebug("lastLocation IS NULL", null);
        }
        return lastLocation;
    }

}
