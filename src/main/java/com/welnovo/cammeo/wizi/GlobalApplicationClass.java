/*
 * Application subclass that every screen shares. onCreate stores it in a static field, which
 * context-free helpers such as GetBuildVersion read. Its service fields are public and stay null
 * until init, which rebuilds all three, or initIfNeeded, which fills only the gaps, has run. The
 * static helpers start mail, dialer, share and store intents through one path that drops an intent
 * no app handles, and they validate, round or measure input.
 */
package com.welnovo.cammeo.wizi;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.pm.PackageInfoCompat;

import com.onesignal.OSNotificationOpenedResult;
import com.welnovo.cammeo.wizi.api.API;
import com.welnovo.cammeo.wizi.api.objects.AppVersion;
import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The application object. It holds what the screens share: the backend client, local storage,
 * the GPS wrapper, the signed-in user and the push notification that opened the app, plus the
 * static helpers the screens call.
 */
public class GlobalApplicationClass extends Application {

    /**
     * Set in onCreate, so static helpers without a context can reach the package.
     */
    private static GlobalApplicationClass instance;

    /**
     * Public and mutable, so any screen may read or replace it; null before init or initIfNeeded.
     */
    public API api;
    public LocalStorage localStorage;
    public GPSPosition gpsPosition;
    /**
     * Nothing in this class sets it; it is null until assigned from outside.
     */
    public GetUserResponse userResponse;

    /**
     * The notification the user opened, kept until ActivityMap handles and clears it.
     */
    public OSNotificationOpenedResult osNotificationOpenedResult;

    public final ActivityVisibility activityVisibility = new ActivityVisibility();

    /**
     * Which screens are in the foreground, for push handling.
     */
    public static class ActivityVisibility {
        public boolean activityCreditCardsVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Debugging.LogOneSignal();
    }

    /**
     * Builds local storage, the backend client and the GPS wrapper anew.
     */
    public void init() {
        // Replaces any existing objects, so references taken earlier keep pointing at the old
        // ones.
        localStorage = new LocalStorage(this);
        api = new API(this);
        gpsPosition = new GPSPosition(this);
    }

    /**
     * Builds only the parts that are missing, e.g. after the system recreated the process on a
     * screen other than the splash.
     */
    public void initIfNeeded() {
        if (localStorage == null) localStorage = new LocalStorage(this);
        if (api == null) api = new API(this);
        if (gpsPosition == null) gpsPosition = new GPSPosition(this);
    }

    /**
     * Reads the picture a camera app returned: the "data" thumbnail, else the image at the
     * returned URI. Falls back to the given drawable when neither can be read.
     */
    public Bitmap decodeCameraIntentData(Intent data, int fallbackDrawable) {
        Bitmap bitmap = null;
        try {
            // The instanceof test lets a missing or non-Bitmap "data" extra fall through to the
            // URI branch instead of failing the cast; a null intent throws here and is caught
            // below.
            if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (data.getData() != null) {
                // try-with-resources closes the stream even when decoding fails; a missing file
                // throws FileNotFoundException, which the outer catch logs.
                try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            }
        } catch (Exception e) {
            Debugging.LogError(e.getMessage(), Debugging.TAG);
        }
        // Also reached when decodeStream returns null for data it cannot decode.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), fallbackDrawable);
        }
        return bitmap;
    }

    /**
     * True on the Huawei build, whose platform_target is "HUAWEI".
     */
    public static boolean isHuawei(Context context) {
        return context.getString(R.string.platform_target).equals("HUAWEI");
    }

    /**
     * Rounds half up to at most two decimals and drops trailing zeros: 2.50 gives "2.5", 3.0
     * gives "3" and 0 gives "0".
     */
    public static String RoundNumber(double number) {
        // Double.toString gives the double's shortest text, so 2.675 rounds to "2.68", where new
        // BigDecimal(2.675) would hold 2.67499... and give "2.67". -2.345 gives "-2.35", since
        // HALF_UP rounds away from zero. 1.0E10 comes out as "10000000000". NaN or infinity makes
        // the constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(number)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * The height in pixels that shows every row of the list, dividers included, but no more than
     * maxHeightDp. A list without an adapter gives 0.
     */
    public static int getListViewItemsHeight(ListView listView, int maxHeightDp) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }

        // A list not laid out yet has width 0, so its rows are then measured without a width
        // limit, at their natural width.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new row view is built for every position, with no recycled view, so each measure
            // matches that row's own content.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // n rows have n-1 dividers: three rows of 48 px with a 2 px divider give 144 + 4 = 148 px.
        if (adapter.getCount() > 1) {
            height += listView.getDividerHeight() * (adapter.getCount() - 1);
        }

        // The cap is converted from dp to pixels for this screen: 200 dp at density 2.0 is 400 px,
        // so the example gives min(148, 400) = 148.
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeightDp,
                listView.getResources().getDisplayMetrics());
        return Math.min(height, maxHeight);
    }

    /**
     * Opens a mail app with a new message to the address.
     */
    public static void SendEmail(Context context, String email) {
        startIfHandled(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)));
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void DialNumber(Context context, String phoneNumber) {
        startIfHandled(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }

    /**
     * Lets the user share the text with any app; title heads the chooser and is the subject.
     */
    public static void OpenShareIntent(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the system ask each time rather than use a default app.
        startIfHandled(context, Intent.createChooser(intent, title));
    }

    /**
     * Opens the store page of the given version.
     */
    public static void OpenAppStore(Activity activity, AppVersion appVersion) {
        startIfHandled(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.url)));
    }

    /**
     * Nothing happens when no app handles the intent.
     */
    private static void startIfHandled(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugging.LogError(e.getMessage(), Debugging.TAG_INTENT);
        }
    }

    /**
     * The installed version code, which the store versions are compared with. 0 when it cannot be
     * read.
     */
    public static int GetBuildVersion() {
        try {
            // Needs onCreate to have run, since instance is read here. getLongVersionCode puts
            // versionCodeMajor in the upper 32 bits, so the cast to int keeps the plain
            // versionCode.
            return (int) PackageInfoCompat.getLongVersionCode(
                    instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String GetAppVersionName(Context context) {
        return API.getVersionName(context);
    }

    public static boolean IsValidEmail(String email) {
        // The isEmpty check turns a null or empty address into false before the pattern, whose
        // matcher cannot take null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean IsValidPhoneNumber(String phoneNumber) {
        // Patterns.PHONE checks shape only: digits with spaces, dashes, dots, parentheses and a
        // leading + all pass.
        return !TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /**
     * Digits only, at least one.
     */
    public static boolean IsValidNumber(String number) {
        // isDigitsOnly returns true for an empty text, so isEmpty is what rejects it; any Unicode
        // digit counts, and "0042" passes while "4.2" fails.
        return !TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number);
    }

    /**
     * Hides the soft keyboard that the view's window shows.
     */
    public static void CloseKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
