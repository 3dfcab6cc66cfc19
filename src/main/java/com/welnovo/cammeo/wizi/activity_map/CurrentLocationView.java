/*
 * Drives the bottom panel of the map screen for the rider's current location. It shows the pickup
 * address, holds the where-to-go and schedule-ride buttons, and offers a slide-out list of
 * favorite destinations. The buttons stay disabled until setLocation receives an address. Picking
 * a favorite, tapping where-to-go, or finishing the date and time picker each copies the pickup
 * fields from the activity's available-cars response into the shared service holder through
 * setDataAndContinue. A favorite then starts price calculation, while where-to-go opens the
 * destination activity. All shared state lives on the hosting ActivityMap (serviceHolder,
 * getAvailableCarsResponse, topBanner, mapWrapper), which this class reads and changes directly.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.ActivityDestination;
import com.welnovo.cammeo.wizi.ActivityMap;
import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.adapters.AutocompleteAdapter;
import com.welnovo.cammeo.wizi.api.objects.Address;
import com.welnovo.cammeo.wizi.api.objects.FavoriteItem;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.responses.GetAvailableCarsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.BottomBanner;
import com.welnovo.cammeo.wizi.components.DateTimePickerWrapper;
import com.welnovo.cammeo.wizi.components.ResizeAnimation;
import com.welnovo.cammeo.wizi.dialogs.DialogOK;
import com.welnovo.cammeo.wizi.interfaces.OnDateTimeSelected;
import com.welnovo.cammeo.wizi.interfaces.OnSwipeTouchListener;

public class CurrentLocationView {
    /**
     * Hosting activity; every view lookup and every piece of ride state goes through it.
     */
    private ActivityMap map;

    private final LinearLayout mapCurrentLocationWrapper;
    private final TextView tvCurrentLocation;
    private Button btnWhereToGo;
    private Button btnScheduleRide;
    public ListView lvDestinationsCurrentView;
    private TextView tvCalculatingCurrentView;
    private final LinearLayout btnGoToLocation;

    /**
     * Flipped at the start of showHideListView, before the animation runs, so it holds the target
     * state rather than whether the animation has finished.
     */
    boolean isExpanded = false;
    public BottomBanner bottomBanner;
    /**
     * Separate from the button's enabled state: when true, taps on where-to-go are ignored even
     * though the button still looks enabled.
     */
    boolean btnWhereToGoDisabled = false;

    /**
     * The activity's layout must already be inflated and globalApplicationClass.userResponse
     * loaded, because views are looked up and favorites read right away; a missing view would
     * throw on the first setOnClickListener.
     */
    public CurrentLocationView(ActivityMap activity) {
        map = activity;

        //region Views
        mapCurrentLocationWrapper = map.findViewById(R.id.mapCurrentLocationWrapper);
        tvCurrentLocation = map.findViewById(R.id.tvCurrentLocation);
        btnWhereToGo = map.findViewById(R.id.btnWhereToGo);
        btnScheduleRide = map.findViewById(R.id.btnScheduleRide);
        lvDestinationsCurrentView = map.findViewById(R.id.lvDestinationsCurrentView);
        tvCalculatingCurrentView = map.findViewById(R.id.tvCalculatingCurrentView);
        btnGoToLocation = map.findViewById(R.id.mapCurrentLocationGoToLocation);
        bottomBanner = new BottomBanner(this);
        // Assigned here although the field is declared further down; the listener fields that use
        // it are created before this body runs but only read it when a click or picker callback
        // fires.
        dateTimePickerWrapper = new DateTimePickerWrapper();
        //endregion

        //region Listeners
        btnWhereToGo.setOnClickListener(btnWhereToGoOnClickListener);
        btnScheduleRide.setOnClickListener(btnScheduleRideOnClickListener);
        //endregion

        //region Show loading text for location
        tvCurrentLocation.setText(R.string.fetching_your_location);
        //endregion

        //region Disable buttons
        btnWhereToGo.setEnabled(false);
        // Both buttons stay disabled until setLocation gets a non-null address and calls
        // setButtonEnabled(true).
        btnScheduleRide.setEnabled(false);
        //endregion

        //region Set the data for ListView with destinations
        if (autocompleteAdapter == null) {
            // Fill the adapter with "Favorites" address
            autocompleteAdapter = new AutocompleteAdapter(map, map.globalApplicationClass.userResponse.getFavoritesAsAutocomplete(true), false);
            // The adapter is filled with favorites only; the list then starts GONE, so the panel
            // always opens collapsed.
            lvDestinationsCurrentView.setAdapter(autocompleteAdapter);
            lvDestinationsCurrentView.setOnItemClickListener(onDestinationListItemClick);
        }
        // INVISIBLE rather than GONE keeps the handle's space in the layout when there are no
        // favorites to pull up.
        map.findViewById(R.id.drawerHandleCurrentLocation).setVisibility(lvDestinationsCurrentView.getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        lvDestinationsCurrentView.setVisibility(View.GONE);
        tvCalculatingCurrentView.setVisibility(View.GONE);
        //endregion

        //region Listener for swipe up or down
        mapCurrentLocationWrapper.setOnTouchListener(new OnSwipeTouchListener(map) {

            public void onSwipeTop() {
                // Swipes in either direction toggle the list, and are ignored when there are no
                // favorites or while where-to-go is still disabled.
                if (lvDestinationsCurrentView.getCount() != 0 && btnWhereToGo.isEnabled())
                    showHideListView();
            }

            public void onSwipeBottom() {
                if (lvDestinationsCurrentView.getCount() != 0 && btnWhereToGo.isEnabled())
                    showHideListView();
            }
        });
        //endregion

        //region Go to location button
        btnGoToLocation.setOnClickListener(v -> {
            // Recenters the camera on the last GPS fix; does nothing if the application object or
            // its position source is missing.
            if (map.globalApplicationClass != null && map.globalApplicationClass.gpsPosition != null)
                map.mapWrapper.animateCamera(map.globalApplicationClass.gpsPosition.getLastLocation());
        });
        //endregion

        map.findViewById(R.id.imgCurrentLocationInfo).setOnClickListener(view ->
                new DialogOK().ShowDialog (map,
                                "",
                                map.getString(R.string.you_can_change_your_location_later),
                                null,
                                true));
    }

    /**
     * Returns true if the ListView is shown (in expanded state)
     *
     * @return True if the ListView is shown
     */
    public boolean isListViewExpanded() {
        return isExpanded;
    }

    /**
     * Method for showing and hiding the ListView with destinations for CurrentLocationView
     */
    public void showHideListView() {
        // Alpha change per callback: 1 / 0.05 means 20 callbacks take where-to-go from fully shown
        // to hidden, and fading stops once alpha is no longer above 0.
        final float opacityStep = 0.05f;
        if (!isExpanded) {
            isExpanded = true;
            // Expands the list from 0 to the height GlobalApplicationClass.getListViewItemsHeight
            // computes for it. The first callback fades where-to-go by one step and copies its
            // alpha to the go-to-location button. The last callback hides where-to-go.
            new ResizeAnimation().resizeHeightRelativeLayout(lvDestinationsCurrentView,
                    0, GlobalApplicationClass.getListViewItemsHeight(lvDestinationsCurrentView, 300),
                    () -> {
                        if (btnWhereToGo.getAlpha() > 0f) {
                            btnWhereToGo.setAlpha(btnWhereToGo.getAlpha() - opacityStep);
                            btnGoToLocation.setAlpha(btnWhereToGo.getAlpha());
                        }
                    },
                    null,
                    () -> {
                        // INVISIBLE keeps the button's layout space, so the panel does not jump
                        // while the list is open.
                        btnWhereToGo.setVisibility(View.INVISIBLE);
                    });
        } else {
            isExpanded = false;
            // Where-to-go is made visible before the list shrinks, so the first callback can fade
            // it back in during the collapse.
            if (tvCalculatingCurrentView.getVisibility() == View.VISIBLE)
                tvCalculatingCurrentView.setVisibility(View.GONE);
            if (btnWhereToGo.getVisibility() == View.INVISIBLE)
                btnWhereToGo.setVisibility(View.VISIBLE);
            new ResizeAnimation().resizeHeightRelativeLayout(lvDestinationsCurrentView,
                    lvDestinationsCurrentView.getHeight(), 0,
                    () -> {
                        if (btnWhereToGo.getAlpha() < 1f) {
                            btnWhereToGo.setAlpha(btnWhereToGo.getAlpha() + opacityStep);
                            btnGoToLocation.setAlpha(btnWhereToGo.getAlpha());
                        }
                    },
                    null,
                    () -> {
                        // The steps rarely sum to exactly 1, and where-to-go takes taps only at 1.
                        btnWhereToGo.setAlpha(1f);
                        btnGoToLocation.setAlpha(1f);
                    });
        }
    }

    /**
     * Replaces the destinations with the single favorite, fills the pickup, then prices the ride.
     * serviceHolder must already exist, since it is dereferenced without the lazy creation the
     * list click does.
     */
    public void setDataAndContinue(FavoriteItem item) {
        map.serviceHolder.destinations.clear();
        map.serviceHolder.destinations.add(new Address().createFromFavoriteItem(item));
        setDataAndContinue();
        map.calculatePrice();
    }

    /**
     * Adapter with the favorite addresses shown in the destinations ListView
     */
    private AutocompleteAdapter autocompleteAdapter;

    /**
     * Click listener for the items of the destinations ListView
     */
    private final AdapterView.OnItemClickListener onDestinationListItemClick = (parent, view, position, id) -> {
        // Initializing ServiceHolder
        if (map.serviceHolder == null)
            map.serviceHolder = new ServiceHolder(map);

        // If all our API responses are fine, process the data
        if (map.getAvailableCarsResponse != null && map.getAvailableCarsResponse.response.equals(ResponseValidation.OK)) {
            // Add destination
            map.serviceHolder.destinations.clear();
            // Clearing first keeps exactly one destination, so repeated taps replace rather than
            // append. Nothing is added unless the available-cars response exists and is OK, though
            // serviceHolder is still created lazily.
            map.serviceHolder.destinations.add(new Address().Create(
                    autocompleteAdapter.getItem(position).street,
                    autocompleteAdapter.getItem(position).house_no,
                    autocompleteAdapter.getItem(position).city,
                    autocompleteAdapter.getItem(position).lat,
                    autocompleteAdapter.getItem(position).lng));

            // Show a loading text and start the price calculation
            tvCalculatingCurrentView.setVisibility(View.VISIBLE);
            // The list is hidden while the calculating text shows; collapsing through
            // showHideListView hides that text again.
            lvDestinationsCurrentView.setVisibility(View.INVISIBLE);
            // Pickup is copied before calculatePrice, so both ends are in the service holder when
            // the price is calculated.
            setDataAndContinue();
            map.calculatePrice();
        }
    };

    /**
     * Click listener for the btnWhereToGo (when pressed from setup - where to go)
     */
    private final View.OnClickListener btnWhereToGoOnClickListener = view -> {
        // If all our API responses are fine, process the data
        if (btnWhereToGo.getAlpha() == 1f && !btnWhereToGoDisabled)
            if (map.getAvailableCarsResponse != null && map.getAvailableCarsResponse.response.equals(ResponseValidation.OK)) {
                // Put the address where the client is found
                setDataAndContinue();

                // For proceeding, show the destination activity
                map.startActivityForResult(new Intent(map, ActivityDestination.class)
                                .putExtra(ActivityDestination.EXTRA_COUNTRIES_GROUPS_ID, map.serviceHolder.countries_groups_id)
                                .putExtra(ActivityDestination.EXTRA_ACTION, ActivityDestination.ACTION_DESTINATIONS)
                                .putExtra(ActivityDestination.EXTRA_SERVICE_HOLDER, map.serviceHolder),
                        map.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_DESTINATION));
            }
    };

    /**
     * performClick below runs the where-to-go listener, so a scheduled ride only continues when
     * that button is fully opaque, not blocked by setButtonWhereToGoDisabled, and the
     * available-cars response is OK. Otherwise is_order and the arrival time stay set, but no
     * activity opens.
     */
    private final OnDateTimeSelected onDateTimeSelected = new OnDateTimeSelected() {
        @Override
        public void dateTimeSelected(int hour, int minute, int day, int month, int year, String tag) {
            // Mark the service as an order and continue to the destination activity
            map.serviceHolder.is_order = true;
            // Builds year-month-day hour:minute text with each part passed through
            // formatDoubleDigit and seconds always written as 00.
            map.serviceHolder.order_time_arrival =
                    dateTimePickerWrapper.formatDoubleDigit(year) + "-" +
                            dateTimePickerWrapper.formatDoubleDigit(month) + "-" +
                            dateTimePickerWrapper.formatDoubleDigit(day) + " " +
                            dateTimePickerWrapper.formatDoubleDigit(hour) + ":" +
                            dateTimePickerWrapper.formatDoubleDigit(minute) + ":00";

            btnWhereToGo.performClick();
        }
    };

    /**
     * Wrapper for the date and time picker
     */
    private DateTimePickerWrapper dateTimePickerWrapper;

    /**
     * Click listener for the btnScheduleRide (when pressed from setup - schedule ride)
     */
    private final View.OnClickListener btnScheduleRideOnClickListener = view -> dateTimePickerWrapper.show(map,
            map.getSupportFragmentManager(), onDateTimeSelected, "order");

    //region Getters and setters
    public Activity getActivity() {
        return map;
    }

    public GlobalApplicationClass getGlobalApplicationClass() {
        return map.globalApplicationClass;
    }

    public <T extends View> T findViewById(int id) {
        return map.findViewById(id);
    }

    /**
     * False when the wrapper view was not found as well as when it is hidden.
     */
    public boolean isVisible() {
        return mapCurrentLocationWrapper != null && mapCurrentLocationWrapper.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the where-to-go click listener checks this; the button's enabled state and look are
     * unchanged.
     */
    public void setButtonWhereToGoDisabled(boolean disabled) {
        this.btnWhereToGoDisabled = disabled;
    }

    public void setButtonText(int text) {
        if (btnWhereToGo != null)
            btnWhereToGo.setText(text);
    }

    /**
     * Silently drops the action if there is no hosting activity.
     */
    public void runOnUiThread(final Runnable action) {
        if (map != null)
            map.runOnUiThread(action);
    }

    /**
     * The wrapper and menu icon are always toggled; map padding, banners and the list state are
     * only touched once a service holder exists.
     */
    public void setVisible(boolean visible) {
        mapCurrentLocationWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
        map.findViewById(R.id.imgMenu).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // If serviceHolder is not null, continue
        if (map.serviceHolder != null) {
            map.mapWrapper.setCurrentLocationVisibility(visible);

            if (!visible) {
                // Close the bottom and top banners
                if (bottomBanner.isVisible())
                    bottomBanner.close();
                if (map.topBanner.isVisible())
                    map.topBanner.close();

                // Set the buttons visibility as expected
                if (lvDestinationsCurrentView.getCount() != 0) {
                    // Hiding resets the panel to collapsed without animation, so the next showing
                    // starts from the plain layout.
                    btnWhereToGo.setAlpha(1f);
                    lvDestinationsCurrentView.setVisibility(View.GONE);
                    tvCalculatingCurrentView.setVisibility(View.GONE);
                }
                isExpanded = false;
            } else {
                // Refill the autocomplete adapter with favorites
                autocompleteAdapter.refill(getGlobalApplicationClass().userResponse.getFavoritesAsAutocomplete(true));
                findViewById(R.id.drawerHandleCurrentLocation).setVisibility(lvDestinationsCurrentView.getCount() != 0 ? View.VISIBLE : View.INVISIBLE);
                setButtonText(R.string.where_to_go);

                map.mapWrapper.setDefaultPadding();

                bottomBanner.show(map.serviceHolder.countries_groups_id);

                // Hiding already clears isExpanded, so this collapse only happens when the panel
                // is shown again without having been hidden first.
                if (lvDestinationsCurrentView.getCount() != 0 && isExpanded)
                    showHideListView();

                // Restores where-to-go if an earlier expand left it invisible.
                if (btnWhereToGo.getVisibility() == View.INVISIBLE)
                    btnWhereToGo.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getContinueButtonId() {
        return btnWhereToGo.getId();
    }

    /**
     * Copies the pickup address found for the current location into the service holder
     */
    private void setDataAndContinue() {
        // Errors here are ignored
        try {
            // If serviceHolder or the available-cars response is null, this first line throws.
            // Nothing is copied and the top banner stays open, with no error reported.
            map.serviceHolder.from_address = map.getAvailableCarsResponse.street;
            map.serviceHolder.from_house_no = map.getAvailableCarsResponse.house_no;
            map.serviceHolder.from_city = map.getAvailableCarsResponse.city;
            map.serviceHolder.from_lat = map.getAvailableCarsResponse.lat;
            map.serviceHolder.from_lng = map.getAvailableCarsResponse.lng;

            // On successful selection of from address, close the top banner if not closed
            if (map.topBanner != null && map.topBanner.isVisible())
                map.topBanner.close();
        } catch (Exception ignored) { }
    }

    /**
     * Enabling does not force schedule-ride to show: it is visible only when the current group
     * allows orders, and GONE when the response or its group is missing.
     */
    public void setButtonEnabled(boolean enabled) {
        btnWhereToGo.setEnabled(enabled);
        btnScheduleRide.setEnabled(enabled);

        if (map.getAvailableCarsResponse != null &&
                map.getAvailableCarsResponse.currentGroup != null)
            btnScheduleRide.setVisibility(map.getAvailableCarsResponse.currentGroup.allowOrders ? View.VISIBLE : View.GONE);
        else
            btnScheduleRide.setVisibility(View.GONE);
    }

    /**
     * Method for setting the text of the current location
     */
    public void setLocation(String where) {
        // Loading
        if (where == null) {
            // A null location means the address is still being resolved; the buttons keep whatever
            // state they had.
            tvCurrentLocation.setText(R.string.fetching_your_location);
            return;
        }

        // Enable the btnWhereToGo on successful response
        setButtonEnabled(true);

        tvCurrentLocation.setText(where);

        // Runs after the buttons are enabled, and on every non-null update, not only the first.
        map.processFromAppShortcut();
    }
    //endregion
}
