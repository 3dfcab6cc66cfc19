// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: the view a layout places
// for the map. It shows a plain map-coloured area and hands out one in-memory HuaweiMap.
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final int MAP_BACKGROUND = 0xFFE8E4DA;
    private HuaweiMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A flat colour fills the view in place of the tiles the SDK draws; a background set by
        // the layout is kept.
        if (getBackground() == null) setBackgroundColor(MAP_BACKGROUND);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new HuaweiMap(this);
    }

    /**
     * The map is handed over later on the main thread, as a map service would once loaded.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) map = new HuaweiMap(this);
            callback.onMapReady(map);
        });
    }
}
