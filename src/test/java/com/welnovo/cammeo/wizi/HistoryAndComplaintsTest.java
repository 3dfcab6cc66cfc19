/*
 * Builds a finished and rated ride on the server with Device.server and control calls, then walks
 * the app from the map through the drawer to the ride history and the ride's details. The tests
 * assert the screen text there, or submit a complaint and check the payload the server logged.
 * rideDetails sets the user and ride fields that the tests read afterwards, so it must run first
 * in each test. The static helpers are package-visible for use by other tests.
 */
package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.start.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndComplaintsTest {
    @Rule
    public final TestRule device = Device.rule();

    private String user;
    private int ride;

    /** Starts the app of the user signed in on this phone: it opens on the map. */
    static Activity map() {
        Activity map = Device.launch();
        // On failure the assertion message is the screen's text.
        assertTrue(Device.screen(map), map instanceof ActivityMap);
        return map;
    }

    /** Opens an item of the map screen's drawer. */
    static Activity fromDrawer(Activity map, int menuItem) {
        // The menu button is clicked first so the drawer is open before its item is clicked.
        map.findViewById(R.id.imgMenu).performClick();
        map.findViewById(menuItem).performClick();
        return Device.next(map);
    }

    /** Waits for the app's dialog with this title. */
    static Dialog dialog(String title) {
        // Each check makes sure the latest dialog is showing and has a title view before reading
        // the text, so other dialogs simply keep the wait going.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogTitle) != null
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogTitle)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** The stand-in's last log entry of this kind from this user. */
    static JSONObject lastLogged(String kind, String user) {
        JSONArray log = Device.control("/_control/log?kind=" + kind).optJSONArray("log");
        JSONObject last = null;
        // The whole log is scanned and the last matching entry wins. The method returns null when
        // no entry belongs to this user.
        for (int i = 0; i < log.length(); i++) if (log.optJSONObject(i).optString("user_id").equals(user)) last = log.optJSONObject(i);
        return last;
    }

    /** A ride from Ferhadija 10 to the airport, paid with this payment method, that a driver finished and the user rated. */
    static int finishedRide(String user, String paymentMethod) {
        // The response's id is the ride's id. destinations is itself a JSON string, hence the
        // escaped inner quotes.
        int ride = Device.server("/registerService", "{\"user_id\":\"" + user + "\",\"from_address\":\"Ferhadija\","
                + "\"from_house_no\":\"10\",\"from_city\":\"Sarajevo\",\"from_lat\":43.8591,\"from_lng\":18.426,"
                + "\"destinations\":\"[{\\\"street\\\":\\\"Kurta Schorka\\\",\\\"house_no\\\":\\\"36\\\",\\\"city\\\":"
                + "\\\"Sarajevo\\\",\\\"lat\\\":43.8246,\\\"lng\\\":18.3315}]\",\"countries_groups_id\":1,\"passenger_count\":1,"
                + "\"details\":\"\",\"is_order\":0,\"order_time_arrival\":\"1970-01-01 00:00:00\",\"partners_id\":0,\"price\":0,"
                + "\"voucher\":\"\",\"cards_id\":0,\"payment_method\":\"" + paymentMethod + "\",\"services_types_id\":1}").optInt("id");
        // Accepted comes before finished, and rating follows only once the ride is finished.
        Device.control("/_control/ride?services_id=" + ride + "&status=accepted");
        Device.control("/_control/ride?services_id=" + ride + "&status=finished");
        Device.server("/rateDriver", "{\"user_id\":\"" + user + "\",\"countries_groups_id\":1,\"services_id\":" + ride
                + ",\"rating\":4,\"comment\":\"\"}");
        return ride;
    }

    /** A finished ride that the ride history then opens the details of. */
    private Activity rideDetails(String phone) {
        user = Device.signedIn(phone);
        // Method "G" is what the details screen later shows as Cash.
        ride = finishedRide(user, "G");

        Activity history = fromDrawer(map(), R.id.menuRideHistory);
        ListView list = history.findViewById(R.id.lvServices);
        // The user is fresh, so the history holds exactly this one ride.
        Device.waitFor(() -> list.getChildCount() == 1);
        assertTrue(Device.screen(history), Device.screen(history).contains("#" + ride + "\n"));
        list.getChildAt(0).findViewById(R.id.btnDetails).performClick();
        return Device.next(history);
    }

    @Test
    public void rideHistoryOpensFinishedRideWithRoutePriceAndDriver() {
        // Each test uses its own phone number and so gets a user with only its own ride.
        String screen = Device.screen(rideDetails("+38761800001"));

        assertTrue(screen, screen.contains("Ride #" + ride + "\n"));
        assertTrue(screen, screen.contains("\nFerhadija 10\nSarajevo\nTo\nKurta Schorka 36\n"));
        // (?s) lets .* cross line breaks. The price is digits and dots followed by BAM, and the
        // driver's name is two words.
        assertTrue(screen, screen.matches("(?s).*\nPrice\n[0-9.]+ BAM\nPayment\nCash\nDriver\n\\w+ \\w+\n.*"));
    }

    @Test
    public void complaintAboutRideSendsChosenTypeAndRefusesEmptyText() {
        Activity details = rideDetails("+38761800002");
        details.findViewById(R.id.btnServiceComplaint).performClick();
        Activity form = Device.next(details);
        Spinner types = form.findViewById(R.id.spinnerType);
        Device.waitFor(() -> types.getAdapter() != null);
        assertEquals(2, types.getCount()); // only the ride-related types
        // Position 1 of the spinner is sent as type_id 2, as the log check below shows.
        types.setSelection(1);

        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting with an empty message only shows this toast and keeps the form open.
        assertEquals("Please enter your message.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etMessage)).setText("Drove too fast");
        form.findViewById(R.id.btnSubmit).performClick();
        // The form finishes once the complaint is sent, so the server log can be read after that.
        Device.waitFor(form::isFinishing);

        JSONObject sent = lastLogged("complaint", user);
        assertEquals(ride, sent.optInt("services_id"));
        assertEquals(2, sent.optInt("type_id"));
        assertEquals("Drove too fast", sent.optString("text"));
    }
}
