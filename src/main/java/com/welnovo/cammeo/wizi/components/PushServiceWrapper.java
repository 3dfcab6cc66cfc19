/*
 * Sets up OneSignal push notifications for the signed-in user and turns incoming notifications
 * into dialogs, API calls or screen changes on the given activity. The constructor configures the
 * SDK and links the device to userResponse.user.id. It installs opened and foreground handlers
 * that both route to processNotificationOnUIThread. It then starts a background thread that keeps
 * reporting the OneSignal device id to the server until the server answers OK. processNotification
 * branches on the "action" key of the notification's extra data: card-share asks the user to
 * accept or decline, web-content opens a web view, and the card-share outcome actions reload the
 * user. globalApplicationClass.userResponse must already hold a user when the constructor runs.
 */
package com.welnovo.cammeo.wizi.components;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.welnovo.cammeo.wizi.ActivityCreditCards;
import com.welnovo.cammeo.wizi.ActivityWebView;
import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.responses.GetCardsResponse;
import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.dialogs.DialogOK;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONException;

public class PushServiceWrapper {

    /**
     * Pause in milliseconds after each pass of the device-id loop, whether or not OneSignal had a
     * device state yet.
     */
    private static final int RETRY_USER_ID_INTERVAL = 3000;

    private final Activity activity;
    private final GlobalApplicationClass globalApplicationClass;

    /**
     * These are fields rather than locals because each is assigned inside one lambda and read in
     * another. Lambdas may only capture effectively final locals.
     */
    private GetUserResponse getUserResponse;
    private GetCardsResponse shareCardAcceptResponse;
    private SimpleResponse pushUpdateResponse;
    /**
     * Set only by the background thread, once the server answers OK; this ends that thread's loop.
     */
    private boolean pushIDUpdated = false;

    public PushServiceWrapper(Activity activity) {
        this.activity = activity;
        this.globalApplicationClass = (GlobalApplicationClass) activity.getApplication();

        Debugging.LogDebug("Initializing PushWrapper", Debugging.TAG);

        Debugging.LogDebug("OneSignal SDK version: " + OneSignal.getSdkVersionRaw(), Debugging.TAG);
        OneSignal.initWithContext(activity);
        OneSignal.setLocationShared(false);
        OneSignal.setAppId(activity.getString(R.string.onesignal_app_id));
        OneSignal.userProvidedPrivacyConsent();
        // Ties this device to the app's own user id. A null userResponse or user here throws
        // before any handler is installed.
        OneSignal.setExternalUserId(globalApplicationClass.userResponse.user.id);

        // Opened handler: stores the open result on the application object, then processes the
        // notification the same way as a foreground one.
        OneSignal.setNotificationOpenedHandler(result -> {

            // Get custom datas from notification
            globalApplicationClass.osNotificationOpenedResult = result;

            // run notification processing on UI Thread
            OSNotification notification = result.getNotification();

            processNotificationOnUIThread(notification);
        });

        OneSignal.setNotificationWillShowInForegroundHandler(notificationReceivedEvent -> {

            // run notification processing on UI Thread
            OSNotification notification = notificationReceivedEvent.getNotification();
            processNotificationOnUIThread(notification);

            // complete is given the same notification, so OneSignal still displays it while the
            // app shows its own dialog.
            notificationReceivedEvent.complete(notificationReceivedEvent.getNotification());
        });

        // Prompt for push on Android
        OneSignal.promptForPushNotifications();

        // on an new thread, update pushID every RETRY_USER_ID_INTERVAL ms
        // until we got the id
        // Not on Main Thread!

        new Thread(() -> {
            // An exception in the API call jumps past the sleep to the catch, so the next attempt
            // starts at once. Otherwise each pass waits RETRY_USER_ID_INTERVAL before trying
            // again.
            while (!pushIDUpdated) {
                try {

                    // only if we got the user ID from OneSignal, update our server
                    if (OneSignal.getDeviceState() != null) {
                        pushUpdateResponse = globalApplicationClass.api.updatePushID(globalApplicationClass.userResponse.user.id, OneSignal.getDeviceState().getUserId());
                        pushIDUpdated = pushUpdateResponse.response.equals(ResponseValidation.OK);
                    }

                    Thread.sleep(RETRY_USER_ID_INTERVAL);
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Dialogs and startActivity are posted to the activity's UI thread. A null activity or a null
     * notification is ignored.
     */
    public void processNotificationOnUIThread(OSNotification notification) {
        if ((activity != null) && (notification != null)) {
            activity.runOnUiThread(() -> {
                processNotification(notification);
            });
        }
    }

    /**
     * Does nothing for id 0. Otherwise it cancels that system notification and clears OneSignal's
     * notifications as well.
     */
    private void clearNotification(int androidNotificationId) {
        if (androidNotificationId != 0) {
            NotificationManagerCompat.from(activity).cancel(androidNotificationId);
            OneSignal.clearOneSignalNotifications();
        }
    }

    public void processNotification(OSNotification notification) {

        // With no extra data or no "action" key, the body is shown in a plain dialog and
        // clearNotification is passed as its callback.
        if ((notification.getAdditionalData() == null) || (notification.getAdditionalData().isNull("action"))) {
            new DialogOK().ShowDialog(activity, "", notification.getBody(), () -> clearNotification(notification.getAndroidNotificationId()),true);
            return;
        }

        try {
            // getString and getInt throw JSONException for a missing key. The outer catch swallows
            // it, so a payload missing a needed field does nothing.
            if (notification.getAdditionalData().getString("action").equals("card-share")) {

                // The first callback accepts the share and the second declines it. Both send
                // from_user_id from the payload, and unless the response is an error, both clear
                // the notification and show a toast.
                new DialogConfirm(activity, activity.getString(R.string.dialog_card_share_confirm_title), notification.getBody(),
                        () -> new BackGroundWorkerDialog(() -> {
                            try {
                                shareCardAcceptResponse = globalApplicationClass.api.acceptCardShare(notification.getAdditionalData().getString("from_user_id"), globalApplicationClass.userResponse.user.id, notification.getAdditionalData().getInt("cards_id"));
                            } catch (JSONException ignored) {
                            }
                        }, () -> {
                            if (!ResponseValidation.isError(activity, shareCardAcceptResponse.response)) {
                                clearNotification(notification.getAndroidNotificationId());
                                new Toast(activity, R.string.toast_card_share_accepted, false);
                                // The accept response carries the updated card list, which
                                // replaces the cached one on the application object.
                                globalApplicationClass.userResponse.cards = shareCardAcceptResponse.cards;
                            }
                        }, activity),
                        () -> new BackGroundWorkerDialog(() -> {
                            try {
                                shareCardAcceptResponse = globalApplicationClass.api.declineCardShare(notification.getAdditionalData().getString("from_user_id"), globalApplicationClass.userResponse.user.id);
                            } catch (JSONException ignored) {
                            }
                        }, () -> {
                            if (!ResponseValidation.isError(activity, shareCardAcceptResponse.response)) {
                                clearNotification(notification.getAndroidNotificationId());
                                new Toast(activity, R.string.toast_card_share_declined, false);
                            }
                        }, activity));
            } else if (notification.getAdditionalData().getString("action").equals("web-content")) {
                // A missing title1, title2 or url makes getString throw. The outer catch then
                // drops the notification without opening anything.
                activity.startActivity(new Intent(activity, ActivityWebView.class)
                        .putExtra(ActivityWebView.EXTRA_TITLE1, notification.getAdditionalData().getString("title1"))
                        .putExtra(ActivityWebView.EXTRA_TITLE2, notification.getAdditionalData().getString("title2"))
                        .putExtra(ActivityWebView.EXTRA_ACTION, ActivityWebView.ACTION_PUSH)
                        .putExtra(ActivityWebView.EXTRA_URL, notification.getAdditionalData().getString("url")));
            } else if (notification.getAdditionalData().getString("action").equals("card-share-declined") || notification.getAdditionalData().getString("action").equals("card-share-accepted") || notification.getAdditionalData().getString("action").equals("card-share-revoked")) {
                // For the three card-share outcome actions, the whole user record is fetched again
                // and replaces the cached one before the body is shown.
                new BackGroundWorkerDialog(() -> getUserResponse = globalApplicationClass.api.getUser(globalApplicationClass.userResponse.user.id, false), () -> {
                    if (!ResponseValidation.isError(activity, getUserResponse.response)) {
                        // update data in case its used in recreated activity
                            globalApplicationClass.userResponse = getUserResponse;

                            // only, when the credit cards activity is visible
                            if (globalApplicationClass.activityVisibility.activityCreditCardsVisible) {
                                // tell activity to refresh list form data
                                activity.startActivity(new Intent(activity, ActivityCreditCards.class)
                                        .putExtra(ActivityCreditCards.EXTRA_ACTION, ActivityCreditCards.EXTRA_ACTION_REFRESH));
                            }

                            new DialogOK().ShowDialog(activity, "", notification.getBody(), () -> clearNotification(notification.getAndroidNotificationId()),true);
                    }
                }, activity);
            }
        } catch (JSONException ignored) {
        }
    }

}
