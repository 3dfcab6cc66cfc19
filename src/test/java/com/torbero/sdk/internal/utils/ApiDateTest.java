/*
 * Checks that a date-only string parsed with the Gson date adapters from Utils is written back as
 * the same day when the phone's default zone is ahead of UTC.
 */
package com.torbero.sdk.internal.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

/** Dates as the SDK's API client writes them. */
@RunWith(RobolectricTestRunner.class)
public class ApiDateTest {
    @Test
    public void aDateTheServerSentIsSentBackAsThatDayOnAPhoneAheadOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // The process-wide default zone is changed, so the finally block restores it for the other
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Sarajevo"));
        try {
            GsonBuilder builder = new GsonBuilder();
            Utils.registerGsonDateTypeAdapters(builder);
            Gson gson = builder.create();
            // The date goes through a full round trip, string to Date and back, and must match
            // exactly, quotes included.
            assertEquals("\"2026-12-16\"", gson.toJson(gson.fromJson("\"2026-12-16\"", Date.class)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
