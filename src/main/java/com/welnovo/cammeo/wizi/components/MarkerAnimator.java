/*
 * Two constructor overloads run the same per-frame step, one for a Google Maps marker and one for
 * a Huawei Maps marker. A Runnable posted to a Handler on the constructing thread's Looper
 * computes the elapsed fraction and sets the interpolated position and rotation. It then reposts
 * itself until the fraction reaches 1. On that last frame the marker is made hidden or visible
 * according to hideMarker, so the constructor must run on a thread that has a Looper.
 */
package com.welnovo.cammeo.wizi.components;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker linearly from its current position to finalPosition over durationMs, one step
 * every 16 ms (about 60 frames per second). All work starts in the constructor, and the instance
 * keeps no state.
 */
public class MarkerAnimator {

    /**
     * Position always interpolates from the startPosition captured here. Rotation blends from
     * whatever the marker shows at each frame, so the turn closes a growing share of the remaining
     * gap on every frame.
     */
    public MarkerAnimator(final Marker marker, final LatLng finalPosition, final boolean hideMarker, long durationMs, int rotation) {
        Handler handler = new Handler();
        long startTime = SystemClock.uptimeMillis();
        LatLng startPosition = marker.getPosition();

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // t is the fraction of time elapsed; for example, 150 ms into a 600 ms run gives
                // 0.25. It is held at 1.0 on a late last frame, so the marker stops on the target.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed/ durationMs));
                // Worked example: going from lng 10.0 to 10.4, t = 0.25 gives 0.25 * 10.4 + 0.75 *
                // 10.0 = 10.1. Latitude uses the same weighted mean.
                double lng = t * finalPosition.longitude + (1 - t) * startPosition.longitude;
                double lat = t * finalPosition.latitude + (1 - t) * startPosition.latitude;

                marker.setPosition(new LatLng(lat,lng));
                float bearing = t * rotation + (1 - t) * marker.getRotation();
                if (-bearing > 180) {
                    bearing = bearing / 2;
                }
                marker.setRotation(bearing);

                // The loop stops only once t reaches 1. The visibility change therefore happens a
                // single time, with the marker already on finalPosition.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Huawei Maps version of the same steps. The target still arrives as a Google LatLng; only its
     * latitude and longitude are read, and each new position is built as a Huawei LatLng.
     */
    public MarkerAnimator(final com.huawei.hms.maps.model.Marker marker, final LatLng finalPosition, final boolean hideMarker, long durationMs, int rotation) {
        Handler handler = new Handler();
        long startTime = SystemClock.uptimeMillis();
        com.huawei.hms.maps.model.LatLng startPosition = marker.getPosition();

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed/ durationMs));
                double lng = t * finalPosition.longitude + (1 - t) * startPosition.longitude;
                double lat = t * finalPosition.latitude + (1 - t) * startPosition.latitude;

                marker.setPosition(new com.huawei.hms.maps.model.LatLng(lat,lng));
                float bearing = t * rotation + (1 - t) * marker.getRotation();
                if (-bearing > 180) {
                    bearing = bearing / 2;
                }
                marker.setRotation(bearing);

                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }
}
