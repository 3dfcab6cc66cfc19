// Stand-in for the Huawei HMS Location SDK, which no registry here serves: answers from Android's
// own LocationManager, GPS first, then the network and fused providers, as the device reports
// them.
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last fix of the first provider that has one, or null when none has. The task fails
     * when location access is not allowed.
     */
    public Task<Location> getLastLocation() {
        try {
            List<String> available = locationManager.getAllProviders();
            for (String provider : PROVIDERS) {
                if (!available.contains(provider)) continue;
                // Provider order decides here, not age, so an old GPS fix is returned ahead of a
                // newer network one, unlike the SDK's single fused last location.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) return Task.forResult(location);
            }
            return Task.forResult(null);
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }

    /**
     * Listens to the GPS and network providers the device has; each fix reaches the callback
     * on the looper's thread. Throws SecurityException when location access is not allowed.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // LocationManager treats minTime as the least gap between updates, so a set
        // fastestInterval becomes the rate: interval 5000 with fastest 1000 gives minTime 1000.
        long minTime = request.fastestInterval > 0 ? Math.min(request.fastestInterval, request.interval) : request.interval;
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        List<String> available = locationManager.getAllProviders();
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (available.contains(provider)) {
                locationManager.requestLocationUpdates(provider, minTime, request.smallestDisplacement, listener, looper);
            }
        }
    }

    /** Stops the updates that requestLocationUpdates started for this callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
        return Task.forResult(null);
    }
}
