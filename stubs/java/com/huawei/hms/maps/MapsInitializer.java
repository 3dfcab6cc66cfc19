// Stand-in for the Huawei HMS Maps SDK, which no registry here serves: the SDK's start-up calls.
// The in-memory map needs no service, so this only keeps what it is given.
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static String apiKey;

    private MapsInitializer() {
    }

    /**
     * Empty: no map service is started.
     */
    public static void initialize(Context context) {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }
}
