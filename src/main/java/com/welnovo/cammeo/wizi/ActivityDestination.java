/*
 * Lets the user pick one or more addresses (a pickup, destinations or a new favorite) and hands
 * them back to the caller. The user types into address rows and taps entries in a single list
 * below them. Typing in any row goes through one shared text watcher, which fills the list either
 * with the user's favorites or with server search results for the typed text. listsAskedFor is
 * shared by both paths, so only the most recently asked-for list is shown. The continue button
 * checks every row and returns them in row order inside a ServiceHolder, together with the action
 * the screen was opened for.
 */
package com.welnovo.cammeo.wizi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.AutocompleteAdapter;
import com.welnovo.cammeo.wizi.api.objects.Address;
import com.welnovo.cammeo.wizi.api.objects.AutoCompleteItem;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.responses.AutoCompleteResponse;
import com.welnovo.cammeo.wizi.api.responses.GetFavoritesResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.AppShortcutsWrapper;
import com.welnovo.cammeo.wizi.components.AutoCompleteDestinationView;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogSelectFavoriteType;
import com.welnovo.cammeo.wizi.interfaces.FavoriteButtonPressed;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;
import com.welnovo.cammeo.wizi.workers.BackgroundWorker;

import java.util.ArrayList;
import java.util.List;

public class ActivityDestination extends AppCompatActivity {
    /**
     * Intent extra keys; EXTRA_SERVICE_HOLDER and EXTRA_ACTION are also the keys of the result the
     * continue button sends back.
     */
    public static final String EXTRA_COUNTRIES_GROUPS_ID = "countries_groups_id";
    public static final String EXTRA_SERVICE_HOLDER = "destinations";
    public static final String EXTRA_ACTION = "action";
    /**
     * Values for EXTRA_ACTION. They choose the title, whether more rows can be added, whether the
     * continue button is shown, and what a repeated tap on the already chosen list entry does. Any
     * other value, such as the default 0, leaves the title unset.
     */
    public static final int ACTION_PICKUP = 1;
    public static final int ACTION_DESTINATIONS = 2;
    public static final int ACTION_CHANGE_PICKUP = 3;
    public static final int ACTION_CHANGE_DESTINATION = 4;
    public static final int ACTION_FAVORITES = 5;

    private GlobalApplicationClass globalApplicationClass;
    private ListView lvAutocomplete;
    private ImageView imgAddDestination;
    private Button btnContinue;
    private int action = 0;
    private int countries_groups_id = 0;
    /**
     * Address rows in screen order. Index 0 is the first row, which can never be removed, and
     * onCreate makes sure there is at least one.
     */
    private final List<AutoCompleteDestinationView> destinations =
            new ArrayList<>();
    /**
     * Row that list taps and favorite creation act on; when still null, a list tap falls back to
     * the first row.
     */
    public AutoCompleteDestinationView selectedDestinationView;
    private AutocompleteAdapter autocompleteAdapter;
    private LinearLayout autoCompleteTopLayout;
    private AutoCompleteResponse autoCompleteResponse;
    /**
     * Counts the lists asked for, searches and favorites. Only the newest one is shown.
     */
    private int listsAskedFor = 0;
    /**
     * Result of the last favorite add or delete, written by the background step and read by
     * handleFavoritesResponse in the completion step.
     */
    private GetFavoritesResponse favoritesResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination);
        globalApplicationClass = (GlobalApplicationClass) getApplication();
        lvAutocomplete = findViewById(R.id.lvAutocomplete);
        btnContinue = findViewById(R.id.btnContinue);
        imgAddDestination = findViewById(R.id.imgAddDestination);
        autoCompleteTopLayout = findViewById(R.id.autoCompleteTopLayout);
        countries_groups_id = getIntent().getIntExtra(EXTRA_COUNTRIES_GROUPS_ID, 0);
        action = getIntent().getIntExtra(EXTRA_ACTION, 0);
        globalApplicationClass.initIfNeeded();

        // The id is passed to every address search; without a positive one the screen closes at
        // once, before any listener or adapter is set up.
        if (countries_groups_id <= 0) {
            finish();
            return;
        }

        btnContinue.setOnClickListener(btnContinueClick);

        autocompleteAdapter = new AutocompleteAdapter(this, new ArrayList<>(), true);
        lvAutocomplete.setAdapter(autocompleteAdapter);
        autocompleteAdapter.setOnFavoriteButtonPressed(favoriteButtonClickListener);
        lvAutocomplete.setOnItemClickListener(onItemClickListener);
        findViewById(R.id.imgBack).setOnClickListener(view -> finish());

        // load the current destinations if they are there
        if (getIntent().getSerializableExtra(EXTRA_SERVICE_HOLDER) != null) {
            // One row is built per address the caller passed in, each sharing the same text
            // watcher.
            for (Address address : ((ServiceHolder) getIntent().getSerializableExtra(EXTRA_SERVICE_HOLDER)).destinations) {
                destinations.add(new AutoCompleteDestinationView(this, etStreetTextChanged, address));
            }
        } else {
            showFavorites();
        }

        if (action == ACTION_PICKUP) {
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_autocomplete_pickup);
            imgAddDestination.setVisibility(View.INVISIBLE);
            imgAddDestination.setEnabled(false);
        } else if (action == ACTION_DESTINATIONS) {
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_autocomplete_destination);
        } else if (action == ACTION_CHANGE_PICKUP) {
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_autocomplete_change_pickup);
            imgAddDestination.setVisibility(View.INVISIBLE);
            imgAddDestination.setEnabled(false);
        } else if (action == ACTION_CHANGE_DESTINATION) {
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_autocomplete_change_destination);
        } else if (action == ACTION_FAVORITES) {
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_add_favorite);
            imgAddDestination.setVisibility(View.INVISIBLE);
            imgAddDestination.setEnabled(false);
        }

        // The click listener is attached only for actions that left the icon enabled;
        // drawDestinationLayout below may still hide the icon by row count.
        if (imgAddDestination.isEnabled())
            imgAddDestination.setOnClickListener(imgAddDestinationClickListener);

        // Covers both a missing holder and a holder with an empty destination list, so there is
        // always a row to type into.
        if (destinations.size() == 0)
            destinations.add(new AutoCompleteDestinationView(this, etStreetTextChanged));

        drawDestinationLayout();
        showFavorites();

        // In favorites mode the button is hidden and disabled, and a repeated tap on the chosen
        // list entry clicks the favorite icon instead of continuing.
        btnContinue.setVisibility(action == ACTION_FAVORITES ? View.INVISIBLE : View.VISIBLE);
        btnContinue.setEnabled(btnContinue.getVisibility() == View.VISIBLE);
    }


    /**
     * Rebuilds the row area from destinations and rebinds each row's remove action, so it must run
     * after every change to that list.
     */
    private void drawDestinationLayout() {
        autoCompleteTopLayout.removeAllViews();

        for (int i = 0; i <= destinations.size() - 1; i++) {
            autoCompleteTopLayout.addView(destinations.get(i).getView());
            // The first row gets no remove action, which keeps the list from becoming empty.
            if (i == 0) {
                destinations.get(i).setOnRemovePressed(null);
            } else {
                // The captured index is valid only until the list changes, which is why removal
                // redraws at once and every row gets a fresh index. For example, with three rows,
                // removing row 1 redraws and the former row 2 gets a listener for index 1.
                final int index = i;
                destinations.get(i).setOnRemovePressed(view -> {
                    destinations.remove(index);
                    drawDestinationLayout();
                });
            }
        }

        // Single-address modes never offer another row. Otherwise the icon shows only while there
        // are fewer than 3 rows, separately from the max_destinations_count limit the click
        // handler checks.
        if (action == ACTION_PICKUP ||
                action == ACTION_CHANGE_PICKUP ||
                action == ACTION_FAVORITES) {
            imgAddDestination.setVisibility(View.INVISIBLE);
            imgAddDestination.setEnabled(false);
        } else {
            imgAddDestination.setVisibility(
                    destinations.size() < 3 ? View.VISIBLE : View.INVISIBLE);
            imgAddDestination.setEnabled(imgAddDestination.getVisibility() == View.VISIBLE);
        }
    }


    /**
     * Shared by every row, so whichever row is edited drives the list below.
     */
    private final TextWatcher etStreetTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Emptying the street text also clears the selected row's house number.
            if (editable.toString().equals("") && selectedDestinationView != null)
                selectedDestinationView.clearHouseNumber();
            // Under 3 characters the favorites are shown instead of searching: "ab" shows
            // favorites and "abc" starts a server search. An exception while starting the search
            // leaves the list as it is.
            if (editable.toString().length() < 3) {
                showFavorites();
            } else {
                try {
                    showSearch(editable.toString());
                } catch (Exception ex) {
                    // ignored
                }
            }
        }
    };


    /**
     * Handles the star on a list entry. With a row selected, an entry with id 0 or of type
     * "destination" is saved as a new favorite; for id 0, every row must first pass validation.
     * Any other entry is deleted by its id.
     */
    private final FavoriteButtonPressed favoriteButtonClickListener = (item, index, view) -> {
        if (item.id == 0 && !selectionIsValid())
            return;

        if (selectedDestinationView != null && (item.id == 0 || item.type.equals("destination"))) {
            // create favorite
            DialogSelectFavoriteType dialogSelectFavoriteType = new DialogSelectFavoriteType();
            // The type chosen in the dialog is saved with the selected row's street, house number
            // and city. The dialog closes only after the response has been handled.
            dialogSelectFavoriteType.showDialog(this, (favoriteType, v) -> new BackGroundWorkerDialog(
                    () -> favoritesResponse = globalApplicationClass.api.favoriteAdd(
                            globalApplicationClass.userResponse.user.id,
                            favoriteType,
                            selectedDestinationView.getAddress().street,
                            selectedDestinationView.getHouseNumber(),
                            selectedDestinationView.getAddress().city),
                    () -> {
                        handleFavoritesResponse(item);
                        dialogSelectFavoriteType.closeDialog();
                    },
                    this));
        } else {
            // delete favorite
            new BackGroundWorkerDialog(
                    () -> favoritesResponse = globalApplicationClass.api.favoriteDelete(
                            globalApplicationClass.userResponse.user.id,
                            item.id),
                    () -> handleFavoritesResponse(item),
                    this);
        }
    };


    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i >= 0) {
                // A tap before any row was selected fills the first row.
                if (selectedDestinationView == null) selectedDestinationView = destinations.get(0);
                // Check if same address or POI
                if (selectedDestinationView.isSelectionValid() &&
                        !selectedDestinationView.getHouseNumber().equals("") &&
                        selectedDestinationView.address.isSame(new Address().
                                createFromAutoComplete(autocompleteAdapter.getItem(i)))) {
                    // Tapping the entry the row already holds, once a house number is entered,
                    // confirms it. In the normal modes it continues; in favorites mode it clicks
                    // the favorite icon on a view the adapter builds for that entry.
                    if (action != ACTION_FAVORITES)
                        btnContinue.performClick();
                    else
                        autocompleteAdapter.getView(i, null, null).
                                findViewById(R.id.imgFavorite).performClick();
                } else {
                    // Otherwise the tapped entry replaces whatever address the row held.
                    selectedDestinationView.setDestination(new Address().
                            createFromAutoComplete(autocompleteAdapter.getItem(i)));
                }
            }
        }
    };


    private void showSearch(String search) {
        // show search results for specific search text
        btnContinue.setEnabled(false);
        // Each search keeps its own answer, so one that arrives late cannot replace a newer list.
        final int listNumber = ++listsAskedFor;
        // A one-element array lets the background lambda hand its result to the completion lambda,
        // since a captured local cannot be reassigned.
        final AutoCompleteResponse[] answer = new AutoCompleteResponse[1];

        new BackgroundWorker(() -> {
            try {
                answer[0] =
                        globalApplicationClass.api.autoCompleteStreetPOI(countries_groups_id, search);
            } catch (Exception ex) {
                // Marking it as a connection error means the completion step never sees a null
                // response and skips the refill.
                answer[0] = new AutoCompleteResponse();
                answer[0].response = ResponseValidation.CONNECTION_ERROR;
            }
        }, () -> {
            // The button was disabled while the search ran and is re-enabled whatever the outcome.
            btnContinue.setEnabled(true);
            // Any response other than "ok", or to a search that a newer list has replaced, leaves
            // the list unchanged.
            if (answer[0].response.equals(ResponseValidation.OK) && listNumber == listsAskedFor) {
                autocompleteAdapter.refill(answer[0].items);
            }
        }, this);
    }


    private void showFavorites() {
        // this will force the adapter to refill local data
        listsAskedFor++;
        try {
            if (autoCompleteResponse == null)
                autoCompleteResponse = new AutoCompleteResponse();
            autoCompleteResponse.response = ResponseValidation.OK;
            // The flag passed is true in every mode except favorites.
            autoCompleteResponse.items = globalApplicationClass.userResponse.
                    getFavoritesAsAutocomplete(action != ACTION_FAVORITES);
            autocompleteAdapter.refill(autoCompleteResponse.items);
        } catch (Exception ex) {
            // ignored, the list stays unchanged
        }
    }


    /**
     * Returns false at the first invalid row, after showing a toast, and true only when every row
     * is valid. With no rows it would return false without a toast.
     */
    private boolean selectionIsValid() {
        boolean result = false;

        for (int i = 0; i <= destinations.size() - 1; i++) {
            result = destinations.get(i).isSelectionValid();
            if (!result) {
                new Toast(this, R.string.error_please_enter_empty_address_rows, true);
                return result;
            }
        }
        return result;
    }


    private void handleFavoritesResponse(AutoCompleteItem item) {
        // On success the user's stored favorites are replaced by the list from the server, the app
        // shortcuts are rebuilt from it and the list is refilled.
        if (!ResponseValidation.isError(this, favoritesResponse.response)) {
            globalApplicationClass.userResponse.favorites = favoritesResponse.favorites;
            AppShortcutsWrapper.CreateShortcuts(this, globalApplicationClass.userResponse.favorites);
            showFavorites();
            // Id 0 or type "destination" took the create path, so the item was just added.
            if (item.id == 0 || item.type.equals("destination"))
                new Toast(this, R.string.toast_favorite_added, false);
            else
                new Toast(this, R.string.toast_favorite_removed, false);
        }
    }


    /**
     * Adds one empty row while below max_destinations_count. At the limit, the error text has its
     * [max-count] placeholder replaced by that limit.
     */
    private final View.OnClickListener imgAddDestinationClickListener = view -> {
        if (destinations.size() < getResources().getInteger(R.integer.max_destinations_count)) {
            destinations.add(new AutoCompleteDestinationView(this, etStreetTextChanged));
            drawDestinationLayout();
        } else {
            new Toast(this, getString(R.string.error_max_destination_count_exceeded).
                    replace("[max-count]",
                            String.valueOf(getResources().
                                    getInteger(R.integer.max_destinations_count))), true);
        }
    };


    private final View.OnClickListener btnContinueClick = view -> {
        if (!selectionIsValid()) return;

        // Addresses are collected in row order, so the first row becomes the first address in the
        // result.
        ServiceHolder holder = new ServiceHolder(this);
        for (AutoCompleteDestinationView destination : destinations) {
            holder.destinations.add(destination.address);
        }
        // The action is echoed back so the caller can tell which request this result answers.
        setResult(RESULT_OK, new Intent().
                putExtra(EXTRA_SERVICE_HOLDER, holder).
                putExtra(EXTRA_ACTION, action));
        finish();
    };
}
