/*
 * Launch screen. It sets up Sentry outside debug builds and initialises the application object. On
 * a normal launch it plays the splash video, then asks for location permission if needed. A launch
 * from an app shortcut, which carries a favorite id, skips both steps. Each path ends in initApp,
 * which checks the stored user with the API and routes to phone entry, number verification,
 * privacy settings or the map, closing the splash. videoView doubles as state: once it is null,
 * onResume no longer restarts the video.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.AppShortcutsWrapper;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.workers.BackgroundWorker;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Sent to ActivityMap under EXTRA_ACTION when the app was opened from a favorite shortcut,
     * together with the favorite's id.
     */
    public static final String EXTRA_ACTION_ORDER_FROM_SHORTCUT = "order_from_shortcut";
    public static final String EXTRA_SHORTCUT_FAVORITE_ID       = "shortcut_favorite_id";
    public static final String EXTRA_ACTION      = "action";

    /**
     * Zero means a normal launch. Any other value is the favorite id carried by a shortcut intent.
     */
    private int shortcut_favorites_id = 0;

    private GlobalApplicationClass globalApplicationClass;

    private VideoView videoView;
    /**
     * Written by the background half of the worker in initApp and read by its completion half.
     */
    private GetUserResponse getUserResponse;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Crash reporting is set up only outside debugging. The platform target is attached as an
        // extra on reported events.
        if (!Debugging.IsDebugging()) {
            SentryAndroid.init(this, options -> {
                options.setDsn(getString(R.string.sentry_dsn));
                options.setEnableActivityLifecycleBreadcrumbs(true);
            });
            Sentry.setExtra("EXTRA_PLATFORM_TARGET" , getString(R.string.platform_target));
        }

        Debugging.LogDebug(String.valueOf(Debugging.getScreenWidthInDP(this))+"dp","WIZI_SCREEN_SIZE");

        shortcut_favorites_id = getIntent().getIntExtra(EXTRA_SHORTCUT_FAVORITE_ID,0);

        globalApplicationClass = (GlobalApplicationClass) getApplication();
        globalApplicationClass.init();

        videoView = findViewById(R.id.splashVideoViewer);
        // Only a normal launch plays the video and prompts for permissions. A shortcut launch goes
        // straight to the location request and initApp.
        if (shortcut_favorites_id==0) {
            Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.splash);
            videoView.setVideoURI(uri);
            videoView.start();

            videoView.setOnCompletionListener((mediaPlayer) -> {
                // The video has played once: onResume, after the permission prompt, must not
                // replay it.
                disposeVideo();
                if (!GPSPosition.locationPermissionsGranted(this)) {
                    ActivityCompat.requestPermissions(this,
                            GPSPosition.getLocationPermissions(),
                            getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PERMISSIONS));
                    return;
                }

                globalApplicationClass.gpsPosition.getCurrentLocation(this);
                initApp();
            });
        } else {
            globalApplicationClass.gpsPosition.getCurrentLocation(this);
            initApp();
        }

    }

    /**
     * Releases the video source. Nulling videoView stops onResume from restarting it after it
     * ended.
     */
    private void disposeVideo() {
        if (videoView != null) {
            videoView.setVideoURI(null);
            videoView=null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the video when the activity returns while the video is still set and paused,
        // for example after being sent to the background mid-play.
        if (videoView != null && !videoView.isPlaying()) videoView.start();
    }

    private void initApp() {
        // With no stored user the app can't check anything with the server, so it goes straight to
        // phone-number entry.
        if (globalApplicationClass.localStorage.getUser()==null) {
            startActivity(new Intent(this, ActivityEnterPhoneNumber.class));
            finish();
        } else {
            // The first runnable fetches the user into getUserResponse. The second runnable
            // branches on the response code. Only the three codes handled below lead anywhere.
            new BackgroundWorker(  ()->{
                getUserResponse = globalApplicationClass.api.getUser(globalApplicationClass.localStorage.getUser(),true);
            },()->{
                if (getUserResponse.response.equals(ResponseValidation.INVALID_USER_ID)) {
                    startActivity(new Intent(this, ActivityEnterPhoneNumber.class));
                    finish();
                } else if (getUserResponse.response.equals(ResponseValidation.CONNECTION_ERROR)) {
                    // Without a connection the app can't continue, so it shows the error and
                    // closes.
                    new Toast(this,R.string.error_connection_error,true);
                    finish();
                } else if (getUserResponse.response.equals(ResponseValidation.OK)) {
                    // On a shortcut launch, videoView is set but never given a URI. Nulling it
                    // here stops onResume from starting it.
                    disposeVideo();
                    // An inactive user is sent to number verification in register mode with their
                    // id and phone number. The shared user response and shortcuts are set only for
                    // active users.
                    if (getUserResponse.user.active) {
                        globalApplicationClass.userResponse = getUserResponse;
                        // Rebuilds the launcher shortcuts from the user's current favorites on
                        // every successful login.
                        AppShortcutsWrapper.CreateShortcuts(this,globalApplicationClass.userResponse.favorites);
                        Sentry.setExtra("EXTRA_USER_ID", globalApplicationClass.userResponse.user.id);
                        // Users with gdpr_complied false see privacy settings before the map.
                        if (globalApplicationClass.userResponse.user.gdpr_complied) {
                            Intent intent = new Intent(this, ActivityMap.class);
                            // The favorite id is forwarded only when non-zero, so ActivityMap
                            // receives the order-from-shortcut action only for shortcut launches.
                            if (shortcut_favorites_id != 0) {
                                intent.putExtra(EXTRA_ACTION, EXTRA_ACTION_ORDER_FROM_SHORTCUT);
                                intent.putExtra(EXTRA_SHORTCUT_FAVORITE_ID, shortcut_favorites_id);
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else {
                            startActivity(new Intent(this, ActivityPrivacySettings.class).
                                                putExtra(ActivityPrivacySettings.EXTRA_SOURCE_ACTIVITY,ActivityPrivacySettings.SOURCE_LOGIN_ACTIVITY));
                        }
                    } else {
                        startActivity(new Intent(this, ActivityNumberVerification.class).
                                putExtra(ActivityNumberVerification.EXTRA_USER_ID, getUserResponse.user.id).
                                putExtra(ActivityNumberVerification.EXTRA_ACTION, ActivityNumberVerification.ACTION_REGISTER).
                                putExtra(ActivityNumberVerification.EXTRA_PHONE_NUMBER, getUserResponse.user.phone_number));
                    }
                    // Each OK outcome starts another screen, so the splash closes here.
                    finish();
                }
            },this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location is fetched only when the reply matches this activity's request code and
        // permission was granted. In every case initApp still runs, so refusing the permission
        // doesn't block startup.
        if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PERMISSIONS)
                && GPSPosition.locationPermissionsGranted(this)) {
            globalApplicationClass.gpsPosition.getCurrentLocation(this);
            initApp();
        } else {
            initApp();
        }
    }
}
