/*
 * Drives the profile screen through Robolectric against the test server behind Device. Before each
 * test, a fresh user is signed in under a clock-derived number and given one HOME favorite. The
 * map is then launched and the profile opened from its menu, so map and profile are set when any
 * test begins. Tests act on the UI and then compare what the screen shows with what Device.server
 * reports. Child screens are reached with Device.next, and their results are relayed back by hand
 * through receiveResult.
 */
package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.welnovo.cammeo.wizi.start.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The profile opened from the map's menu: user, favorites, edit, privacy, logout, deletion. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final TestRule device = Device.rule();

    private final GlobalApplicationClass app = (GlobalApplicationClass) RuntimeEnvironment.getApplication();
    /**
     * Adds the clock's nanoseconds modulo 30000000 to 60000000, so for a non-negative clock the
     * local part lies in 60000000..89999999. For example, a remainder of 1234567 gives
     * +38761234567, which keeps sign-ins from separate test instances apart on the shared server.
     */
    private final String phone = "+387" + (60000000 + System.nanoTime() % 30000000);
    private String userId;
    private Activity map;
    private Activity profile;

    @Before
    public void openProfileFromMenu() {
        // Device.signedIn returns the new user's id, and every later server query in this class is
        // keyed on it.
        userId = Device.signedIn(phone);
        // Seeds the single favorite that the first test expects at row 0 and then deletes; it is
        // added before the map launches so the profile opened next has it to list.
        Device.server("/favoriteAdd", "{\"user_id\":\"" + userId
                + "\",\"favorite_type\":\"HOME\",\"street\":\"Ferhadija\",\"house_no\":\"12\",\"city\":\"Sarajevo\"}");
        map = Device.launch();
        map.findViewById(R.id.menuEditProfile).performClick();
        // Device.next returns the activity the map started, which is the profile every test works
        // on.
        profile = Device.next(map);
    }

    @Test
    public void showsUserDeletesFavoriteAndSavesEditedProfileAndPhoto() throws Exception {
        // The screen's text is passed as the assertion message, so a failure shows what was
        // actually on screen.
        String shown = Device.screen(profile);
        for (String text : new String[]{"Ana Horvat", phone, "ana@example.com", "Ferhadija 12"})
            assertTrue(shown, shown.contains(text));

        ListView favorites = profile.findViewById(R.id.lvFavorites);
        // Clicking the icon in the first row removes the only favorite, so the empty-list label
        // must appear, and the server's favorites array must then be empty too.
        favorites.getChildAt(0).findViewById(R.id.imgFavorite).performClick();
        Device.waitFor(() -> profile.findViewById(R.id.tvNoFavorites).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.toast_favorite_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Device.server("/getUser", "{\"user_id\":\"" + userId + "\"}").getJSONArray("favorites").length());

        profile.findViewById(R.id.imgEdit).performClick();
        Activity edit = Device.next(profile);
        edit.findViewById(R.id.imgUser).performClick();
        // The photo picker is not opened; its intent is taken from the recorded starts and
        // answered directly with an 8 by 8 bitmap in the "data" extra.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The very same bitmap object must be shown, and a file must exist at the photo location
        // local storage reports.
        assertSame(photo, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.imgUser)).getDrawable()).getBitmap());
        assertTrue(new File(app.localStorage.getUserPhotoLocation()).exists());

        ((EditText) edit.findViewById(R.id.etFirstName)).setText("Lejla");
        ((EditText) edit.findViewById(R.id.etEmailAddress)).setText("lejla@example.com");
        edit.findViewById(R.id.btnSave).performClick();
        // Saving is asynchronous, and the edit screen finishing is the sign that it completed.
        Device.waitFor(edit::isFinishing);
        assertEquals(app.getString(R.string.toast_profile_updated), ShadowToast.getTextOfLatestToast());
        // The edit screen's result code is relayed by hand, after which the profile must show the
        // new first name with the old last name.
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        assertTrue(Device.screen(profile).contains("Lejla Horvat"));
        // Only first name and email were edited, so the phone number must come back unchanged.
        JSONObject user = Device.server("/getUser", "{\"user_id\":\"" + userId + "\"}").getJSONObject("user");
        assertEquals("Lejla", user.getString("first_name"));
        assertEquals("lejla@example.com", user.getString("email"));
        assertEquals(phone, user.getString("phone_number"));
    }

    @Test
    public void privacySettingsLoadAndSaveTheFourConsents() throws Exception {
        profile.findViewById(R.id.btnPrivacySettings).performClick();
        Activity privacy = Device.next(profile);
        // The test treats an enabled Save button as the sign that the current consents have
        // loaded, and reads the switches only after that.
        Device.waitFor(() -> privacy.findViewById(R.id.btnSave).isEnabled());
        int[] switches = {R.id.swNewsletter, R.id.swRideInfo, R.id.swPush, R.id.swDriverContact};
        // All four consents start on, and then the newsletter and driver-contact switches are
        // turned off.
        for (int id : switches) assertTrue(((SwitchCompat) privacy.findViewById(id)).isChecked());
        ((SwitchCompat) privacy.findViewById(R.id.swNewsletter)).setChecked(false);
        ((SwitchCompat) privacy.findViewById(R.id.swDriverContact)).setChecked(false);
        privacy.findViewById(R.id.btnSave).performClick();
        Device.waitFor(privacy::isFinishing);
        // Saving from the profile closes the screen without starting another, unlike sign-up in
        // SignInTest, where it leads on to the map.
        assertNull(shadowOf(privacy).getNextStartedActivity());
        JSONObject gdpr = Device.server("/getGDPR", "{\"user_id\":\"" + userId + "\"}").getJSONObject("gdpr");
        // The server's record must hold 0 for exactly the two consents switched off and 1 for the
        // other two.
        assertEquals("{\"can_send_newsletter\":0,\"can_send_service_end\":1,\"can_send_push\":1,\"can_be_contacted_by_driver\":0}",
                gdpr.toString());
    }

    @Test
    public void logoutEndsOnPhoneEntryAndForgetsTheUserOnThePhone() throws Exception {
        // Logout lands on phone entry and clears the stored user, yet the server still knows the
        // number and answers "ok" for it.
        assertTrue(confirmAndLeave(R.id.btnLogout) instanceof ActivityEnterPhoneNumber);
        assertNull(app.localStorage.getUser());
        assertEquals("ok", Device.server("/checkUserPhoneNumber", "{\"phone_number\":\"" + phone + "\"}").getString("response"));
    }

    @Test
    public void deletedAccountEndsOnPhoneEntryAndIsGoneAtTheServer() throws Exception {
        // Deletion also lands on phone entry and clears the stored user, but the server now
        // rejects the number as invalid.
        assertTrue(confirmAndLeave(R.id.btnDeleteAccount) instanceof ActivityEnterPhoneNumber);
        assertNull(app.localStorage.getUser());
        assertEquals("invalid-phone_number",
                Device.server("/checkUserPhoneNumber", "{\"phone_number\":\"" + phone + "\"}").getString("response"));
    }

    /** Presses the profile's button, answers Yes, and hands the profile's result to the map. */
    private Activity confirmAndLeave(int button) {
        // Both actions ask for confirmation; Yes is found on the latest dialog shown.
        profile.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnYes).performClick();
        Device.waitFor(profile::isFinishing);
        // Both actions finish the profile with RESULT_LOGOUT, and the map picks the next screen
        // from that code, so it is relayed to the map before asking what the map started.
        assertEquals(ActivityMyProfile.RESULT_LOGOUT, shadowOf(profile).getResultCode());
        shadowOf(map).receiveResult(profile.getIntent(), ActivityMyProfile.RESULT_LOGOUT, null);
        return Device.next(map);
    }
}
