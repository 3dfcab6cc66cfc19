/*
 * Adds a card through the vault's checkout, which runs in a web view, with the test driving both
 * sides. Before each test, the stubserver payment gateway is started with its password reset. The
 * test server is then switched to the torbero processor, and a fresh user opens an empty cards
 * screen. vault() fills the address form, starts the vault activity the cards screen asked for,
 * waits for the page, runs the test's page actions and relays the result. gateway() calls the
 * gateway server, and post() calls the page's script bridge.
 */
package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.welnovo.cammeo.wizi.api.objects.CreditCard;
import com.welnovo.cammeo.wizi.start.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.PaymentGateway;

/**
 * Adding a card through the TorbeRo vault. Robolectric's WebView runs no page script, so each test
 * does what the checkout page would: complete the checkout, then post its status to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class TorbeRoVaultTest {
    @Rule
    public final TestRule device = Device.rule();

    /**
     * Set by openCards; vault and page are replaced each time vault() runs.
     */
    private ActivityCreditCards cards;
    private Activity vault;
    private WebView page;

    @Before
    public void openCards() {
        PaymentGateway.ensureStarted();
        Device.control("/_control/processor?name=torbero");
        // Resetting the password here undoes the change that refusedSignInOpensNoVault makes, in
        // case the gateway outlives a test.
        gateway("/_control/password", null);
        // The local part is 100000000 plus the clock modulo 900000000, which gives each run a
        // different user.
        Device.signedIn("+387" + (100000000 + System.nanoTime() % 900000000));
        cards = PaymentMethodsTest.creditCards((ActivityMap) Device.launch());
        shadowOf(cards).clearNextStartedActivities(); // the payment methods screen's start of this one
        Device.waitFor(() -> cards.findViewById(R.id.tvNoCardsAdded).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cardIsAddedWhenThePagePostsSuccessThenCloses() {
        assertEquals(Activity.RESULT_OK, vault(() -> {
            // Completes the checkout at the gateway on the loaded URL with its query dropped and
            // /complete appended, then posts success and closed, as the page would.
            gateway(shadowOf(page).getLastLoadedUrl().split("\\?")[0] + "/complete",
                    "{\"card_number\":\"4111111111111111\",\"cardholder_name\":\"Ana Horvat\"}");
            post("success");
            post("closed");
        }));
        ListView list = cards.findViewById(R.id.lvCards);
        Device.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The new card appears first in the list under its brand and last four digits.
        assertEquals("VISA - 1111", ((CreditCard) list.getAdapter().getItem(0)).getDisplay());
    }

    @Test
    public void closingWithoutSuccessEndsCancelled() {
        // Closing without success, like pressing back below, must end with RESULT_CANCELED and
        // leave no card anywhere.
        assertEquals(Activity.RESULT_CANCELED, vault(() -> post("closed")));
        assertListUnchanged();
    }

    @Test
    public void backEndsCancelled() {
        assertEquals(Activity.RESULT_CANCELED, vault(() -> vault.onBackPressed()));
        assertListUnchanged();
    }

    @Test
    public void refusedSignInOpensNoVault() {
        // With the gateway password changed, the vault sign-in is refused, so proceeding starts
        // nothing.
        gateway("/_control/password?value=changed", null);
        proceed();
        // Nothing signals that nothing happened, so the test waits a fixed two seconds before
        // checking that no vault was started.
        long end = System.currentTimeMillis() + 2000;
        Device.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(cards).getNextStartedActivityForResult());
        assertListUnchanged();
    }

    /** Fills the address form and proceeds, as the user does. */
    private void proceed() {
        // The first click brings up the address form, and the second click proceeds once the
        // fields are filled.
        cards.findViewById(R.id.btnAddCard).performClick();
        ((EditText) cards.findViewById(R.id.etFullName)).setText("Ana Horvat");
        ((EditText) cards.findViewById(R.id.etStreet)).setText("Titova 1");
        ((EditText) cards.findViewById(R.id.etPostalCode)).setText("71000");
        ((EditText) cards.findViewById(R.id.etCity)).setText("Sarajevo");
        cards.findViewById(R.id.btnAddCard).performClick();
    }

    /**
     * Proceeds to the vault, waits for its checkout page, lets the page act, and hands the vault's
     * result back to the cards screen. Returns the result code.
     */
    private int vault(Runnable pageActs) {
        proceed();
        // A one-slot array keeps the start that the lambda found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Device.waitFor(() -> (started[0] = shadowOf(cards).getNextStartedActivityForResult()) != null);
        // Robolectric only records the start, so the vault is started here from the same intent.
        vault = Device.start(started[0].intent);
        // The vault's web view is found by an id from the vault SDK's own resources.
        page = vault.findViewById(com.torbero.sdk.R.id.web_form_webview);
        Device.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        pageActs.run();
        Device.waitFor(vault::isFinishing);
        // The vault's result code and intent are relayed to the cards screen, which is how a
        // successful vault adds the card.
        shadowOf(cards).receiveResult(started[0].intent, shadowOf(vault).getResultCode(), shadowOf(vault).getResultIntent());
        return shadowOf(vault).getResultCode();
    }

    private void assertListUnchanged() {
        GlobalApplicationClass app = (GlobalApplicationClass) cards.getApplication();
        assertEquals(0, app.userResponse.cards.size());
        // Both the app's loaded cards and the server's cards for the user must be empty.
        assertEquals(0, Device.server("/getCards", "{\"user_id\":\"" + app.userResponse.user.id + "\"}").optJSONArray("cards").length());
    }

    /** What the page script does: window.TorbeRoApp.postMessage(JSON.stringify({status: ...})). */
    private void post(String status) {
        try {
            // The object registered under TorbeRoApp is called through reflection because its
            // class is not known here; setAccessible permits the call even if the method is not
            // public.
            Object app = shadowOf(page).getJavascriptInterface("TorbeRoApp");
            Method postMessage = app.getClass().getMethod("postMessage", String.class);
            postMessage.setAccessible(true);
            postMessage.invoke(app, "{\"status\":\"" + status + "\"}");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes a full URL, like the page's /complete address, or else a path on the gateway's local
     * port. When json is given it is written as a request body, which turns the request into a
     * POST; otherwise a GET is sent. Any status other than 200 fails the test.
     */
    private static void gateway(String pathOrUrl, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(pathOrUrl.startsWith("http") ? pathOrUrl
                    : "http://127.0.0.1:" + PaymentGateway.PORT + pathOrUrl).openConnection();
            if (json != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, connection.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
