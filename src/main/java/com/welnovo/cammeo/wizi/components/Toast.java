/*
 * Shows a platform long-duration toast from a string resource id or a plain string, through
 * _toast, as soon as the object is constructed.
 */
package com.welnovo.cammeo.wizi.components;

import android.content.Context;
import android.util.TypedValue;

public class Toast {

    public Toast(Context context, int message, boolean alwaysOnTop) {
        _toast(context, context.getString(message), alwaysOnTop);
    }

    public Toast(Context context, String message, boolean alwaysOnTop) {
        _toast(context, message, alwaysOnTop);
    }

    private void _toast(Context context, String message, boolean alwaysOnTop) {

        android.widget.Toast toast = android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Converts density-independent pixels to whole pixels with the context's display metrics,
     * dropping any fraction.
     */
    private int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
