/*
 * Holds the timestamp format for collected log lines; the private constructor keeps the class a
 * constant holder that is never instantiated.
 */
package com.torbero.sdk.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared settings of the SDK's collected logs.
 */
public final class LogCollector {
    /**
     * Timestamp in front of each collected terminal log line, in the device's time zone.
     */
    public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private LogCollector() {
    }
}
