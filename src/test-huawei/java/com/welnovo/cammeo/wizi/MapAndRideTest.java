/*
 * Exercises the map screen end to end under Robolectric with the HMS map: the home view, scheduled
 * and immediate orders, a ride's life from queue to rating, favorite shortcuts, and the map's
 * pause and resume behaviour. Tests sign in a distinct user, open the map through home(), and move
 * between screens with Device.next and Device.returnResult, which deliver started activities and
 * their results. Ride state is pushed from the server side with Device.control and read back with
 * status(). The private helpers fill the address rows of the destination screen, confirm date and
 * time pickers, and read text views.
 */
package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.welnovo.cammeo.wizi.adapters.AutocompleteAdapter;
import com.welnovo.cammeo.wizi.start.Device;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The map screen's features, which need the map and GPS: the Huawei build, through the HMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapAndRideTest {
    @Rule
    public final TestRule device = Device.rule();

    @Test
    public void homeShowsPositionFreeCarsAndBannerAndTheDrawerOpensEachScreen() {
        String user = Device.signedIn("+38761500001");
        ActivityMap map = home();

        // The address shown is the one found for Device's fixed position.
        assertEquals("Marsala Tita 57", text(map, R.id.tvCurrentLocation));
        LatLng here = new LatLng(Device.LATITUDE, Device.LONGITUDE);
        assertEquals(here, map.huaweiMap.getCameraPosition().target);
        assertEquals(here, map.huaweiMap.getCircles().get(0).getCenter());
        // The free cars come from the same server call the app makes, so markers can be compared
        // with them.
        JSONArray cars = Device.server("/getAvailableCars", "{\"user_id\":\"" + user + "\",\"lat\":" + Device.LATITUDE
                + ",\"lng\":" + Device.LONGITUDE + "}").optJSONArray("cars");
        Set<LatLng> free = new HashSet<>();
        for (int i = 0; i < cars.length(); i++) free.add(new LatLng(cars.optJSONObject(i).optDouble("lat"), cars.optJSONObject(i).optDouble("lng")));
        Set<LatLng> shown = new HashSet<>();
        for (Marker marker : map.huaweiMap.getMarkers()) shown.add(marker.getPosition());
        // Without this check, an empty car list and an empty map would pass the equality below.
        assertTrue(free.size() > 0);
        // Sets compare positions regardless of marker order.
        assertEquals(free, shown);
        ImageView banner = map.findViewById(R.id.imgBottomBanner);
        Device.waitFor(() -> banner.getDrawable() != null);
        assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());

        map.findViewById(R.id.imgMenu).performClick();
        // items and screens are parallel arrays: clicking items[i] must start screens[i].
        int[] items = {R.id.menuEditProfile, R.id.menuPaymentMethods, R.id.menuActiveOrders, R.id.menuPromotions,
                R.id.menuRideHistory, R.id.menuBusinessDrive, R.id.menuLoyaltyProgram, R.id.menuSupport, R.id.menuBecomeDriver};
        Class<?>[] screens = {ActivityMyProfile.class, ActivityPaymentMethods.class, ActivityActiveOrders.class,
                ActivityPromotions.class, ActivityMyServices.class, ActivityCorporateServiceInfo.class, ActivityLoyalty.class,
                ActivitySupport.class, ActivityBecomeDriver.class};
        for (int i = 0; i < items.length; i++) {
            map.findViewById(items[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so the null check that follows
            // proves each click started exactly one screen.
            assertEquals(screens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(map).getNextStartedActivity());
        }
    }

    @Test
    public void scheduledOrderIsListedAndCancelledThenARideToTheNewFavoriteWithPaymentAndNote() {
        String user = Device.signedIn("+38761500002");
        Device.control("/_control/user?user_id=" + user + "&saldo=50");
        ActivityMap map = home();

        map.findViewById(R.id.btnScheduleRide).performClick();
        Device.waitFor(() -> map.getSupportFragmentManager().findFragmentByTag("date") != null);
        // Tomorrow is used so that any time of day is in the future; this also makes the current
        // time acceptable in the time picker.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) map.getSupportFragmentManager().findFragmentByTag("date")).onDayOfMonthSelected(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        pickerOk(map, "date");
        Device.waitFor(() -> map.getSupportFragmentManager().findFragmentByTag("time") != null);
        Calendar now = Calendar.getInstance();
        assertFalse(((TimePickerDialog) map.getSupportFragmentManager().findFragmentByTag("time"))
                .isOutOfRange(new Timepoint(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))));
        pickerOk(map, "time");
        Activity destination = Device.next(map);
        pick(destination, 0, "Bascarsija");
        ListView suggestions = destination.findViewById(R.id.lvAutocomplete);
        // getView builds a row from the adapter directly, so its favorite icon can be clicked
        // without a laid-out list.
        suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.imgFavorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnFavoriteHome).performClick();
        // The favorite counts only once the server's reply has updated the user held by the
        // application class.
        Device.waitFor(() -> map.globalApplicationClass.userResponse.favorites.size() == 1);
        destination.findViewById(R.id.imgAddDestination).performClick();
        pick(destination, 1, "Zmaja od Bosne");
        EditText houseNumber = row(destination, 1).findViewById(R.id.etHouseNumber);
        houseNumber.setText("12");
        // Picking a new street for the same row must clear the house number typed for the previous
        // street.
        pick(destination, 1, "Ferhad");
        assertEquals("", houseNumber.getText().toString());
        houseNumber.setText("5");
        destination.findViewById(R.id.btnContinue).performClick();
        // The map receives the destination screen's result as onActivityResult would deliver it.
        Device.returnResult(map, destination);
        Device.waitFor(() -> map.servicesTypesView.isVisible());
        String types = Device.screen(map);
        // Both service types must be listed with price ranges for the two-stop route.
        assertTrue(types, types.contains("Ferhadija 5, Sarajevo\n4.96 - 5.95 BAM\nStandard") && types.contains("8.44 - 10.13 BAM\nVan"));
        // One polyline: the route drawn for the order.
        assertEquals(1, map.huaweiMap.getPolylines().size());
        map.findViewById(R.id.btnServiceRegister).performClick();
        String arrival = text(map, R.id.tvConfirmOrderArrivalTime);
        // %tF formats the calendar as year-month-day, so the arrival line must begin with
        // tomorrow's date.
        assertTrue(arrival, arrival.startsWith(String.format("%tF ", tomorrow)));
        map.findViewById(R.id.btnConfirmOrder).performClick();
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();

        map.findViewById(R.id.menuActiveOrders).performClick();
        Activity orders = Device.next(map);
        ListView list = orders.findViewById(R.id.lvOrders);
        Device.waitFor(() -> list.getCount() == 1);
        // The listed order repeats the arrival text exactly as the confirm screen showed it.
        assertTrue(Device.screen(orders), Device.screen(orders).contains(arrival + "\nMarsala Tita 57, Sarajevo\nSarajevo\nFerhadija 5, Sarajevo"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDetails).performClick();
        // Confirming the cancel must remove the only scheduled order.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnYes).performClick();
        Device.waitFor(() -> list.getCount() == 0);

        ((ListView) map.findViewById(R.id.lvDestinationsCurrentView)).performItemClick(null, 0, 0);
        Device.waitFor(() -> map.servicesTypesView.isVisible());
        map.findViewById(R.id.layoutServicePaymentMethods).performClick();
        Activity payment = Device.next(map);
        Device.waitFor(() -> payment.findViewById(R.id.btnSave).isEnabled());
        ((CompoundButton) payment.findViewById(R.id.chPaymentMethodSaldo)).setChecked(true);
        payment.findViewById(R.id.btnSave).performClick();
        Device.returnResult(map, payment);
        map.findViewById(R.id.layoutServiceDescription).performClick();
        ((EditText) map.findViewById(R.id.serviceTypesETDetails)).setText("Blue door");
        map.findViewById(R.id.serviceTypesBtnSaveDetails).performClick();
        assertTrue(Device.screen(map).contains("Obala Kulina bana 1, Sarajevo\n4.17 - 5.0 BAM\nStandard"));
        assertEquals(map.getString(R.string.payment_type_saldo), text(map, R.id.servicePaymentSelected));
        map.findViewById(R.id.btnServiceRegister).performClick();
        map.findViewById(R.id.btnConfirmOrder).performClick();
        Device.waitFor(() -> map.serviceStatus != null && map.findViewById(R.id.mapServiceStatusQueueLayout).isShown());
        JSONObject ride = status(user, map.serviceStatus.services_id);
        // The server must hold the ride queued, paid by saldo ("S"), to the chosen street.
        assertEquals("QUEUE S Obala Kulina bana", ride.optString("service_status") + " " + ride.optString("payment_method")
                + " " + ride.optString("to_address"));
    }

    @Test
    public void rideIsCancelledWithAReasonThenAcceptedChangedSharedFinishedAndRated() {
        String user = Device.signedIn("+38761500003");
        Device.control("/_control/user?user_id=" + user + "&saldo=50");
        ActivityMap map = home();
        orderRide(map);
        map.findViewById(R.id.serviceQueueCancelService).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnYes).performClick();
        Activity reasons = Device.next(map);
        ListView list = reasons.findViewById(R.id.lvCancelReasons);
        Device.waitFor(() -> list.getCount() == 3);
        // The second of the three reasons is chosen; the reasons screen must then finish on its
        // own.
        list.performItemClick(null, 1, 1);
        Device.waitFor(reasons::isFinishing);
        Device.waitFor(() -> map.serviceHolder.countries_groups_id > 0); // the next poll brings the region back

        orderRide(map);
        int ride = map.serviceStatus.services_id;
        // The ride is accepted on the server side, with car 11 assigned.
        Device.control("/_control/ride?services_id=" + ride + "&status=accepted&cars_id=11");
        Device.waitFor(() -> map.findViewById(R.id.mapLayoutServiceStatusAcceptedRoot).isShown());
        // The accepted view first shows a notice, which must be dismissed before the car details
        // are read.
        map.findViewById(R.id.btnDontBeLateContinue).performClick();
        assertTrue(Device.screen(map).contains("\nSkoda Octavia, White\n11\nAmir Hodzic\n"));
        assertEquals(1, map.huaweiMap.getPolylines().size());
        assertEquals(3, map.huaweiMap.getMarkers().size()); // pickup, destination, the driver's car

        map.findViewById(R.id.menuPaymentMethods).performClick();
        Activity payment = Device.next(map);
        // Device.next took the payment screen, so nothing else may have been started.
        assertNull(shadowOf(map).getNextStartedActivity());
        Device.waitFor(() -> payment.findViewById(R.id.btnSave).isEnabled());
        ((CompoundButton) payment.findViewById(R.id.chPaymentMethodSaldo)).setChecked(true);
        payment.findViewById(R.id.btnSave).performClick();
        Device.returnResult(map, payment);
        // The accepted view must reflect the payment method changed mid-ride.
        Device.waitFor(() -> text(map, R.id.serviceAcceptedPaymentMethod).equals(map.getString(R.string.payment_type_saldo)));

        map.findViewById(R.id.serviceAcceptedPickupLocationWrapper).performClick();
        Activity pickup = Device.next(map);
        pick(pickup, 0, "Zmaja od Bosne");
        ((EditText) row(pickup, 0).findViewById(R.id.etHouseNumber)).setText("12");
        pickup.findViewById(R.id.btnContinue).performClick();
        Device.returnResult(map, pickup);
        Device.waitFor(() -> text(map, R.id.serviceAcceptedPickupLocation).startsWith("Zmaja od Bosne 12"));

        map.findViewById(R.id.btnShareLocation).performClick();
        // A one-element array lets the waiting lambda store the intent it found, since lambdas can
        // only capture effectively final locals.
        Intent[] share = new Intent[1];
        Device.waitFor(() -> (share[0] = shadowOf(map).getNextStartedActivity()) != null);
        // The started intent is a chooser; the actual share intent with its text is in
        // EXTRA_INTENT.
        String link = ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.matches("Follow my WIZI ride live: http://127\\.0\\.0\\.1:18080/share/\\S+"));

        // Once started, the pickup row opens the destination editor, and an added stop must reach
        // the server as a second destination.
        Device.control("/_control/ride?services_id=" + ride + "&status=started");
        Device.waitFor(() -> text(map, R.id.serviceAcceptedETA).equals(map.getString(R.string.service_started)));
        map.findViewById(R.id.serviceAcceptedPickupLocationWrapper).performClick();
        Activity destinations = Device.next(map);
        destinations.findViewById(R.id.imgAddDestination).performClick();
        pick(destinations, 1, "Sarajevo International Airport");
        destinations.findViewById(R.id.btnContinue).performClick();
        Device.returnResult(map, destinations);
        Device.waitFor(() -> status(user, ride).optJSONArray("destinations").length() == 2);

        Device.control("/_control/ride?services_id=" + ride + "&status=finished");
        // Finishing the ride opens the rating screen on its own.
        Activity rate = Device.next(map);
        assertEquals(map.getString(R.string.payment_type_saldo), text(rate, R.id.tvPaymentMethod));
        rate.findViewById(R.id.ratingStar4).performClick();
        ((EditText) rate.findViewById(R.id.etRateServiceComment)).setText("Quick");
        rate.findViewById(R.id.btnRateService).performClick();
        Device.returnResult(map, rate);
        // The ride must be marked rated and still FINISHED.
        assertEquals("1 FINISHED", status(user, ride).optInt("rated") + " " + status(user, ride).optString("service_status"));
        // After rating, the map is back to its current-location view.
        assertTrue(map.currentLocationView.isVisible());
    }

    @Test
    public void favoriteShortcutStartsAnOrderToThatFavorite() {
        String user = Device.signedIn("+38761500004");
        // The favorite is created before launch, so home() finds it and publishes it as a dynamic
        // shortcut.
        Device.server("/favoriteAdd", "{\"user_id\":\"" + user + "\",\"favorite_type\":\"WORK\",\"street\":\"Ferhadija\","
                + "\"house_no\":\"7\",\"city\":\"Sarajevo\"}");
        home();
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(RuntimeEnvironment.getApplication());
        assertEquals(1, shortcuts.size());

        // The shortcut's intent opens the map for that favorite, with an order already prepared.
        ActivityMap map = (ActivityMap) Device.next(Device.start(shortcuts.get(0).getIntent()));
        Device.waitFor(() -> map.servicesTypesView.isVisible());
        assertEquals("Ferhadija 7, Sarajevo", text(map, R.id.destinationLocationStreet));
        assertEquals(1, map.huaweiMap.getPolylines().size());
    }

    @Test
    public void aMapPausedAndResumedPollsInOneThreadAndListensToTheGpsOnlyWhileShown() throws Exception {
        Device.signedIn("+38761500006");
        ActivityMap map = home();
        LocationManager gps = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        // While paused the map must have no GPS listener; resuming must register one again.
        screen.callActivityOnPause(map);
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
        screen.callActivityOnResume(map);
        assertFalse(shadowOf(gps).getLocationUpdateListeners().isEmpty());
        Thread.sleep(3500); // longer than the poll's wait, so the first thread has looked again
        // Counts the live threads running a lambda from ActivityMap.onResume; a pause and resume
        // must leave exactly one polling thread, not two.
        long polling = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(ActivityMap.class.getName()) && frame.getMethodName().startsWith("lambda$onResume"))).count();
        assertEquals(1, polling);
    }

    /** The app of the user signed in on this phone, on its map with the position found. */
    private static ActivityMap home() {
        ActivityMap map = (ActivityMap) Device.launch();
        // The where-to button is enabled once the position is known, and huaweiMap is set once the
        // map is ready.
        Device.waitFor(() -> map.findViewById(R.id.btnWhereToGo).isEnabled() && map.huaweiMap != null);
        return map;
    }

    /** A ride from here to Bascarsija, confirmed with the first service type. */
    private static void orderRide(ActivityMap map) {
        map.findViewById(R.id.btnWhereToGo).performClick();
        Activity destination = Device.next(map);
        pick(destination, 0, "Bascarsija");
        destination.findViewById(R.id.btnContinue).performClick();
        Device.returnResult(map, destination);
        Device.waitFor(() -> map.servicesTypesView.isVisible());
        map.findViewById(R.id.btnServiceRegister).performClick();
        map.findViewById(R.id.btnConfirmOrder).performClick();
        // The order is placed once serviceStatus exists and the queue message is filled in.
        Device.waitFor(() -> map.serviceStatus != null && text(map, R.id.tvServiceStatusQueueMessage).length() > 0);
    }

    /** Types into an address row of the destination screen and picks the first suggestion found. */
    private static void pick(Activity destination, int row, String typed) {
        EditText street = row(destination, row).findViewById(R.id.etStreet);
        street.requestFocus();
        street.setText(typed);
        ListView list = destination.findViewById(R.id.lvAutocomplete);
        AutocompleteAdapter adapter = (AutocompleteAdapter) list.getAdapter();
        // Suggestions from an earlier query can still be showing, so the wait holds until the
        // first suggestion contains the typed text.
        Device.waitFor(() -> adapter.getCount() > 0 && (adapter.getItem(0).street + adapter.getItem(0).display_name).contains(typed));
        list.performItemClick(null, 0, 0);
    }

    private static android.view.View row(Activity destination, int row) {
        // Rows are the children of autoCompleteTopLayout: 0 is the first address, 1 the stop added
        // with imgAddDestination.
        return ((ViewGroup) destination.findViewById(R.id.autoCompleteTopLayout)).getChildAt(row);
    }

    private static void pickerOk(ActivityMap map, String tag) {
        Device.waitFor(() -> map.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The picker's own OK button is clicked inside the dialog fragment's view.
        map.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject status(String user, int ride) {
        // Reads the ride as the server holds it, independent of what the app shows.
        return Device.server("/getServiceStatus", "{\"user_id\":\"" + user + "\",\"services_id\":" + ride + "}").optJSONObject("service");
    }
}
