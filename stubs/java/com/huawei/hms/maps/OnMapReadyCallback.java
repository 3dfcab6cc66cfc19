// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: told when MapView's map
// can be used.
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap huaweiMap);
}
