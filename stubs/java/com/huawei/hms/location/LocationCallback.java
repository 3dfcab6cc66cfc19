// Stand-in for the Huawei HMS Location SDK, which no registry here serves: the app's receiver of
// location updates.
package com.huawei.hms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
