/*
 * Drives payment-method choice, the card list with its sharing and deletion, and adding a card
 * through Monri. Each test checks both the screens and the server's state. Every test signs in a
 * fresh user with a number from phone() and seeds cards through addCard. Screens are opened from
 * the map with startActivityForResult, and results are handed back with Device.returnResult.
 * bosnianSim sets the SIM country before each test, and the ride's payment is read back from the
 * server as a method/card/partner string.
 */
package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.monri.android.Monri;
import com.welnovo.cammeo.wizi.api.objects.CreditCard;
import com.welnovo.cammeo.wizi.start.Device;

import org.json.JSONArray;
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

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/** Payment methods, the card list with its sharing, and adding a card through Monri, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {
    @Rule
    public final TestRule device = Device.rule();

    /**
     * The seed comes from nanoTime, so separate runs start at different numbers. The modulo keeps
     * 1000000 plus the counter at seven digits, for example a seed of 123456 gives a first phone
     * of +38761123457.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() / 1000 % 4000000));

    @Before
    public void bosnianSim() {
        Context app = RuntimeEnvironment.getApplication();
        // Set before any launch so the app reads the SIM country at start-up.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ba");
    }

    @Test
    public void choiceDuringRideIsSentToServer() throws Exception {
        String user = Device.signedIn(phone());
        // The corporate value set here is the partner id expected after choosing corporate, as in
        // C/0/77.
        Device.control("/_control/user?user_id=" + user + "&corporate=77");
        addCard(user, "4111111111111111");
        // The user's only card, whose id the card payment must carry.
        int card = cards(user).getJSONObject(0).getInt("id");
        int ride = Device.server("/registerService", "{\"user_id\":\"" + user + "\",\"countries_groups_id\":1,"
                + "\"services_types_id\":1,\"passenger_count\":1,\"from_address\":\"Ferhadija\",\"from_house_no\":\"1\","
                + "\"from_city\":\"Sarajevo\",\"from_lat\":43.859,\"from_lng\":18.4245,\"destinations\":\"[{\\\"street\\\":"
                + "\\\"Marsala Tita\\\",\\\"house_no\\\":\\\"5\\\",\\\"city\\\":\\\"Sarajevo\\\",\\\"lat\\\":43.8584,\\\"lng\\\":18.4196}]\","
                + "\"payment_method\":\"G\"}").getInt("id");
        ActivityMap map = (ActivityMap) Device.launch();
        // Waits until the map has loaded the status of the ride registered above.
        Device.waitFor(() -> map.serviceStatus != null);

        // Opened with the ride's current method and the update request code, which makes saving
        // update the ride on the server.
        ActivityPaymentMethods methods = paymentMethods(map, "G", R.integer.ACTIVITY_REQUEST_CODE_UPDATE_PAYMENT_METHOD);
        methods.findViewById(R.id.chPaymentMethodCorporate).performClick();
        save(map, methods);
        assertEquals("C/0/77", payment(user, ride));

        methods = paymentMethods(map, "C", R.integer.ACTIVITY_REQUEST_CODE_UPDATE_PAYMENT_METHOD);
        ((ViewGroup) methods.findViewById(R.id.layoutCards)).getChildAt(1).findViewById(R.id.chCardSelected).performClick();
        assertFalse(((CheckBox) methods.findViewById(R.id.chPaymentMethodCorporate)).isChecked());
        save(map, methods);
        assertEquals("K/" + card + "/0", payment(user, ride));
    }

    @Test
    public void cardPaymentWithNoCardCheckedIsNotSaved() {
        String user = Device.signedIn(phone());
        addCard(user, "4111111111111111");
        ActivityMap map = (ActivityMap) Device.launch();
        // A card method with no card checked: saving shows a toast and leaves the screen open.
        ActivityPaymentMethods methods = paymentMethods(map, "K", R.integer.ACTIVITY_REQUEST_CODE_PAYMENT_METHODS);
        methods.findViewById(R.id.btnSave).performClick();
        waitForToast(methods, R.string.please_select_card);
        assertFalse(methods.isFinishing());
    }

    @Test
    public void cardsAreListedUnsharedSharedAndDeleted() throws Exception {
        String friendPhone = phone();
        // The friend signs in first so the account exists when the share is accepted.
        String friend = Device.signedIn(friendPhone);
        String user = Device.signedIn(phone());
        addCard(user, "4111111111111111");
        addCard(user, "5555555555554444");
        // The visa was vaulted first and is listed first.
        int visa = cards(user).getJSONObject(0).getInt("id");
        Device.server("/cardShare", "{\"user_id\":\"" + user + "\",\"phone_number\":\"" + friendPhone + "\",\"cards_id\":" + visa + "}");
        // The share is sent and accepted on the server before the screen opens, so row 0 shows a
        // share count.
        Device.server("/cardShareAccept", "{\"user_id\":\"" + user + "\",\"user_id2\":\"" + friend + "\",\"cards_id\":" + visa + "}");
        ActivityCreditCards screen = creditCards((ActivityMap) Device.launch());
        ListView list = screen.findViewById(R.id.lvCards);
        assertEquals(2, list.getCount());

        // The share count opens the list of users the card is shared with.
        row(list, 0).findViewById(R.id.tvCardShareCount).performClick();
        Activity users = Device.next(screen);
        View friendRow = row(users.findViewById(R.id.lvUsers), 0);
        assertEquals("Horvat Ana", ((TextView) friendRow.findViewById(R.id.tvName)).getText().toString());
        friendRow.findViewById(R.id.imgDeleteShare).performClick();
        dialogButton(R.id.btnYes);
        // The result goes back to the card list, which then hides the count, and the server shows
        // the card with no users.
        Device.returnResult(screen, users);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvCardShareCount).getVisibility());
        assertEquals(0, cards(user).getJSONObject(0).getJSONArray("users").length());

        row(list, 1).findViewById(R.id.imgCardShare).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) share.findViewById(R.id.etPhoneNumber)).setText("99000111");
        share.findViewById(R.id.btnShare).performClick();
        waitForToast(screen, R.string.error_user_doesnt_exist);
        ((EditText) share.findViewById(R.id.etPhoneNumber)).setText(friendPhone.substring(4));
        share.findViewById(R.id.btnShare).performClick();
        waitForToast(screen, R.string.toast_card_share_sent);
        assertFalse(share.isShowing());
        JSONArray pushes = Device.control("/_control/pushes?user_id=" + friend).getJSONArray("pushes");
        JSONObject sent = pushes.getJSONObject(pushes.length() - 1).getJSONObject("data");
        // The card shared is the second one, vaulted right after the visa, so its id is visa + 1.
        assertEquals("card-share/" + (visa + 1), sent.getString("action") + "/" + sent.getInt("cards_id"));

        row(list, 1).findViewById(R.id.imgCardDelete).performClick();
        dialogButton(R.id.btnYes);
        // After confirming, the list and the server must both hold only the first card.
        waitForToast(screen, R.string.toast_card_deleted_successfully);
        assertEquals(1, list.getCount());
        assertEquals(1, cards(user).length());

        // The first click happens outside the loop. Each click in the loop then expects the error
        // for the first field still empty, which is then filled, so the checks follow the form's
        // validation order.
        screen.findViewById(R.id.btnAddCard).performClick();
        int[][] fields = {{R.id.etFullName, R.string.error_full_name_not_entered}, {R.id.etStreet, R.string.error_street_not_entered},
                {R.id.etPostalCode, R.string.error_postal_code_not_entered}, {R.id.etCity, R.string.error_city_not_entered}};
        for (int[] field : fields) {
            screen.findViewById(R.id.btnAddCard).performClick();
            assertEquals(screen.getString(field[1]), ShadowToast.getTextOfLatestToast());
            ((EditText) screen.findViewById(field[0])).setText("x");
        }
    }

    @Test
    public void monriCardIsDeclinedUnlessApprovedThenVaultedAndListed() throws Exception {
        // Puts the server's card processor on Monri before the user signs in.
        Device.control("/_control/processor?name=monri");
        String user = Device.signedIn(phone());
        ActivityCreditCards screen = creditCards((ActivityMap) Device.launch());
        screen.findViewById(R.id.btnAddCard).performClick();
        ((EditText) screen.findViewById(R.id.etFullName)).setText("Ana Horvat");
        ((EditText) screen.findViewById(R.id.etStreet)).setText("Ferhadija 1");
        ((EditText) screen.findViewById(R.id.etPostalCode)).setText("71000");
        ((EditText) screen.findViewById(R.id.etCity)).setText("Sarajevo");
        // All four address fields are filled, so this click goes on to the Monri screen.
        screen.findViewById(R.id.btnAddCard).performClick();
        Activity monri = Device.next(screen);
        ViewGroup widget = monri.findViewById(R.id.monri_card_widget);
        ((EditText) widget.getChildAt(0)).setText("4111 1111 1111 1111");
        ((EditText) widget.getChildAt(1)).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 2));
        ((EditText) widget.getChildAt(2)).setText("123");

        pay(monri);
        // Without approval the tokenization fails, and the server then holds no card.
        assertEquals(monri.getString(R.string.monri_payment_card_tokenization_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cards(user).length());

        Monri.setTestApproval(true);
        try {
            pay(monri);
        } finally {
            // The approval switch is static, so it is reset even when pay throws.
            Monri.setTestApproval(false);
        }
        // Passes Monri's result back so the card list reloads and shows the vaulted card.
        Device.returnResult(screen, monri);
        ListView list = screen.findViewById(R.id.lvCards);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("visa - 1111", ((CreditCard) list.getAdapter().getItem(0)).getDisplay());
        assertEquals("411111******1111", cards(user).getJSONObject(0).getString("card_masked_pan"));
    }

    /** Saves the card on the Monri screen, as the user does, and lets the payment screen answer. */
    private static void pay(Activity monri) {
        monri.findViewById(R.id.btnSaveCard).performClick();
        // The screen opened by saving hands its result straight back to the Monri screen.
        Device.returnResult(monri, Device.next(monri));
    }

    /** A phone number nobody has used yet. */
    static String phone() {
        // Numbers are "+3876" followed by seven digits, and each comes from the shared counter.
        return "+3876" + (1000000 + numbers.incrementAndGet());
    }

    /** A card vaulted for the user, as the Monri screen vaults one. */
    static void addCard(String userId, String pan) {
        // The brand is visa for a PAN starting with 4 and master otherwise. The masked PAN keeps
        // six leading digits and everything from index 12, so 4111111111111111 becomes
        // 411111******1111. The token joins the PAN with the user id.
        Device.server("/vault/monri", "{\"user_id\":\"" + userId + "\",\"card_brand\":\"" + (pan.startsWith("4") ? "visa" : "master")
                + "\",\"masked_pan\":\"" + pan.substring(0, 6) + "******" + pan.substring(12) + "\",\"pan_token\":\"" + pan + userId + "\"}");
    }

    static JSONArray cards(String userId) throws Exception {
        return Device.server("/getCards", "{\"user_id\":\"" + userId + "\"}").getJSONArray("cards");
    }

    /** Opens the payment methods as the map does for the order or ride, and waits for the user's data. */
    static ActivityPaymentMethods paymentMethods(ActivityMap map, String method, int requestCode) {
        // The request code comes from an integer resource, as the map's result handling expects.
        map.startActivityForResult(new Intent(map, ActivityPaymentMethods.class).putExtra(ActivityPaymentMethods.EXTRA_PAYMENT_METHOD, method),
                map.getResources().getInteger(requestCode));
        ActivityPaymentMethods methods = (ActivityPaymentMethods) Device.next(map);
        // Save is enabled only after the user's data has loaded.
        Device.waitFor(() -> methods.findViewById(R.id.btnSave).isEnabled());
        return methods;
    }

    /** The card list, opened from the payment methods; waits until it shows the user's cards. */
    static ActivityCreditCards creditCards(ActivityMap map) {
        ActivityPaymentMethods methods = paymentMethods(map, "G", R.integer.ACTIVITY_REQUEST_CODE_PAYMENT_METHODS);
        methods.findViewById(R.id.btnAddCard).performClick();
        ActivityCreditCards screen = (ActivityCreditCards) Device.next(methods);
        // Either the list or the no-cards text becomes visible, so the wait works for users with
        // cards and without.
        Device.waitFor(() -> screen.findViewById(R.id.lvCards).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.tvNoCardsAdded).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** A row of a list as the list shows it. */
    static View row(ListView list, int position) {
        // The row is built fresh from the adapter, so it reflects the adapter's current data
        // rather than an on-screen child.
        return list.getAdapter().getView(position, null, list);
    }

    static void dialogButton(int id) {
        // Clicks the button with this id in the most recently shown alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
    }

    static void waitForToast(Activity activity, int message) {
        // Waits until the newest toast shows this message's string.
        Device.waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void save(ActivityMap map, ActivityPaymentMethods methods) {
        // The toast count is taken before saving, so the wait ends only on a toast shown after the
        // save.
        int toasts = ShadowToast.shownToastCount();
        methods.findViewById(R.id.btnSave).performClick();
        Device.returnResult(map, methods);
        Device.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(map.getString(R.string.toast_service_updated_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** The ride's payment at the server: method/card/partner. */
    private static String payment(String userId, int ride) throws Exception {
        JSONObject service = Device.server("/getServiceStatus", "{\"user_id\":\"" + userId + "\",\"services_id\":" + ride + "}")
                .getJSONObject("service");
        // For example "C/0/77" for corporate with partner 77, or "K/" plus the card id plus "/0"
        // for a card.
        return service.getString("payment_method") + "/" + service.getInt("cards_id") + "/" + service.getInt("partners_id");
    }
}
