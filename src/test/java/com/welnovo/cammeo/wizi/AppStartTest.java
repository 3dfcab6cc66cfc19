/*
 * Launches the app with no stored user and a SIM country of "ba", and checks that start-up ends on
 * phone-number entry with the country code taken from the SIM.
 */
package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.start.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final TestRule device = Device.rule();

    @Test
    public void withoutStoredUserSplashEndsOnPhoneEntryWithSimDiallingPrefix() {
        Context app = RuntimeEnvironment.getApplication();
        // The SIM country is set before the launch so the start flow reads it when the entry
        // screen is built.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ba");

        Activity screen = Device.launch();

        assertTrue(screen instanceof ActivityEnterPhoneNumber);
        // For a SIM country of "ba" the country code field must read +387.
        assertEquals("+387", ((TextView) screen.findViewById(R.id.tvCountryCode)).getText().toString());
    }
}
