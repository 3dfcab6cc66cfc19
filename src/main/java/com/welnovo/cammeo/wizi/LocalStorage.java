/*
 * Persists the signed-in user's id and full profile JSON, plus the last chosen payment method and
 * card id, in a private SharedPreferences file named cammeo. The user's photo is kept as a PNG in
 * the app cache directory. getUser also migrates an older key that held the whole user JSON into
 * the current id-only key. Read methods return defaults instead of throwing: null for a missing or
 * unparseable user, cash and 0 for payment, and a bundled drawable when there is no photo file or
 * reading it throws.
 */
package com.welnovo.cammeo.wizi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.responses.GetUserResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class LocalStorage {

    private final SharedPreferences preferences;
    public static final String ACTIVE_USER = "KEY_ACTIVE_USER_ID";
    private static final String ACTIVE_USER_OLD = "KEY_ACTIVE_USER";
    public static final String LAST_PAYMENT_METHOD = "last.payment_method";
    public static final String LAST_PAYMENT_CARD_ID = "last.card_id";
    public static final String ACTIVE_USER_FULL = "KEY_ACTIVE_USER_OBJ";
    private final String USER_PHOTO_LOCATION;
    private final Context context;

    public LocalStorage(Context context){
        this.context = context;
        preferences = context.getSharedPreferences("cammeo", Context.MODE_PRIVATE);
        USER_PHOTO_LOCATION = context.getCacheDir() + "/user_photo.png";
    }

    public void saveUserObject(JSONObject object){
        preferences.edit().putString(ACTIVE_USER_FULL, object.toString()).apply();
    }

    @Nullable
    public GetUserResponse getSavedUser(){
        // Returns null both when nothing is stored and when parsing the stored JSON throws.
        if(preferences.getString(ACTIVE_USER_FULL, null) == null){ return null; }
        try {
            GetUserResponse response = new GetUserResponse();
            return response.ParseJSON(new JSONObject(preferences.getString(ACTIVE_USER_FULL, null)));
        } catch (Exception e) {
            return null;
        }
    }

    public String getUserPhotoLocation(){
        return USER_PHOTO_LOCATION;
    }

    public String getDefaultPaymentMethod(){
        return preferences.getString(LAST_PAYMENT_METHOD, ServiceHolder.PAYMENT_METHOD_CASH);
    }

    public int getDefaultPaymentCardsId(){
        return preferences.getInt(LAST_PAYMENT_CARD_ID, 0);
    }

    /**
     * Two separate asynchronous edits; both are applied, but not as one atomic write.
     */
    public void saveDefaultPaymentMethod(String method, int id){
        preferences.edit().putString(LAST_PAYMENT_METHOD, method).apply();
        preferences.edit().putInt(LAST_PAYMENT_CARD_ID, id).apply();
    }

    public void setUser(String userID){
        preferences.edit().putString(ACTIVE_USER, userID).apply();
    }

    public String getUser(){
        // Legacy migration: the old key held a full user JSON, whose user.id is copied to
        // ACTIVE_USER before the old key is removed. If parsing fails the old key stays and the
        // migration is tried again on the next call.
        if(preferences.getString(ACTIVE_USER_OLD, null) != null) {
            try {
                GetUserResponse response = new GetUserResponse().ParseJSON(new JSONObject(preferences.getString(ACTIVE_USER_OLD, "")));
                preferences.edit().putString(ACTIVE_USER, response.user.id).apply();
                preferences.edit().remove(ACTIVE_USER_OLD).apply();
            } catch (Exception e) {
                // Don't care
            }
        }
        return preferences.getString(ACTIVE_USER, null);
    }

    public boolean saveUserImage(Bitmap bitmap){
        try(FileOutputStream stream = new FileOutputStream(USER_PHOTO_LOCATION)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return true;
        } catch (IOException e) {
            Debugging.LogError(e.getLocalizedMessage(), Debugging.TAG);
            return false;
        }
    }

    public boolean deleteUserImage(){
        try {
            // Returns false when no photo file exists as well as when deletion fails.
            return new File(USER_PHOTO_LOCATION).delete();
        } catch (Exception e){
            return false;
        }
    }

    public Bitmap getUserImage(){
        try {
            File photoFile = new File(USER_PHOTO_LOCATION);
            if(photoFile.exists()) {
                // decodeFile returns null if the file exists but cannot be decoded; the fallback
                // drawable is used only when the file is absent or an exception is thrown.
                return BitmapFactory.decodeFile(USER_PHOTO_LOCATION);
            } else {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.svg_user);
            }
        } catch (Exception e){
            Debugging.LogError(e.getMessage(), Debugging.TAG);
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.svg_user);
        }
    }

}
