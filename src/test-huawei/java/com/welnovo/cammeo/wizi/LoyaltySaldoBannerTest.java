/*
 * Drives the drawer's loyalty and payment screens and the map's bottom banner for a signed-in
 * user. Each test sets the user's server state through Device.control, waits on a map that knows
 * its region, and then checks both the screens and what the server logged. The map, drawer, dialog
 * and log helpers are shared with HistoryAndComplaintsTest.
 */
package com.welnovo.cammeo.wizi;

import static com.welnovo.cammeo.wizi.HistoryAndComplaintsTest.dialog;
import static com.welnovo.cammeo.wizi.HistoryAndComplaintsTest.fromDrawer;
import static com.welnovo.cammeo.wizi.HistoryAndComplaintsTest.lastLogged;
import static com.welnovo.cammeo.wizi.HistoryAndComplaintsTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.start.Device;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Drawer and banner features that need the map to know its region (GPS and map: the Huawei build). */
@RunWith(RobolectricTestRunner.class)
public class LoyaltySaldoBannerTest {
    @Rule
    public final TestRule device = Device.rule();

    /**
     * The region-dependent drawer items and banner only make sense once serviceHolder is set, so
     * tests start from this map rather than from map() alone.
     */
    private static Activity regionMap() {
        Activity map = map();
        Device.waitFor(() -> ((ActivityMap) map).serviceHolder != null);
        return map;
    }

    @Test
    public void loyaltyUnlocksProgramWithItsInputAndRefusesWhenPointsAreShort() {
        // Each test uses its own phone number, so users never share points, saldo or logs.
        String user = Device.signedIn("+38761800021");
        // 40 points sits between the two program costs used below, so one unlock is refused and
        // the other succeeds.
        Device.control("/_control/user?user_id=" + user + "&points=40");
        Activity map = regionMap();
        assertEquals(View.VISIBLE, map.findViewById(R.id.menuLoyaltyProgram).getVisibility());
        Activity loyalty = fromDrawer(map, R.id.menuLoyaltyProgram);
        ListView programs = loyalty.findViewById(R.id.lvLoyaltyProgram);
        // getChildCount counts laid-out row views, so getChildAt below is only reached once both
        // rows exist.
        Device.waitFor(() -> programs.getChildCount() == 2);

        // 50 needed against 40 held: refused with a toast and no dialog.
        programs.getChildAt(0).findViewById(R.id.btnLoyaltyUnlock).performClick(); // 50 points
        assertEquals("You do not have enough loyalty points.", ShadowToast.getTextOfLatestToast());
        programs.getChildAt(1).findViewById(R.id.btnLoyaltyUnlock).performClick(); // 30 points, asks for an e-mail
        Dialog input = dialog("Gift card");
        EditText email = input.findViewById(R.id.etDialogInput);
        // The input dialog must ask for an e-mail address keyboard.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
        email.setText("ana@");
        input.findViewById(R.id.btnOk).performClick();
        // "ana@" fails the e-mail check, so the dialog stays open for the second try.
        assertEquals(loyalty.getString(R.string.error_email_not_correct), ShadowToast.getTextOfLatestToast());
        email.setText("ana@example.com");
        input.findViewById(R.id.btnOk).performClick();
        dialog("Loyalty benefit applied").findViewById(R.id.btnOk).performClick();

        // 40 held minus 30 spent leaves 10.
        assertEquals("10", ((TextView) loyalty.findViewById(R.id.lvLoyaltyPoints)).getText().toString());
        // The server's log of the unlock must name the second program and carry the typed e-mail.
        JSONObject sent = lastLogged("loyalty", user);
        assertEquals(2, sent.optInt("loyalty_id"));
        assertEquals("ana@example.com", sent.optString("input"));
    }

    @Test
    public void paymentMethodsListPrepaidAccountTransactionsAndARideOpensItsDetails() {
        String user = Device.signedIn("+38761800022");
        // A saldo of 25 makes the "25.0 BAM" line expected below.
        Device.control("/_control/user?user_id=" + user + "&saldo=25");
        int ride = HistoryAndComplaintsTest.finishedRide(user, "S");
        Activity payment = fromDrawer(regionMap(), R.id.menuPaymentMethods);
        // The button is disabled until the payment data has loaded.
        Device.waitFor(() -> payment.findViewById(R.id.btnViewTransactions).isEnabled());
        payment.findViewById(R.id.btnViewTransactions).performClick();
        Activity transactions = Device.next(payment);
        ListView list = transactions.findViewById(R.id.lvTransactions);
        Device.waitFor(() -> list.getChildCount() == 2);
        // The whole screen text is the failure message, so a mismatch shows what was rendered.
        assertTrue(Device.screen(transactions), Device.screen(transactions).contains("\n25.0 BAM"));
        list.getChildAt(0).findViewById(R.id.btnDetails).performClick();
        // The details screen opened from the first row must name the finished ride created above.
        assertTrue(Device.screen(Device.next(transactions)).contains("Ride #" + ride + "\n"));
    }

    @Test
    public void bannerOpensItsPageWithBothTitlesAndLogsTheClick() {
        String user = Device.signedIn("+38761800023");
        Activity map = regionMap();
        ImageView banner = map.findViewById(R.id.imgBottomBanner);
        Device.waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        Activity page = Device.next(map);
        // The click is logged asynchronously, so the test waits before reading the log.
        Device.waitFor(() -> lastLogged("banner-click", user) != null);

        JSONObject click = lastLogged("banner-click", user);
        assertEquals(1, click.optInt("countries_groups_id"));
        // Either banner may be served; the banner_id that was logged decides which pair of titles
        // the page must start with.
        String titles = click.optInt("banner_id") == 1 ? "Ride with WIZI\nSafe rides around Sarajevo" : "Corporate accounts\nLet your company pay";
        assertTrue(Device.screen(page), Device.screen(page).startsWith("ActivityWebView\n" + titles));
    }
}
