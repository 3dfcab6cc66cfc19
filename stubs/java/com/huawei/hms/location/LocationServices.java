// Stand-in for the Huawei HMS Location SDK, which no registry here serves: hands out the location
// client, which answers from the device's own LocationManager.
package com.huawei.hms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
