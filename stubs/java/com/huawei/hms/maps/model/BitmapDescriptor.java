// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: a marker icon, keeping the
// bitmap it was made from.
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
