/*
 * Single-method callback that hands a loaded Bitmap to its implementer.
 */
package com.welnovo.cammeo.wizi.api.interfaces;

import android.graphics.Bitmap;

public interface OnImageLoaded {
    void onImageLoaded(Bitmap image);
}
