/*
 * Shows the signed-in user's profile and favorite places and offers edit, privacy settings,
 * logout, account deletion and adding or removing favorites. Everything displayed is read from the
 * user data cached in GlobalApplicationClass; showData and showFavorites copy it into the views.
 * Adding a favorite and editing the profile open other screens for a result, and onActivityResult
 * redraws from the cache, which those screens are expected to update. Removing a favorite calls
 * the server, replaces the cached list with the server's answer and rebuilds the app shortcuts.
 * Logout and delete both confirm first, call the server behind a loading dialog and finish with
 * RESULT_LOGOUT so the caller handles sign-out.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.AutocompleteAdapter;
import com.welnovo.cammeo.wizi.api.responses.GetFavoritesResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.AppShortcutsWrapper;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.dialogs.DialogLoading;
import com.welnovo.cammeo.wizi.interfaces.FavoriteButtonPressed;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

public class ActivityMyProfile extends AppCompatActivity {
    /**
     * Returned for both logout and account deletion, so the caller treats the two the same way.
     */
    public static final int RESULT_LOGOUT = -10;
    public static final String EXTRA_COUNTRIES_GROUPS_ID = "countries_groups_id";
    private TextView tvUser;
    private TextView tvPhoneNumber;
    private TextView tvEmail;
    private TextView tvNoFavorites;
    private LinearLayout btnPrivacySettings;
    private LinearLayout btnLogout;
    private LinearLayout btnDeleteAccount;
    private Button btnAddFavorite;
    private GetFavoritesResponse favoritesResponse;
    private SimpleResponse logoutUserResponse;
    private AutocompleteAdapter autocompleteAdapter;
    private GlobalApplicationClass globalApplicationClass;
    private ImageView imgEdit;
    private ListView lvFavorites;
    private ImageView imgUser;
    /**
     * Only passed on to the destination picker when adding a favorite; 0 when the starting intent
     * had no value.
     */
    private int countries_groups_id = 0;

    /**
     * The picker is opened in favorites mode so it adds a place instead of choosing a trip
     * destination.
     */
    private final View.OnClickListener onAddFavoriteClickListener = v -> startActivityForResult(
            new Intent(this, ActivityDestination.class)
                    .putExtra(EXTRA_COUNTRIES_GROUPS_ID, countries_groups_id)
                    .putExtra(ActivityDestination.EXTRA_ACTION, ActivityDestination.ACTION_FAVORITES),
            getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_FAVORITES)
    );

    /**
     * Each press deletes the pressed favorite on the server, showing progress through
     * BackGroundWorkerDialog.
     */
    private final FavoriteButtonPressed favoriteButtonClickListener = (item, position, view) -> new BackGroundWorkerDialog(
            () -> {
                if (item.id != 0) {
                    favoritesResponse = globalApplicationClass.api.favoriteDelete(globalApplicationClass.userResponse.user.id, item.id);
                }
            },
            () -> {
                // Without a request (id 0) there is no answer to show.
                if (item.id != 0 && !ResponseValidation.isError(this, favoritesResponse.response)) {
                    // The server's returned list replaces the cache, and the app shortcuts are
                    // rebuilt from it so they no longer offer the removed place.
                    globalApplicationClass.userResponse.favorites = favoritesResponse.favorites;
                    AppShortcutsWrapper.CreateShortcuts(this, globalApplicationClass.userResponse.favorites);
                    showFavorites();
                    if (item.id == 0) {
                        new Toast(this, R.string.toast_favorite_added, false);
                    } else {
                        new Toast(this, R.string.toast_favorite_removed, false);
                    }
                }
            },
            this
    );

    /**
     * Deletion runs only after the user confirms; the request and the check of its answer are both
     * passed to the loading dialog.
     */
    private final View.OnClickListener onDeleteClick = v -> new DialogConfirm(this, R.string.dialog_delete_account_title, R.string.dialog_delete_account_message, () -> {
        final DialogLoading dialogLoading = new DialogLoading();
        dialogLoading.showDialog(ActivityMyProfile.this, "", "", () -> logoutUserResponse = globalApplicationClass.api.deleteAccount(globalApplicationClass.userResponse.user.id), () -> {
            // On error the screen stays open and the user remains signed in.
            if (!ResponseValidation.isError(this, logoutUserResponse.response)) {
                setResult(RESULT_LOGOUT);
                finish();
            }
        });
    }, null);

    private final View.OnClickListener onLogoutClick = v -> new DialogConfirm(this, R.string.dialog_logout_title, R.string.dialog_logout_message, () -> {
        final DialogLoading dialogLoading = new DialogLoading();
        // Logout is sent as a push ID update with the value logout, and its answer is kept in the
        // same field as the delete request.
        dialogLoading.showDialog(ActivityMyProfile.this, "", "", () -> logoutUserResponse = globalApplicationClass.api.updatePushID(globalApplicationClass.userResponse.user.id, "logout"), () -> {
            if (!ResponseValidation.isError(this, logoutUserResponse.response)) {
                setResult(RESULT_LOGOUT);
                finish();
            }
        });
    }, null);

    private final View.OnClickListener onPrivacySettingsClick = v -> startActivity(new Intent(this, ActivityPrivacySettings.class).putExtra(ActivityPrivacySettings.EXTRA_SOURCE_ACTIVITY, ActivityPrivacySettings.SOURCE_PROFILE_SETTINGS));

    private final View.OnClickListener onImgEditClick = v -> startActivityForResult(new Intent(this, ActivityMyProfileEdit.class), getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PROFILE_EDIT));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        globalApplicationClass = (GlobalApplicationClass) getApplication();
        countries_groups_id = getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID, 0);
        tvUser = findViewById(R.id.tvUser);
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);
        tvEmail = findViewById(R.id.tvEmail);
        tvNoFavorites = findViewById(R.id.tvNoFavorites);
        imgEdit = findViewById(R.id.imgEdit);
        imgUser = findViewById(R.id.imgUser);
        lvFavorites = findViewById(R.id.lvFavorites);
        btnPrivacySettings = findViewById(R.id.btnPrivacySettings);
        btnLogout = findViewById(R.id.btnLogout);
        btnDeleteAccount = findViewById(R.id.btnDeleteAccount);
        btnAddFavorite = findViewById(R.id.btnAddFavorite);
        imgEdit.setOnClickListener(onImgEditClick);
        btnPrivacySettings.setOnClickListener(onPrivacySettingsClick);
        btnLogout.setOnClickListener(onLogoutClick);
        btnDeleteAccount.setOnClickListener(onDeleteClick);
        btnAddFavorite.setOnClickListener(onAddFavoriteClickListener);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        // Favorites are drawn before the user details; both read only from the cache, so nothing
        // here waits on the network.
        showFavorites();
        showData();
    }

    private void showData() {
        tvUser.setText(globalApplicationClass.userResponse.user.getFullName());
        tvPhoneNumber.setText(globalApplicationClass.userResponse.user.phone_number);
        tvEmail.setText(globalApplicationClass.userResponse.user.email);
        imgUser.setImageBitmap(globalApplicationClass.localStorage.getUserImage());
    }

    /**
     * The adapter is created and given the remove listener only once; later calls refill it, so
     * the listener stays attached.
     */
    private void showFavorites() {
        if (autocompleteAdapter == null) {
            autocompleteAdapter = new AutocompleteAdapter(this, globalApplicationClass.userResponse.getFavoritesAsAutocomplete(false), true);
            lvFavorites.setAdapter(autocompleteAdapter);
            autocompleteAdapter.setOnFavoriteButtonPressed(favoriteButtonClickListener);
        } else {
            autocompleteAdapter.refill(globalApplicationClass.userResponse.getFavoritesAsAutocomplete(false));
        }

        // The list height is fixed to what getListViewItemsHeight returns for the current items,
        // with 500 passed as given, and is recomputed on each redraw as the count changes.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GlobalApplicationClass.getListViewItemsHeight(lvFavorites, 500));
        lvFavorites.setLayoutParams(params);
        // The empty-state text is driven by the cached favorites list, not by the adapter.
        tvNoFavorites.setVisibility(globalApplicationClass.userResponse.favorites.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws for either request code without checking the result code, so cancelling the
        // other screen also triggers a redraw from the cache.
        if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_FAVORITES)) {
            showFavorites();
        } else if (requestCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PROFILE_EDIT)) {
            // After a profile edit both the favorites and the name, phone, e-mail and picture are
            // redrawn from the cache.
            showFavorites();
            showData();
        }
    }
}
