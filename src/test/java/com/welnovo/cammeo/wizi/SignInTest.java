/*
 * Walks the sign-in paths from the app's launch against the test server. A new number registers
 * with name, email and terms, types the PIN read from the server's control endpoint, and saves
 * privacy consents before reaching the map. A known number goes straight to PIN entry, and a
 * stored user id is either loaded to the map or sent back to phone entry. Two more tests cover a
 * failed code request and an unreachable server. Every test runs with the SIM country set to "ba",
 * and each instance builds its number from the clock.
 */
package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnovo.cammeo.wizi.api.API;
import com.welnovo.cammeo.wizi.start.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Sign-in from the app's start: a new user, a known user and a returning user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final TestRule device = Device.rule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eight digits from 60000000 plus the clock modulo 30000000; they are kept apart from the full
     * number because phone entry takes only the digits after the prefix.
     */
    private final String digits = String.valueOf(60000000 + System.nanoTime() % 30000000);
    private final String phone = "+387" + digits;

    @Before
    public void bosnianSim() {
        // enterPhone checks that this SIM country gives the +387 prefix on phone entry.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ba");
    }

    @Test
    public void newUserRegistersConfirmsPinAndPrivacyThenSeesMap() throws Exception {
        // A number the server does not know leads to the name screen.
        Activity screen = enterPhone(Device.launch());
        assertTrue(screen instanceof ActivityFirstLastName);
        type(screen, R.id.etFirstName, "Mirza");
        type(screen, R.id.etLastName, "Begic");
        screen = click(screen, R.id.btnContinue);
        type(screen, R.id.etEmailAddress, "mirza@example.com");
        ((CheckBox) screen.findViewById(R.id.chAcceptTermsAndConditions)).setChecked(true);
        // With an email typed and the terms box ticked, Continue leads to the PIN screen.
        screen = click(screen, R.id.btnContinue);
        assertTrue(screen instanceof ActivityNumberVerification);
        waitForToast(R.string.toast_email_verification_sent);
        // The PIN is read from the server's control endpoint for this number, and its last digit
        // submits it.
        typePin(screen, Device.control("/_control/pin?phone=" + phone).getString("pin"));
        Activity privacy = Device.next(screen);
        assertTrue(privacy instanceof ActivityPrivacySettings);
        Device.waitFor(() -> privacy.findViewById(R.id.btnSave).isEnabled());
        // Saving consents during sign-up leads on to the map.
        assertTrue(click(privacy, R.id.btnSave) instanceof ActivityMap);
        // The user id stored locally is used to check that the server's account has this number,
        // is active, and has gpdr_complied set to 1.
        JSONObject user = Device.server("/getUser", "{\"user_id\":\"" + new LocalStorage(app).getUser() + "\"}").getJSONObject("user");
        assertEquals(phone, user.getString("phone_number"));
        assertEquals(1, user.getInt("active"));
        assertEquals(1, user.getInt("gpdr_complied"));
    }

    @Test
    public void knownUserStaysOnWrongPinGoesBackWithTheNumberAndReachesMapWithTheRightPin() throws Exception {
        Device.signedIn(phone);
        new LocalStorage(app).setUser(null); // signed in on another phone, not on this one
        Activity pinScreen = enterPhone(Device.launch());
        assertTrue(pinScreen instanceof ActivityNumberVerification);
        waitForToast(R.string.toast_email_verification_sent);
        String pin = Device.control("/_control/pin?phone=" + phone).getString("pin");
        // Adds one to the real PIN modulo 10000 and pads it to four digits, so the result always
        // differs yet stays four digits; for example, 9999 becomes 0000.
        typePin(pinScreen, String.format("%04d", (Integer.parseInt(pin) + 1) % 10000));
        waitForToast(R.string.error_invalid_auth_pin);
        // A wrong PIN keeps the screen open and leaves the last field empty.
        assertFalse(pinScreen.isFinishing());
        assertEquals("", ((EditText) pinScreen.findViewById(R.id.etSMSPin4)).getText().toString());
        // Back returns to phone entry with the number still filled in, so Continue alone requests
        // a new code, which is then typed correctly.
        pinScreen.onBackPressed();
        Activity phoneEntry = Device.next(pinScreen);
        assertEquals(phone, ((EditText) phoneEntry.findViewById(R.id.etPhoneNumber)).getText().toString());
        pinScreen = click(phoneEntry, R.id.btnContinue);
        waitForToast(R.string.toast_email_verification_sent);
        typePin(pinScreen, Device.control("/_control/pin?phone=" + phone).getString("pin"));
        assertTrue(Device.next(pinScreen) instanceof ActivityMap);
    }

    @Test
    public void returningUserIsLoadedToMapAnUnknownOneGoesToPhoneEntry() {
        Device.signedIn(phone);
        assertTrue(Device.launch() instanceof ActivityMap);
        // An id the server does not know sends the launch to phone entry instead of the map.
        new LocalStorage(app).setUser("no-such-user");
        assertTrue(Device.launch() instanceof ActivityEnterPhoneNumber);
    }

    @Test
    public void failedCodeRequestShowsTheResendLink() {
        Device.launch();
        // The PIN screen is started directly for login with an unknown user id, so the code
        // request fails.
        Activity pinScreen = Device.start(new Intent(app, ActivityNumberVerification.class)
                .putExtra(ActivityNumberVerification.EXTRA_ACTION, ActivityNumberVerification.ACTION_LOGIN)
                .putExtra(ActivityNumberVerification.EXTRA_USER_ID, "no-such-user")
                .putExtra(ActivityNumberVerification.EXTRA_PHONE_NUMBER, phone));
        // A failed request shows the resend link and no code-sent toast.
        Device.waitFor(() -> pinScreen.findViewById(R.id.tvResendSMSCode).getVisibility() == View.VISIBLE);
        assertFalse(app.getString(R.string.toast_email_verification_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The stand-in is shared by all tests, so the phone cannot lose its network. Instead the app
     * gets an API built as its own, whose API_URL is a local port where nothing listens.
     */
    @Test
    public void unreachableServerShowsConnectionErrorAndClosesApp() throws Exception {
        // The user is signed in and location granted, so the app launched below has a user to load
        // once the splash ends.
        Device.signedIn(phone);
        shadowOf(app).grantPermissions(GPSPosition.getLocationPermissions());
        Activity splash = Device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        int closedPort;
        // Binding port 0 gets a free port from the system; the socket closes when the block ends,
        // leaving nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Resources resources = app.getResources();
        ((GlobalApplicationClass) app).api = new API(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.API_URL ? "http://127.0.0.1:" + closedPort : super.getString(id);
                    }
                };
            }
        });
        // The splash video is ended by calling its completion listener directly.
        shadowOf((VideoView) splash.findViewById(R.id.splashVideoViewer)).getOnCompletionListener().onCompletion(null);
        Device.waitFor(splash::isFinishing);
        assertEquals(app.getString(R.string.error_connection_error), ShadowToast.getTextOfLatestToast());
        // On the connection error, the splash finishes with the error toast and starts no other
        // screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private Activity enterPhone(Activity phoneEntry) {
        // Checks the SIM prefix, types the local digits and continues, returning whichever screen
        // the app starts next.
        assertEquals("+387", ((TextView) phoneEntry.findViewById(R.id.tvCountryCode)).getText().toString());
        type(phoneEntry, R.id.etPhoneNumber, digits);
        return click(phoneEntry, R.id.btnContinue);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view and returns the activity the screen started in response.
     */
    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return Device.next(screen);
    }

    /** One digit a field, as on the phone's keyboard; the last digit sends the PIN. */
    private static void typePin(Activity screen, String pin) {
        int[] fields = {R.id.etSMSPin1, R.id.etSMSPin2, R.id.etSMSPin3, R.id.etSMSPin4};
        // Puts one character of the PIN in each of the four fields, so the PIN must have at least
        // four characters.
        for (int i = 0; i < 4; i++) type(screen, fields[i], pin.substring(i, i + 1));
    }

    private void waitForToast(int message) {
        // Waits until the latest toast shows the text of the given string resource.
        Device.waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }
}
