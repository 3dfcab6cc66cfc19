/*
 * Single-method callback, so a lambda can be passed wherever one is expected.
 */
package com.welnovo.cammeo.wizi.interfaces;

import android.location.Location;

/**
 * Receives each location GPSPosition gets.
 */
public interface LocationReceived {
    void onLocationReceived(Location location);
}
