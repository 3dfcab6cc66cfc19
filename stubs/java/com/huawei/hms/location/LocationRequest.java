// Stand-in for the Huawei HMS Location SDK, which no registry here serves: how often and after
// how much movement location updates are wanted.
package com.huawei.hms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Kept, but requestLocationUpdates never reads it and listens to GPS and network whatever the
     * priority.
     */
    int priority = PRIORITY_HIGH_ACCURACY;
    long interval = 3600000;
    long fastestInterval;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }
}
