/*
 * Covers screens reached from the map's drawer: promotions with vouchers, support contacts with
 * their web pages, and the driver and corporate account requests. Each test signs in under its own
 * fixed number. The drawer, dialog and log helpers are reused from HistoryAndComplaintsTest.
 * Checks combine screen text, the URLs the web view screen loaded and the entries the server
 * logged through lastLogged.
 */
package com.welnovo.cammeo.wizi;

import static com.welnovo.cammeo.wizi.HistoryAndComplaintsTest.dialog;
import static com.welnovo.cammeo.wizi.HistoryAndComplaintsTest.fromDrawer;
import static com.welnovo.cammeo.wizi.HistoryAndComplaintsTest.lastLogged;
import static com.welnovo.cammeo.wizi.HistoryAndComplaintsTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;

import com.welnovo.cammeo.wizi.start.Device;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionsSupportRequestsTest {
    @Rule
    public final TestRule device = Device.rule();

    /**
     * Returns the URL last handed to the screen's WebView, as Robolectric records it without
     * fetching the page.
     */
    private static String loaded(Activity webViewScreen) {
        return shadowOf((WebView) webViewScreen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void promotionOpensItsPageLoggingItsIdAndVoucherIsApplied() {
        String user = Device.signedIn("+38761800011");
        Activity promotions = fromDrawer(map(), R.id.menuPromotions);
        ListView list = promotions.findViewById(R.id.lvVouchers);
        Device.waitFor(() -> list.getChildCount() == 2); // the expired one is not offered

        // Tapping the first promotion's image opens the web view screen, whose first text line
        // after its name is the promotion's title.
        list.getChildAt(0).findViewById(R.id.imagePromotion).performClick();
        Activity page = Device.next(promotions);
        assertTrue(Device.screen(page).startsWith("ActivityWebView\n10% off your first ride"));
        assertTrue(loaded(page), loaded(page).endsWith("/pages/faq?countries_groups_id=1"));
        // The click is logged asynchronously, so the test waits for the entry before checking that
        // its id is 1.
        Device.waitFor(() -> lastLogged("promotion-click", user) != null);
        assertEquals(1, lastLogged("promotion-click", user).optInt("id"));

        ((EditText) promotions.findViewById(R.id.etVoucher)).setText("WELCOME10");
        // Applying a voucher must close promotions with RESULT_OK and return the typed code in the
        // EXTRA_VOUCHER extra.
        promotions.findViewById(R.id.btnApplyVoucher).performClick();
        Device.waitFor(promotions::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(promotions).getResultCode());
        assertEquals("WELCOME10", shadowOf(promotions).getResultIntent().getStringExtra(ActivityPromotions.EXTRA_VOUCHER));
    }

    @Test
    public void supportShowsRegionContactsAndOpensFaqAndLegalPages() {
        Device.signedIn("+38761800012");
        Activity support = fromDrawer(map(), R.id.menuSupport);
        // The phone number is matched between line breaks, so it must appear as a whole line of
        // the screen text.
        Device.waitFor(() -> Device.screen(support).contains("\n+38733000111\n"));
        assertTrue(Device.screen(support).contains("\nsupport.sarajevo@example.com\n"));

        // Both FAQ and legal information open the web view screen from support, and both URLs
        // carry the same countries_groups_id=1.
        support.findViewById(R.id.tvFAQ).performClick();
        Activity faq = Device.next(support);
        assertTrue(Device.screen(faq).startsWith("ActivityWebView\nFAQ"));
        assertTrue(loaded(faq), loaded(faq).endsWith("/pages/faq?countries_groups_id=1"));
        support.findViewById(R.id.tvLegalInformation).performClick();
        assertTrue(loaded(Device.next(support)).endsWith("/pages/legal?countries_groups_id=1"));
    }

    @Test
    public void driverApplicationGoesToChosenRegionAndCorporateAccountIsRequested() {
        String user = Device.signedIn("+38761800013");
        Activity map = map();
        Activity apply = fromDrawer(map, R.id.menuBecomeDriver);
        Spinner regions = apply.findViewById(R.id.spinnerCountriesGroups);
        // The region list fills only after loading; setSelection(1) picks the second entry, which
        // the server must log as countries_groups_id 2.
        Device.waitFor(() -> regions.getAdapter() != null);
        regions.setSelection(1);
        apply.findViewById(R.id.btnSubmit).performClick();
        // Submitting shows a confirmation with the given text, and pressing OK on it closes the
        // form.
        dialog("Request sent").findViewById(R.id.btnOk).performClick();
        assertTrue(apply.isFinishing());
        JSONObject sent = lastLogged("driver-request", user);
        assertEquals(2, sent.optInt("countries_groups_id"));
        // The logged names and number are joined with spaces so that one assertion checks all
        // three.
        assertEquals("Ana Horvat +38761800013", sent.optString("first_name") + " " + sent.optString("last_name")
                + " " + sent.optString("phone_number"));

        Activity corporate = fromDrawer(map, R.id.menuBusinessDrive);
        corporate.findViewById(R.id.btnSendCorporateAccount).performClick();
        // The corporate request shows the same confirmation; asking the server again then answers
        // request-exists, which proves the first request was stored.
        dialog("Request sent");
        assertEquals("request-exists", Device.server("/requestCorporateAccount", "{\"user_id\":\"" + user + "\"}")
                .optString("response"));
    }
}
