/*
 * Static helpers that send verbose and error messages, Intent extras and OneSignal log output to
 * the Android log, plus two conversions of screen size to density-independent pixels. Each logging
 * method does nothing unless the private DEBUG flag is true. Each takes an optional tag and falls
 * back to TAG when given null, and the TAG_* constants let callers split output by area.
 */
package com.welnovo.cammeo.wizi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.onesignal.OneSignal;

import java.io.Serializable;

import org.json.JSONObject;

public class Debugging implements Serializable {

    /**
     * Read by every logging method; when false they return without touching Log or OneSignal.
     * IsDebugging exposes it to callers.
     */
    private static boolean DEBUG;
    public final static String TAG = "WIZIApp.global";
    public final static String TAG_INTENT = "WIZIApp.intent";
    public final static String TAG_GPS = "WIZIApp.gps";
    public final static String TAG_API = "WIZIApp.api";
    public final static String TAG_PERMISSIONS = "WIZIApp.permissions";
    public final static String TAG_PUSH_NOTIFICATIONS = "WIZIApp.push";

    /**
     * Writes at verbose level; a null TAG_CLASS becomes TAG, so LogDebug("x", null) logs under
     * WIZIApp.global.
     */
    public static void LogDebug(String string, String TAG_CLASS){
        if(DEBUG){
            if(TAG_CLASS == null){
                TAG_CLASS = TAG;
            }
            Log.v(TAG_CLASS, string);
        }
    }

    public static boolean IsDebugging(){
        return DEBUG;
    }

    /**
     * Logs one line per extra as key : value, printing NULL for a null value; a null Intent or one
     * without extras logs nothing.
     */
    public static void LogIntent(Intent intent){
        if(DEBUG && intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                for(String key : bundle.keySet()){
                    Log.v(TAG_INTENT, key + " : " + ((bundle.get(key) != null) ? bundle.get(key) : "NULL"));
                }
            }
        }
    }

    /**
     * The first level sets OneSignal's own log output to verbose; the second, the on-screen alert
     * level, stays NONE.
     */
    public static void LogOneSignal(){
        if(DEBUG){
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        }
    }

    /**
     * When DEBUG is on, json must be non-null because toString() is called on it.
     */
    public static void LogDebug(JSONObject json, String TAG_CLASS){
        if(DEBUG){
            if(TAG_CLASS == null){
                TAG_CLASS = TAG;
            }
            Log.v(TAG_CLASS, json.toString());
        }
    }

    /**
     * Same null-tag fallback as LogDebug, but written at error level.
     */
    public static void LogError(String string, String TAG_CLASS){
        if(DEBUG){
            if(TAG_CLASS == null){
                TAG_CLASS = TAG;
            }
            Log.e(TAG_CLASS, string);
        }
    }

    /**
     * Divides raw pixels by density, e.g. 1080 px wide at density 3.0 gives 360 dp; the height
     * method does the same with heightPixels.
     */
    public static float getScreenWidthInDP(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static float getScreenHeightInDP(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

}
