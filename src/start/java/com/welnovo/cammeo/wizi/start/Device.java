/*
 * Drives the app under Robolectric as a phone and its user would. launch starts the HTTP servers
 * and GPS, starts the launcher activity, ends the splash and grants its permissions, then follows
 * the app to its next screen; every screen started is listed. signedIn, server and control reach
 * the backend over HTTP, while waitFor, next and returnResult keep the main looper running as
 * background threads work. The rule closes the listed screens after each test and waits for the
 * app's threads to end or sleep.
 */
package com.welnovo.cammeo.wizi.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnovo.cammeo.wizi.LocalStorage;
import com.welnovo.cammeo.wizi.R;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.PaymentGateway;
import stubserver.StubServer;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The phone around the app under Robolectric: its launcher, the splash video that ends, the
 * location-permission prompt answered as the device does, GPS, and the screens that follow.
 * Used by the start command and by the tests; it adds no path of its own into the app.
 */
public final class Device {

    /** Where the device's GPS puts the phone: the stand-in server's region. */
    public static final double LATITUDE = 43.8563, LONGITUDE = 18.4131;

    /** The screens started since the running test began, in the order they started. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The app's threads that were woken after their screen left. */
    private static final Set<Thread> woken = new HashSet<>();

    private Device() {
    }

    /**
     * Starts the server stand-ins, launches the manifest's launcher activity as a phone's launcher
     * does, lets the splash video end, answers the location-permission prompt, and returns the
     * screen that follows.
     */
    public static Activity launch() {
        // Called on every launch and every call, so a second call must leave a running server
        // alone.
        StubServer.ensureStarted();
        PaymentGateway.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the first screen starts, so a fix already exists when the app first asks.
        setLocation(LATITUDE, LONGITUDE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(intent);
        VideoView video = splash.findViewById(R.id.splashVideoViewer);
        // Robolectric plays no video, so the completion listener the splash set is called by hand,
        // with null where the player would be; that listener must not use its argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Null when the splash asked for no permission; then only the next screen is awaited.
        if (request != null) {
            // Taking the prompt's intent off the queue lets next() see the app's own next screen.
            shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A new int array holds zeros and PERMISSION_GRANTED is 0, so every permission is
            // reported granted.
            int[] granted = new int[request.requestedPermissions.length];
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return next(splash);
    }

    /**
     * A user who signed up on this phone earlier: registered, PIN confirmed and privacy settings
     * applied at the server stand-in, and stored on the phone as the PIN screen stores it.
     * The next launch() then loads this user and goes to the map. Returns the user id.
     */
    public static String signedIn(String phoneNumber) {
        // Runs the server's sign-up steps in the order the app does: register, resend mail, read
        // the PIN, confirm it, apply the privacy choices. If the answer lacks "user",
        // optJSONObject gives null and this throws NullPointerException.
        String userId = server("/registerUser", "{\"phone_number\":\"" + phoneNumber
                + "\",\"first_name\":\"Ana\",\"last_name\":\"Horvat\",\"email\":\"ana@example.com\",\"referral\":\"\"}")
                .optJSONObject("user").optString("id");
        server("/resendEmail", "{\"user_id\":\"" + userId + "\"}");
        // The PIN is read through a control path, so no SMS is needed.
        String pin = control("/_control/pin?user_id=" + userId).optString("pin");
        server("/authSMS", "{\"user_id\":\"" + userId + "\",\"auth_pin\":\"" + pin + "\"}");
        server("/applyGDPR", "{\"user_id\":\"" + userId + "\",\"can_send_newsletter\":1,"
                + "\"can_send_service_end\":1,\"can_send_push\":1,\"can_be_contacted_by_driver\":1}");
        new LocalStorage(RuntimeEnvironment.getApplication()).setUser(userId);
        return userId;
    }

    /** Posts to the server stand-in as the app does; returns its answer. */
    public static JSONObject server(String path, String json) {
        return call(path, json);
    }

    /** A control call of the server stand-in (what drivers and the SMS gateway would do). */
    public static JSONObject control(String pathAndQuery) {
        return call(pathAndQuery, null);
    }

    /**
     * A body turns the request into a POST, since setDoOutput does that; without one it is a GET.
     * The URL is the app's own API_URL string plus the path, so it reaches whatever server the app
     * is set to use.
     */
    private static JSONObject call(String path, String json) {
        StubServer.ensureStarted();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    RuntimeEnvironment.getApplication().getString(R.string.API_URL) + path).openConnection();
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw IOException, which, like a malformed
            // answer, becomes an IllegalStateException naming the path.
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** Starts the activity an intent names, through its whole start-up. */
    public static Activity start(Intent intent) {
        try {
            // The class comes from the intent's explicit component; an intent without one throws
            // NullPointerException here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible
            // before it is returned.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test class that uses the device: {@code @Rule public final TestRule device = Device.rule();}
     * When a test ends, the screens it started leave as the system takes them off (paused,
     * stopped, destroyed), so the app's loops see it. The app's threads then run until they end,
     * a sleeping one woken once so that its loop looks again, and what they posted runs before
     * the next test is set up. A thread that goes back to sleep after it was woken is one the
     * app keeps running after its screen has left; it is left to run.
     */
    public static TestRule rule() {
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    test.evaluate();
                } finally {
                    // Closed newest first, as a back stack empties; close() takes each one through
                    // pause, stop and destroy.
                    for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).close();
                    screens.clear();
                    // Each pass checks every app thread. One not asleep keeps the wait going. One
                    // asleep and never woken is interrupted once and also keeps it going. One
                    // asleep again after that counts as settled. So a loop sleeping between polls
                    // is woken, sees its screen gone and ends, or sleeps again and is left.
                    waitFor(() -> {
                        boolean settled = true;
                        for (Map.Entry<Thread, StackTraceElement[]> thread : appThreads().entrySet()) {
                            StackTraceElement top = thread.getValue()[0];
                            // Asleep means the top frame is a Thread sleep method; a thread
                            // blocked in wait or I/O never settles, and the wait then times out.
                            if (!top.getClassName().equals("java.lang.Thread") || !top.getMethodName().startsWith("sleep")) {
                                settled = false;
                            } else if (woken.add(thread.getKey())) {
                                thread.getKey().interrupt();
                                settled = false;
                            }
                        }
                        return settled;
                    });
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        };
    }

    /** The threads, other than this one, that are running the app's code, with their stacks. */
    private static Map<Thread, StackTraceElement[]> appThreads() {
        Map<Thread, StackTraceElement[]> running = Thread.getAllStackTraces();
        running.remove(Thread.currentThread());
        // A thread counts as the app's when any of its frames lies in the com.welnovo. or
        // com.torbero. packages; all other threads drop out.
        running.values().removeIf(stack -> Arrays.stream(stack).noneMatch(frame ->
                frame.getClassName().startsWith("com.welnovo.") || frame.getClassName().startsWith("com.torbero.")));
        return running;
    }

    /** Waits, as the UI thread runs, for the activity this one starts, and starts it. */
    public static Activity next(Activity from) {
        // A one-element array carries the intent out of the lambda, which cannot assign a local
        // variable.
        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so a start is seen once;
        // a screen that starts nothing times out.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /**
     * Waits until an activity that was started for a result finishes, and hands its result to
     * the activity that started it, as the system does.
     */
    public static void returnResult(Activity from, Activity started) {
        waitFor(started::isFinishing);
        // The started activity's own intent identifies which startActivityForResult call this
        // result answers.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Runs the UI thread while background work goes on, until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The main looper is idled before each check, so a condition that UI work makes true
            // is seen without a sleep; the 20 ms sleep lets background threads move between
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the phone, as its GPS would report. */
    public static void setLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both providers get the same fix, so the app finds it whichever one it asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** The screen as a person sees it: the activity, then each visible text. */
    public static String screen(Activity activity) {
        // The result is the simple class name, then one line per visible non-empty text, in
        // depth-first child order.
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // isShown is false when the view or an ancestor is not VISIBLE, so a hidden group's whole
        // subtree is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field shows its hint instead, as a person would see it; buttons are
            // TextViews, so their labels count too.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) text.append('\n').append(shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }
}
