/*
 * Feeds push messages straight into the map's push handler as OneSignal notification objects, then
 * checks the dialogs, toasts, started screens and server state that follow. Payloads come either
 * from the pushes the test server recorded for a user or from JSON built by hand. In the
 * card-share test, the owner adds two cards and shares each with a second user. The second user's
 * app accepts the first share, declines the second, and then receives a revoke while the cards
 * screen is open. Phone, card and dialog helpers come from PaymentMethodsTest.
 */
package com.welnovo.cammeo.wizi;

import static com.welnovo.cammeo.wizi.PaymentMethodsTest.addCard;
import static com.welnovo.cammeo.wizi.PaymentMethodsTest.cards;
import static com.welnovo.cammeo.wizi.PaymentMethodsTest.dialogButton;
import static com.welnovo.cammeo.wizi.PaymentMethodsTest.phone;
import static com.welnovo.cammeo.wizi.PaymentMethodsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.onesignal.OSNotification;
import com.welnovo.cammeo.wizi.start.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;

/** Push messages as PushServiceWrapper handles them on the map. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final TestRule device = Device.rule();

    @Test
    public void cardShareIsAcceptedOrDeclinedAndRevokingRefreshesOpenCards() throws Exception {
        // The owner is signed in first and the recipient last; the later assertions on
        // app.userResponse and cards(user) treat the launched map as the recipient's.
        String owner = Device.signedIn(phone());
        addCard(owner, "4111111111111111");
        addCard(owner, "5555555555554444");
        JSONArray own = cards(owner);
        String phone = phone();
        String user = Device.signedIn(phone);
        // Makes one share per card, so the recipient's recorded pushes start with two share
        // messages in card order.
        for (int i = 0; i < 2; i++)
            Device.server("/cardShare", "{\"user_id\":\"" + owner + "\",\"phone_number\":\"" + phone + "\",\"cards_id\":"
                    + own.getJSONObject(i).getInt("id") + "}");
        ActivityMap map = (ActivityMap) Device.launch();
        GlobalApplicationClass app = (GlobalApplicationClass) map.getApplication();
        JSONArray pushes = Device.control("/_control/pushes?user_id=" + user).getJSONArray("pushes");

        // The first share is accepted with Yes, after which the app's loaded cards start with the
        // shared card, of brand visa.
        map.pushServiceWrapper.processNotification(notification(pushes.getJSONObject(0)));
        dialogButton(R.id.btnYes);
        waitForToast(map, R.string.toast_card_share_accepted);
        assertEquals("visa", app.userResponse.cards.get(0).card_brand);
        // The second share is declined with No, so the recipient keeps one card and the owner's
        // second card lists no users.
        map.pushServiceWrapper.processNotification(notification(pushes.getJSONObject(1)));
        dialogButton(R.id.btnNo);
        waitForToast(map, R.string.toast_card_share_declined);
        assertEquals(1, cards(user).length());
        assertEquals(0, cards(owner).getJSONObject(1).getJSONArray("users").length());

        // The cards screen is opened first so that the later revoke has a visible list to refresh.
        ActivityCreditCards open = PaymentMethodsTest.creditCards(map);
        assertEquals(View.VISIBLE, open.findViewById(R.id.lvCards).getVisibility());
        // Removing the recipient from the first card makes the server record one more push, and
        // the newest one, last in the list, is processed.
        Device.server("/cardRemoveUser", "{\"user_id\":\"" + owner + "\",\"user_id2\":\"" + user + "\",\"cards_id\":"
                + own.getJSONObject(0).getInt("id") + "}");
        pushes = Device.control("/_control/pushes?user_id=" + user).getJSONArray("pushes");
        map.pushServiceWrapper.processNotification(notification(pushes.getJSONObject(pushes.length() - 1)));
        // A one-slot array lets the lambda keep the intent it found. Robolectric only records the
        // handler's start of the cards screen, so that intent is delivered to the open screen by
        // hand through onNewIntent.
        Intent[] refresh = new Intent[1];
        Device.waitFor(() -> (refresh[0] = shadowOf(map).getNextStartedActivity()) != null);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(open, refresh[0]);
        // With its only card revoked, the screen shows its empty label, and a dialog reports the
        // revoke.
        assertEquals(View.VISIBLE, open.findViewById(R.id.tvNoCardsAdded).getVisibility());
        assertEquals("Card access revoked", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void plainMessageIsShownAndWebContentOpensPage() throws Exception {
        Device.signedIn(phone());
        ActivityMap map = (ActivityMap) Device.launch();
        // A payload with only a message is shown in a dialog.
        map.pushServiceWrapper.processNotification(notification(new JSONObject().put("message", "Hello")));
        assertEquals("Hello", message(ShadowAlertDialog.getLatestAlertDialog()));

        String url = map.getString(R.string.API_URL) + "/pages/faq?countries_groups_id=1";
        // When the data carries action web-content, the handler opens the web view screen titled
        // by title1 and title2 and loads its url.
        map.pushServiceWrapper.processNotification(notification(new JSONObject().put("message", "New")
                .put("data", new JSONObject().put("action", "web-content").put("title1", "News").put("title2", "Today").put("url", url))));
        ActivityWebView page = (ActivityWebView) Device.next(map);
        assertEquals("ActivityWebView\nNews\nToday", Device.screen(page));
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The app's dialogs put their text in tvDialogMessage, so the message is read from that view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    /**
     * The notification the OneSignal library builds from a push's payload ("alert", and "custom"
     * with the id "i" and the additional data "a") for a message the server stand-in recorded.
     */
    private static OSNotification notification(JSONObject push) throws Exception {
        // The id comes from the clock, so notifications built in one test get different ids.
        JSONObject custom = new JSONObject().put("i", "n" + System.nanoTime());
        if (push.has("data")) custom.put("a", push.getJSONObject("data"));
        // The constructor that takes the JSON payload is reached through reflection and made
        // accessible before use.
        Constructor<OSNotification> create = OSNotification.class.getDeclaredConstructor(JSONObject.class);
        create.setAccessible(true);
        return create.newInstance(new JSONObject().put("alert", push.getString("message")).put("custom", custom.toString()));
    }
}
