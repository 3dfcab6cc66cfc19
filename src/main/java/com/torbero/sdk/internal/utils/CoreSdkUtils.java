/*
 * Non-instantiable helper that turns the core library's JSON result text into a map of strings.
 */
package com.torbero.sdk.internal.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class CoreSdkUtils {
    private CoreSdkUtils() {
    }

    /**
     * Reads the flat JSON object the core library reports results in. A null, empty or malformed
     * text gives an empty map, so callers can look keys up without a null check.
     */
    public static Map<String, String> parseJsonResults(Gson gson, String results) {
        // The anonymous TypeToken subclass keeps Map<String, String> at runtime, which Map.class
        // alone would lose, so Gson reads each value as a string.
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        try {
            Map<String, String> map = gson.fromJson(results, type);
            if (map != null) {
                return map;
            }
        } catch (JsonParseException e) {
            // Also reached for text that is valid JSON but not an object, such as an array.
            Logger.ex(4, "Failed to parse results: " + results, e);
        }
        return new HashMap<>();
    }
}
