/*
 * Drives the map screen's header for a service that a driver has accepted. show stores the latest
 * ServiceStatus and car position, then rebuilds the header text: ETA, car, driver, payment, price,
 * and either the pickup or the destination address. The click handlers read those stored objects,
 * so show must run before any of them fires. The handlers open the payment, destination and share
 * flows, or confirm and cancel the service through the backend. A "don't be late" notice and a
 * swipe-to-expand section keep their state in two booleans that close resets.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.welnovo.cammeo.wizi.ActivityCancelReasons;
import com.welnovo.cammeo.wizi.ActivityDestination;
import com.welnovo.cammeo.wizi.ActivityMap;
import com.welnovo.cammeo.wizi.ActivityPaymentMethods;
import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.Address;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.objects.ServiceStatus;
import com.welnovo.cammeo.wizi.api.responses.GetShareLocationUrlResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.ServiceStatusResponse;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.ResizeAnimation;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.interfaces.OnSwipeTouchListener;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

public class ServiceStatusAccepted {

    private final ActivityMap map;
    private final Button btnDontBeLateContinue;
    private LinearLayout dontBeLateLayout;
    private LinearLayout serviceAcceptedDetailsLayout;

    private final RelativeLayout mapLayoutServiceStatusAcceptedRoot;
    private final LinearLayout btnServiceAcceptedCancelService;
    private final LinearLayout btnCallDriver;
    private final LinearLayout btnShareLocation;
    private final ImageView imgServiceStatusPaymentMethod;
    private final LinearLayout layoutAcceptedCollapsable;

    /**
     * True until the user taps continue or the service has started; close sets it back, so the
     * next accepted service shows the notice again.
     */
    private boolean showDoNotBeLate;

    private final TextView tvETA;
    private final TextView tvCarDetails;
    private final TextView tvRegPlate;
    private final TextView tvDriver;
    private final TextView tvPickupLocation;
    private final TextView tvPaymentMethod;
    private final TextView tvPrice;

    /**
     * Set only by show and read by the click handlers, so both stay null until the first show
     * call.
     */
    private ServiceStatus serviceStatus;
    private ServiceStatusResponse.ActiveCarPosition car;

    /**
     * Tracks whether the collapsable section is open. It guards the swipe handlers, so a second
     * swipe in the same direction starts no new animation.
     */
    private boolean isExpanded = false;
    /**
     * Each response field is written by the first runnable of a BackGroundWorkerDialog and read by
     * its second runnable.
     */
    private SimpleResponse simpleResponse;
    private GetShareLocationUrlResponse shareLocationUrlResponse;

    public ServiceStatusAccepted(ActivityMap map) {
        this.map = map;

        btnDontBeLateContinue = map.findViewById(R.id.btnDontBeLateContinue);
        dontBeLateLayout = map.findViewById(R.id.dontBeLateLayout);
        serviceAcceptedDetailsLayout = map.findViewById(R.id.serviceAcceptedDetailsLayout);

        mapLayoutServiceStatusAcceptedRoot = map.findViewById(R.id.mapLayoutServiceStatusAcceptedRoot);
        btnServiceAcceptedCancelService = map.findViewById(R.id.serviceAcceptedCancelService);
        btnCallDriver = map.findViewById(R.id.btnCallDriver);
        btnShareLocation = map.findViewById(R.id.btnShareLocation);
        imgServiceStatusPaymentMethod = map.findViewById(R.id.imgServiceStatusPaymentMethod);
        layoutAcceptedCollapsable = map.findViewById(R.id.layoutAcceptedCollapsable);

        // The root and the collapsable section start hidden; show reveals the root, and only an
        // upward swipe grows the section.
        mapLayoutServiceStatusAcceptedRoot.setVisibility(View.GONE);
        layoutAcceptedCollapsable.setVisibility(View.GONE);

        btnDontBeLateContinue.setOnClickListener(btnDontBeLateClickListener);
        showDoNotBeLate = true;
        isExpanded = false;

        tvETA = map.findViewById(R.id.serviceAcceptedETA);
        tvCarDetails = map.findViewById(R.id.serviceAcceptedCarDetails);
        tvRegPlate = map.findViewById(R.id.serviceAcceptedCarRegistration);
        tvDriver = map.findViewById(R.id.serviceAcceptedDriver);
        tvPickupLocation = map.findViewById(R.id.serviceAcceptedPickupLocation);
        tvPaymentMethod = map.findViewById(R.id.serviceAcceptedPaymentMethod);
        tvPrice = map.findViewById(R.id.serviceAcceptedPrice);

        // The confirm dialog reads the activity's map.serviceStatus, not the field set by show.
        // When that is null, tapping cancel does nothing.
        btnServiceAcceptedCancelService.setOnClickListener(view -> {
            if (map.serviceStatus != null) {
                new DialogConfirm(map, R.string.dialog_cancel_service_title, R.string.dialog_cancel_service_message, () -> cancelService(map.serviceStatus.countries_groups_id, map.serviceStatus.services_id), null);
            }

        });

        btnCallDriver.setOnClickListener(view -> {

            // Dials the phone number of the car passed to the last show call.
            GlobalApplicationClass.DialNumber(map, car.car_phone_number);
        });

        // Opens the payment screen preset with the current payment method, card id and partner id.
        // The result comes back to the map activity under the update-payment request code.
        tvPaymentMethod.setOnClickListener(view -> map.startActivityForResult(
                new Intent(map, ActivityPaymentMethods.class)
                        .putExtra(ActivityPaymentMethods.EXTRA_PAYMENT_METHOD, serviceStatus.payment_method)
                        .putExtra(ActivityPaymentMethods.EXTRA_CARDS_ID, serviceStatus.cards_id)
                        .putExtra(ActivityPaymentMethods.EXTRA_PARTNERS_ID, serviceStatus.partners_id),
                map.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_UPDATE_PAYMENT_METHOD)
        ));

        // A fresh holder is built from serviceStatus rather than from map.serviceHolder. Before
        // pickup, only the pickup address is passed, with ACTION_CHANGE_PICKUP. After the service has started,
        // the destinations are passed, with ACTION_CHANGE_DESTINATION.
        map.findViewById(R.id.serviceAcceptedPickupLocationWrapper).setOnClickListener(view -> {
            if (!serviceStatus.service_started) {

                // Map does not know where the map.serviceHolder got clear, create new instance with data from ServiceStatus
                ServiceHolder serviceHolder = new ServiceHolder(map);

                // The pickup, built from the from_* fields, becomes the only entry in the new
                // holder's destination list.
                Address destination = new Address().Create(serviceStatus.from_address, serviceStatus.from_house_no, serviceStatus.from_city, serviceStatus.from_location.latitude, serviceStatus.from_location.longitude);

                serviceHolder.destinations.add(destination);

                // User waits for pickup, pass the pickup address
                map.startActivityForResult(
                        new Intent(map, ActivityDestination.class)
                                .putExtra(ActivityDestination.EXTRA_COUNTRIES_GROUPS_ID, serviceStatus.countries_groups_id)
                                .putExtra(ActivityDestination.EXTRA_ACTION, ActivityDestination.ACTION_CHANGE_PICKUP)
                                .putExtra(ActivityDestination.EXTRA_SERVICE_HOLDER, serviceHolder),
                        map.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_DESTINATION));
            } else {

                // Map does not know where the map.serviceHolder got clear, create new instance with data from ServiceStatus
                ServiceHolder serviceHolder = new ServiceHolder(map);
                // The holder is given the same list object that serviceStatus holds, not a copy.
                serviceHolder.destinations = serviceStatus.destinationAddresses;

                // Service already started, pass the destination addresses
                map.startActivityForResult(
                        new Intent(map, ActivityDestination.class)
                                .putExtra(ActivityDestination.EXTRA_COUNTRIES_GROUPS_ID, serviceStatus.countries_groups_id)
                                .putExtra(ActivityDestination.EXTRA_ACTION, ActivityDestination.ACTION_CHANGE_DESTINATION)
                                .putExtra(ActivityDestination.EXTRA_SERVICE_HOLDER, serviceHolder),
                        map.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_DESTINATION));
            }
        });

        btnShareLocation.setOnClickListener(view -> {

            // The first runnable stores the share-URL response in shareLocationUrlResponse, which
            // the second runnable then checks.
            new BackGroundWorkerDialog(
                    () -> shareLocationUrlResponse = map.globalApplicationClass.api.getShareLocationUrl(
                            map.globalApplicationClass.userResponse.user.id,
                            serviceStatus.countries_groups_id,
                            serviceStatus.services_id
                    ),
                    () -> {
                        // The share intent opens only when validation passes, using the response's
                        // message and title.
                        if (!ResponseValidation.isError(map, shareLocationUrlResponse.response)) {
                            GlobalApplicationClass.OpenShareIntent(map, shareLocationUrlResponse.message, shareLocationUrlResponse.title);
                        }
                    }, map);
        });

        // An upward swipe animates the section from 0 to WRAP_CONTENT and a downward swipe
        // reverses it. Each animation calls onExpandViewUpdate so the map padding follows the
        // header.
        mapLayoutServiceStatusAcceptedRoot.setOnTouchListener(new OnSwipeTouchListener(map) {

            public void onSwipeTop() {

                if (!isExpanded) {

                    isExpanded = true;

                    new ResizeAnimation().resizeHeight(layoutAcceptedCollapsable, 0, ViewGroup.LayoutParams.WRAP_CONTENT, onExpandViewUpdate);
                }
            }

            public void onSwipeBottom() {

                if (isExpanded) {

                    isExpanded = false;

                    new ResizeAnimation().resizeHeight(layoutAcceptedCollapsable, ViewGroup.LayoutParams.WRAP_CONTENT, 0, onExpandViewUpdate);
                }
            }
        });

    }

    /**
     * Cancels the accepted service
     * 1. Cancel on backend
     * 2. Hide Map header
     * 3. ShowCurrentLocationView + clear serviceStatus, serviceHolder and map route
     * 4. Show ActivityCancelReasons
     */
public void cancelService(int countries_groups_id, int services_id) {

        // If validation reports an error, nothing is cleared and the header stays as it is. A
        // missing serviceHolder is created first, so that clear can always be called on it.
        new BackGroundWorkerDialog(
                () -> simpleResponse = map.globalApplicationClass.api.cancelService(map.globalApplicationClass.userResponse.user.id, countries_groups_id, services_id),
                () -> {
                    if (!ResponseValidation.isError(map, simpleResponse.response)) {

                        close();
                        map.currentLocationView.setVisible(true);
                        map.serviceStatus = null;

                        if (map.serviceHolder == null)
                            map.serviceHolder = new ServiceHolder(map);

                        map.serviceHolder.clear(true, false);
                        map.mapWrapper.clearRoute();

                        map.startActivity(new Intent(map, ActivityCancelReasons.class)
                                .putExtra(ActivityCancelReasons.EXTRA_COUNTRIES_GROUPS_ID, countries_groups_id)
                                .putExtra(ActivityCancelReasons.EXTRA_SERVICES_ID, services_id));
                    }
                }, map);
    }

    /**
     * Recomputes the map padding for the accepted-service header while its height changes.
     */
    private final Runnable onExpandViewUpdate = new Runnable() {
        public void run() {
            map.mapWrapper.setPaddingForAcceptedService();
        }
    };

    /**
     * The null check returns 0 when the layout had no view with the root id.
     */
    public int getHeight() {
        if (mapLayoutServiceStatusAcceptedRoot == null)
            return 0;
        else
            return mapLayoutServiceStatusAcceptedRoot.getHeight();
    }

    /**
     * Both arguments are dereferenced without checks. Each call replaces the stored status and car
     * that the click handlers use.
     */
    public void show(ServiceStatus serviceStatus, ServiceStatusResponse.ActiveCarPosition car) {

        this.serviceStatus = serviceStatus;
        this.car = car;

        // Make sure to show details on start
        if (serviceStatus.service_started)
            showDoNotBeLate = false;

        // The notice and the details panel are never shown together.
        dontBeLateLayout.setVisibility(showDoNotBeLate ? View.VISIBLE : View.GONE);
        serviceAcceptedDetailsLayout.setVisibility(showDoNotBeLate ? View.GONE : View.VISIBLE);

        // Map Header
        mapLayoutServiceStatusAcceptedRoot.setVisibility(View.VISIBLE);

        // If the section is measured and visible while the notice is due, it is forced back to
        // zero height and isExpanded is cleared. This keeps the swipe state in step with the
        // section's real height.
        if (showDoNotBeLate && layoutAcceptedCollapsable.getMeasuredHeight() != 0 && layoutAcceptedCollapsable.getVisibility() == View.VISIBLE) {

            isExpanded = false;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutAcceptedCollapsable.setLayoutParams(layoutParams);
        }

        // ETA text precedence: next_service wins first. Before the start, an eta of 0 gives
        // "arriving soon"; otherwise eta replaces "[min]", so an eta of 7 turns "[min]" into "7".
        // on_address then overrides both of these. After the start, the service-started text is
        // shown.
        if (serviceStatus.next_service) {

            tvETA.setText(map.getString(R.string.service_is_next_in_line_for_pickup));

        } else if (!serviceStatus.service_started) {

            if (serviceStatus.eta == 0) {

                tvETA.setText(map.getString(R.string.service_accepted_arriving_soon));

            } else
                tvETA.setText(map.getString(R.string.service_accepted_eta).replace("[min]", String.valueOf(serviceStatus.eta)));

            if (serviceStatus.on_address) {

                tvETA.setText(map.getString(R.string.vehicle_on_address));
            }

        } else {
            tvETA.setText(map.getString(R.string.service_started));
        }

        tvCarDetails.setText(car.getCarMakeAndColor());
        tvRegPlate.setText(car.car_display);
        tvDriver.setText(car.worker);

        // The payment text and icon both come from the same payment_method value, so they always
        // match.
        tvPaymentMethod.setText(ServiceHolder.PaymentMethodToString(map, serviceStatus.payment_method));
        imgServiceStatusPaymentMethod.setImageDrawable(AppCompatResources.getDrawable(map, ServiceHolder.PaymentMethodToImage(serviceStatus.payment_method)));
        tvPrice.setText(serviceStatus.getPriceWithCurrency());

        // Before the start, the address row shows the pickup; after it, the destinations. This
        // matches which action the wrapper's click handler sends.
        if (!serviceStatus.service_started) {

            // Allow user to edit pickup location
            ((TextView) map.findViewById(R.id.serviceAcceptedAddressLabel)).setText(R.string.pickup_location);
            tvPickupLocation.setText(serviceStatus.getPickupAddress());
        } else {

            // Allow user to edit destination, show all addresses on 1 line
            ((TextView) map.findViewById(R.id.serviceAcceptedAddressLabel)).setText(R.string.destination_location);

            tvPickupLocation.setText(serviceStatus.getDestinationAddress());
        }

        // Our new Layouts needs time to initialize, use delay to update padding for map
        new Handler().postDelayed(() -> map.mapWrapper.setPaddingForAcceptedService(), MapWrapper.MAP_PADDING_DELAY_MS);

        // The call button visibility is left unchanged on Debug builds
        if (!Debugging.IsDebugging()) {

            // User doesn't have permission to call the driver
            if (!serviceStatus.call_car_enabled || car.car_phone_number.equals("")) {
                // The button is hidden when calling is disabled for the service or the car's
                // number is an empty string.
                btnCallDriver.setVisibility(View.GONE);
            } else
                btnCallDriver.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the notice for the details and clears the flag, so later show calls open straight to
     * the details.
     */
    private final View.OnClickListener btnDontBeLateClickListener = view -> {

        dontBeLateLayout.setVisibility(View.GONE);
        serviceAcceptedDetailsLayout.setVisibility(View.VISIBLE);
        showDoNotBeLate = false;
    };

    /**
     * The details layout and the section height are left as they are; the next show call sets both
     * again.
     */
    public void close() {
        showDoNotBeLate = true;
        isExpanded = false;
        dontBeLateLayout.setVisibility(View.GONE);
        mapLayoutServiceStatusAcceptedRoot.setVisibility(View.GONE);
    }
}
