/*
 * Wraps android.util.Log: every level logs under one fixed tag and prefixes the message with its
 * source in brackets, e.g. source 7 and "timeout" give "[7] timeout".
 */
package com.torbero.sdk.internal.utils;

import android.util.Log;

/**
 * SDK log output. The number in front of each message names the part of the SDK that wrote it
 * (callers pass e.g. 0 for general, 4 for acquiring, 5 for the terminal, 7 for the API).
 */
public final class Logger {
    private static final String TAG = "TorbeRoSdk";

    private Logger() {
    }

    /**
     * The one-argument form tags errors as source 0.
     */
    public static void e(String message) {
        e(0, message);
    }

    public static void e(int source, String message) {
        Log.e(TAG, format(source, message));
    }

    public static void w(int source, String message) {
        Log.w(TAG, format(source, message));
    }

    public static void i(int source, String message) {
        Log.i(TAG, format(source, message));
    }

    public static void d(int source, String message) {
        Log.d(TAG, format(source, message));
    }

    /**
     * Like e, but hands the throwable to Log so its stack trace is written too.
     */
    public static void ex(int source, String message, Throwable throwable) {
        Log.e(TAG, format(source, message), throwable);
    }

    private static String format(int source, String message) {
        return "[" + source + "] " + message;
    }
}
