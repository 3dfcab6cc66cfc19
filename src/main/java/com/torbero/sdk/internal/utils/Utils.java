/*
 * Static helpers for the SDK: mapping reader names to card reader models, converting between Date
 * and the API's UTC text forms, registering Gson adapters built on those date helpers, converting
 * bitmaps to and from bytes, small string checks, playing a beep, reading the host app's version
 * and listing USB devices. The Gson date adapters call the parse and serialize methods in this
 * class, so changing a pattern string changes the JSON the SDK reads and writes. No state is kept
 * between calls, and each date method builds its own formatter.
 */
package com.torbero.sdk.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.TextUtils;

import com.torbero.sdk.CardReaderParameters;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /**
     * Case-insensitive substring match, checked in this order, so a name containing both
     * "torbero" and "posmate" maps to MIURA_MPI. Unknown and null names give null.
     */
    public static CardReaderParameters.Model nameToModel(String deviceName) {
        if (deviceName == null) return null;
        // The input and each constant are lowercased with the same Locale.US rules, which makes
        // the match case-insensitive, so "BIZZON-01" becomes "bizzon-01" and hits the first
        // branch.
        String sName = deviceName.toLowerCase(Locale.US);
        if (sName.contains("TorbeRo".toLowerCase(Locale.US)) || sName.contains("Bizzon".toLowerCase(Locale.US))) {
            return CardReaderParameters.Model.MIURA_MPI;
        } else if (sName.contains("PosMate".toLowerCase(Locale.US))) {
            return CardReaderParameters.Model.POSMATE;
        } else if (sName.contains("SPm2".toLowerCase(Locale.US))) {
            return CardReaderParameters.Model.SPM2;
        } else {
            return null;
        }
    }

    /**
     * Expects yyyy-MM-dd and gives UTC midnight of that day. Null or unparseable input is logged
     * and returns null, and the Gson deserializer below relies on that null to signal failure.
     */
    public static Date parseApiDateString(String input) {
        // A new formatter per call keeps these static methods free of shared mutable state, since
        // SimpleDateFormat is not thread-safe.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Without the UTC zone the text would be read in the device's default zone and the
        // resulting instant would shift by the local offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // DateFormat.parse(String) only needs a match at the start of the text, so this
            // pattern also accepts a full date-time string and drops its time part.
            return format.parse(input);
        } catch (Exception e) {
            Logger.e(7, "Exception while parsing date: " + e.getMessage());
            return null;
        }
    }

    /**
     * The date is printed as its UTC calendar day, which can differ from the local day near
     * midnight. A null date throws instead of returning null.
     */
    public static String serializeDateToApiFormat(Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static Date parseApiDateTimeString(String input) {
        // The milliseconds and the literal 'Z' are both required, so text without the fractional
        // part, or with a numeric offset, fails and returns null.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(input);
        } catch (Exception e) {
            Logger.e(7, "Exception while parsing dateTime: " + e.getMessage());
            return null;
        }
    }

    public static String serializeDateTimeToApiFormat(Date date) {
        // The 'Z' is a literal character, so it is only accurate because the zone is set to UTC on
        // the next line.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * The midnight test reads the fields in UTC, the zone both forms are written in. A Date with
     * hour, minute, second and millisecond all zero there is sent date-only. Any nonzero field
     * sends the full UTC date-time form.
     */
    public static String serializeDateTypeToApiFormat(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        int milliseconds = calendar.get(Calendar.MILLISECOND);
        // A Date produced by parseApiDateString is UTC midnight, so it goes back out in the
        // date-only form. The same day plus one millisecond goes out in the full form.
        if ((hours == 0) && (minutes == 0) && (seconds == 0) && (milliseconds == 0)) {
            return serializeDateToApiFormat(date);
        } else {
            return serializeDateTimeToApiFormat(date);
        }
    }

    /**
     * Only warns, by printing a stack trace, and never throws, so the caller keeps running.
     * Looper.myLooper() is null on a thread without a looper, which also counts as off the main
     * thread.
     */
    public static void verifyMainThread() {
        Looper looper = Looper.myLooper();
        if (looper != Looper.getMainLooper()) {
            new Exception("WARNING: Non-main thread accessing forbidden places.").printStackTrace();
        }
    }

    public static String generateInitialsForInput(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        // Splitting on runs of spaces keeps double spaces from making empty chunks, so "red  blue"
        // gives "r" + "b" = "rb".
        final String[] chunks = input.trim().split(" +");
        if (chunks.length < 2) {
            // With a single word the first two characters are used, so "violet" gives "vi" and "v"
            // gives "v".
            return input.substring(0, Math.min(2, input.length()));
        } else {
            return chunks[0].substring(0, 1) + chunks[1].substring(0, 1);
        }
    }

    /**
     * ARGB_4444 is only a preference that the decoder may override. decodeByteArray returns null
     * when the bytes are not a decodable image.
     */
    public static Bitmap byteArrayToBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 asks lossy formats for maximum quality and is ignored by lossless ones such
        // as PNG.
        bitmap.compress(format, 100, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect. The catch exists only because close()
            // declares IOException.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    public static boolean isValidString(String string) {
        // Null and "" give false, while whitespace such as " " gives true.
        return (string != null) && (string.length() > 0);
    }

    public static void threadSleepNoInterrupt(long millis) {
        try {
            // An interrupt ends the sleep early and is only printed. Because InterruptedException
            // clears the thread's interrupt flag, callers cannot see that the interrupt happened.
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    public static void registerGsonDateTypeAdapters(final GsonBuilder gsonBuilder) {
        // The date-time form is tried first because the date-only pattern would also match the
        // start of a date-time string and silently drop the time. If both attempts fail, the field
        // is set to null rather than failing the parse.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(
                    JsonElement json,
                    Type typeOfT,
                    JsonDeserializationContext context
            ) throws JsonParseException {
                Date date = Utils.parseApiDateTimeString(json.getAsString());
                if (date != null) {
                    return date;
                }
                return Utils.parseApiDateString(json.getAsString());
            }
        });

        // Output picks date-only or full date-time through serializeDateTypeToApiFormat, so
        // midnight UTC values are written without a time.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(
                    Date src,
                    Type typeOfSrc,
                    JsonSerializationContext context
            ) {
                if (src == null) return null;
                return new JsonPrimitive(Utils.serializeDateTypeToApiFormat(src));
            }
        });
    }

    public static void registerGsonBigDecimalAsStringAdapters(final GsonBuilder gsonBuilder) {
        // Writing BigDecimal.toString() as a JSON string keeps the scale, so 12.50 is sent as
        // "12.50" rather than a number. Some values come out in exponent form, such as "1E+3".
        // Reading is left to Gson's default handling.
        gsonBuilder.registerTypeAdapter(BigDecimal.class, new JsonSerializer<BigDecimal>() {
            @Override
            public JsonElement serialize(
                    BigDecimal src,
                    Type typeOfSrc,
                    JsonSerializationContext context
            ) {
                return new JsonPrimitive(src.toString());
            }
        });
    }

    public static void registerGsonNullStringTypeAdapters(final GsonBuilder gsonBuilder) {
        GsonNullString.registerGsonNullStringTypeAdapters(gsonBuilder);
    }

    public static void soundBeep(Context context, int resourceId) {
        // MediaPlayer.create returns null when the resource cannot be prepared, which leads to the
        // log branch below.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resourceId);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer division halves the maximum, so with max 15 the threshold is 7: a volume
                // of 6 is raised to 15, while 7 is left alone. The raised level stays in place
                // after the beep.
                if (volume < max / 2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
                }
            }

            mediaPlayer.start();
            // Each call creates its own player, so the completion listener resets and releases it
            // to free that player once the sound ends.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    m.reset();
                    m.release();
                }
            });
        } else {
            Logger.e(0, "Failed to create media player, not playing beep sound.");
        }
    }

    public static String getAppVersionName(final Context context, final String defaultValue) {
        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // PackageInfo.versionName can be null and is returned as is. defaultValue is only
                // used when the context is null or the lookup throws.
                return pi.versionName;
            } catch (Exception e) {
                Logger.ex(0, "Exception reading application version.", e);
            }
        } else {
            Logger.e(0, "Context for application version is null.");
        }
        return defaultValue;
    }

    public static int getAppVersionCode(final Context context) {
        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Returns 0 both when the context is null and when the lookup fails, so callers
                // cannot tell these cases from each other.
                return pi.versionCode;
            } catch (Exception e) {
                Logger.ex(0, "Exception reading application version code.", e);
            }
        } else {
            Logger.e(0, "Context for application version code is null.");
        }
        return 0;
    }

    public static HashMap<String, UsbDevice> getUsbDevices(final UsbManager usbManager) {
        HashMap<String, UsbDevice> deviceList = new HashMap<String, UsbDevice>();
        if (usbManager != null) {
            try {
                // The map from getDeviceList replaces the empty one, which is kept only when the
                // manager is null or the call throws, so callers never get null.
                deviceList = usbManager.getDeviceList();
            } catch (Exception e) {
                Logger.ex(0, "Exception getting the usb device list", e);
            }
        }
        return deviceList;
    }
}
