/*
 * Drives the service-type selection panel on the map screen. show rebuilds one
 * ServiceTypeComponent row per type and selects the first row. Each selection copies the type's
 * price, the type itself and its minimum passenger count into the activity's shared serviceHolder.
 * Swipes animate the list between its first measured height and the summed row heights, then
 * refresh the map padding and the note margin. The register button hands off to ConfirmOrderView,
 * whose confirm action sends serviceHolder in the background and then either starts a
 * queued-service status or, for an order, shows a dialog and resets. The payment and location
 * buttons start other activities for results the activity handles.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.welnovo.cammeo.wizi.ActivityDestination;
import com.welnovo.cammeo.wizi.ActivityMap;
import com.welnovo.cammeo.wizi.ActivityPaymentMethods;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.RouteSpecification;
import com.welnovo.cammeo.wizi.api.objects.ServiceHolder;
import com.welnovo.cammeo.wizi.api.objects.ServiceStatus;
import com.welnovo.cammeo.wizi.api.objects.ServiceType;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.api.responses.SimpleResponse;
import com.welnovo.cammeo.wizi.components.ResizeAnimation;
import com.welnovo.cammeo.wizi.components.ServiceTypeComponent;
import com.welnovo.cammeo.wizi.dialogs.DialogOK;
import com.welnovo.cammeo.wizi.interfaces.OnSwipeTouchListener;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ServicesTypesView
{
    private final ActivityMap mainActivity;
    private final RelativeLayout serviceTypesRootLayout;
    private final LinearLayout serviceDiscountWrapper;
    private final TextView tvDiscountApplied;
    private final TextView tvServicePaymentSelected;
    private final TextView tvServicePaymentDescription;
    private final Button btnServiceRegister;

    private final LinearLayout serviceTypesLayout;
    private final RelativeLayout destinationLocationRootView;
    private final TextView tvDestinationLocation;
    private final LinearLayout btnServicePaymentMethods;
    private final LinearLayout btnServiceDescription;
    private final LinearLayout layoutScrollWrapper;
    private final ScrollView listScrollView;
    private final ServiceTypeNoteView serviceTypeNoteView;
    public final ServiceDetailsView serviceDetailsView;
    public ConfirmOrderView confirmOrderView;
    public ServiceDetailsPricing serviceDetailsPricing;

    /**
     * Written by the background registration task and read in its completion callback, so it only
     * holds a meaningful value between those two steps.
     */
    private SimpleResponse registerServiceResponse;
    /**
     * Kept from the last show call, so a later show with null arguments reuses the previous types
     * and marker locations.
     */
    private List<ServiceType> serviceTypesList = new ArrayList<>();
    private List<LatLng> locationsList = new ArrayList<>();
    /**
     * Collapsed height of the list, captured after the delay in show; 0 until the first
     * measurement.
     */
    private int defaultListItemHeight = 0;

    public ServicesTypesView(final ActivityMap mainActivity)
    {
        this.mainActivity = mainActivity;


        serviceTypesRootLayout = mainActivity.findViewById(R.id.serviceTypesRootLayout);
        serviceDiscountWrapper = mainActivity.findViewById(R.id.serviceDiscountWrapper);
        tvDiscountApplied = mainActivity.findViewById(R.id.tvDiscountApplied);
        tvServicePaymentSelected = mainActivity.findViewById(R.id.servicePaymentSelected);
        tvServicePaymentDescription = mainActivity.findViewById(R.id.servicePaymentDescription);
        btnServiceRegister = mainActivity.findViewById(R.id.btnServiceRegister);
        serviceTypesLayout = mainActivity.findViewById(R.id.serviceTypesLayout);
        destinationLocationRootView = mainActivity.findViewById(R.id.mapPickupLocationRootLayout);
        tvDestinationLocation = mainActivity.findViewById(R.id.destinationLocationStreet);
        btnServicePaymentMethods = mainActivity.findViewById(R.id.layoutServicePaymentMethods);
        btnServiceDescription = mainActivity.findViewById(R.id.layoutServiceDescription);
        layoutScrollWrapper = mainActivity.findViewById(R.id.layoutScrollWrapper);
        listScrollView = mainActivity.findViewById(R.id.serviceTypeScrollView);
        serviceTypeNoteView = new ServiceTypeNoteView(mainActivity);
        serviceDetailsView = new ServiceDetailsView(this);
        confirmOrderView = new ConfirmOrderView(this);
        serviceDetailsPricing = new ServiceDetailsPricing(this);

        btnServiceDescription.setOnClickListener(v -> {serviceDetailsView.show(mainActivity.serviceHolder.details);});
        // INVISIBLE rather than GONE keeps the banner's layout space. getHeight adds the banner
        // offset only when it is VISIBLE.
        serviceDiscountWrapper.setVisibility(View.INVISIBLE);

        layoutScrollWrapper.setOnTouchListener(new OnSwipeTouchListener(mainActivity)
        {
            public void onSwipeTop()
            {
                // Swipe up expands the list to the total row height. Example: three 120 px rows
                // collapsed at 120 animate from 120 to 360, and swipe down returns them to 120.
                // The swipe is ignored while the details view is open or when the rows are shorter
                // than the collapsed height.
                if (!serviceDetailsView.isVisible() && getServicesTypesTotalViewHeight() >= defaultListItemHeight)
                {
                    new ResizeAnimation().resizeHeight(listScrollView, listScrollView.getMeasuredHeight(), getServicesTypesTotalViewHeight(), () ->
                    {
                        // These run in the completion callback because both read the list's
                        // height, which is final only when the animation ends.
                        mainActivity.mapWrapper.setPaddingForServiceCalc();
                        serviceTypeNoteView.setHeight();
                    });
                }
            }
            public void onSwipeBottom()
            {
                if (!serviceDetailsView.isVisible() && getServicesTypesTotalViewHeight() >= defaultListItemHeight)
                {
                    new ResizeAnimation().resizeHeight(listScrollView, listScrollView.getMeasuredHeight(), defaultListItemHeight, () ->
                    {
                        mainActivity.mapWrapper.setPaddingForServiceCalc();
                        serviceTypeNoteView.setHeight();
                    });
                }
            }
        });
        btnServicePaymentMethods.setOnClickListener(v ->
        {
            // Passes the current payment method, card and partner ids to the payment screen; its
            // result arrives back at the activity under the payment request code.
            mainActivity.startActivityForResult(
                    new Intent(mainActivity, ActivityPaymentMethods.class)
                            .putExtra(ActivityPaymentMethods.EXTRA_PAYMENT_METHOD, mainActivity.serviceHolder.payment_method)
                            .putExtra(ActivityPaymentMethods.EXTRA_CARDS_ID, mainActivity.serviceHolder.cards_id)
                            .putExtra(ActivityPaymentMethods.EXTRA_PARTNERS_ID, mainActivity.serviceHolder.partners_id)
                        , mainActivity.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_PAYMENT_METHODS));
        });
        confirmOrderView.setOnLocationClickListener(view ->
        {
            // This builds a new holder whose only destination is the pickup address (ACTION_PICKUP).
            // The destination click below passes the full current holder (ACTION_DESTINATIONS). Both use the
            // same request code.
            ServiceHolder serviceHolder = new ServiceHolder(mainActivity);
            serviceHolder.destinations.add(mainActivity.serviceHolder.getPickupAddressObject());
            mainActivity.startActivityForResult(
                    new Intent(mainActivity, ActivityDestination.class)
                            .putExtra(ActivityDestination.EXTRA_ACTION, ActivityDestination.ACTION_PICKUP)
                            .putExtra(ActivityDestination.EXTRA_COUNTRIES_GROUPS_ID, mainActivity.serviceHolder.countries_groups_id)
                            .putExtra(ActivityDestination.EXTRA_SERVICE_HOLDER, serviceHolder)
                    , mainActivity.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_DESTINATION));
        });
        destinationLocationRootView.setOnClickListener(view ->
        {
            mainActivity.startActivityForResult(
                    new Intent(mainActivity, ActivityDestination.class)
                            .putExtra(ActivityDestination.EXTRA_ACTION, ActivityDestination.ACTION_DESTINATIONS)
                            .putExtra(ActivityDestination.EXTRA_COUNTRIES_GROUPS_ID, mainActivity.serviceHolder.countries_groups_id)
                            .putExtra(ActivityDestination.EXTRA_SERVICE_HOLDER, mainActivity.serviceHolder)
                    , mainActivity.getResources().getInteger(R.integer.ACTIVITY_REQUEST_CODE_DESTINATION));
        });
        confirmOrderView.setOnConfirmClickListener((view) ->
        {
            // Disabled while the request runs so repeated taps cannot register twice. It is
            // re-enabled in the completion callback whatever the outcome.
            confirmOrderView.setButtonEnabled(false);
            new BackGroundWorkerDialog(() -> {
                // Runs off the UI thread; the response is kept in a field so the completion
                // callback can read it.
                registerServiceResponse = mainActivity.globalApplicationClass.api.registerService(mainActivity.globalApplicationClass.userResponse.user.id, mainActivity.serviceHolder);
            },
            () ->
            {
                confirmOrderView.setButtonEnabled(true);
                // On an error response nothing else happens beyond re-enabling the button.
                if (!ResponseValidation.isError(mainActivity, registerServiceResponse.response))
                {
                    // A non-order service is tracked right away: its id becomes the activity's
                    // serviceStatus and the user's last service, and the queue status view
                    // replaces the confirm view.
                    if (!mainActivity.serviceHolder.is_order)
                    {
                        mainActivity.serviceStatus = new ServiceStatus(registerServiceResponse.countries_groups_id, registerServiceResponse.id);
                        mainActivity.globalApplicationClass.userResponse.setLastService(registerServiceResponse.countries_groups_id, registerServiceResponse.id);

                        confirmOrderView.close();
                        mainActivity.serviceStatusInQueue.show("");
                        serviceTypeNoteView.close();
                        if (mainActivity.globalApplicationClass.gpsPosition != null && mainActivity.globalApplicationClass.gpsPosition.getLastLocation() != null)
                        {
                            mainActivity.mapWrapper.animateCamera(mainActivity.globalApplicationClass.gpsPosition.getLastLocation());
                        }
                    }
                    else
                    {
                        // For an order, the reset waits for the dialog callback. It clears
                        // serviceStatus and the is_order flag, hides the note and confirm views,
                        // recenters on the last GPS fix if there is one, and shows the
                        // current-location view again.
                        new DialogOK().ShowDialog(mainActivity, mainActivity.getString(R.string.dialog_order_confirm_title), mainActivity.getString(R.string.dialog_order_confirm_message), () -> {
                            mainActivity.serviceStatus = null;
                            mainActivity.serviceHolder.is_order = false;
                            serviceTypeNoteView.close();

                            confirmOrderView.close();
                            if (mainActivity.globalApplicationClass.gpsPosition != null && mainActivity.globalApplicationClass.gpsPosition.getLastLocation() != null)
                            {
                                mainActivity.mapWrapper.animateCamera(mainActivity.globalApplicationClass.gpsPosition.getLastLocation());
                            }
                            mainActivity.currentLocationView.setVisible(true);
                        }, false);
                    }
                }
            }, mainActivity);
        });
        btnServiceRegister.setOnClickListener(v ->
        {
            // The confirm view gets the pickup location before it is shown, and this panel closes
            // behind it.
            confirmOrderView.setPickupLocation(mainActivity.serviceHolder.getPickupLocation());
            confirmOrderView.show();
            close();
        });
        // The panel starts hidden. defaultListItemHeight is still 0 here, so close leaves the
        // list's layout params unchanged.
        close();
    }

    public RouteSpecification getRouteSpecification()
    {
        // Returns the route specification from the activity's last price calculation, or null when
        // the activity, the price response or its route specification is missing.
        if (mainActivity != null && mainActivity.calculatePriceResponse != null && mainActivity.calculatePriceResponse.routeSpecification != null)
        {
            return  mainActivity.calculatePriceResponse.routeSpecification;
        }
        return null;
    }
    public ActivityMap getActivity()
    {
        return mainActivity;
    }
    public ServiceHolder getServiceHolder()
    {
        return mainActivity.serviceHolder;
    }
    public void setServiceTypeListVisible(int visible)
    {
        if (serviceTypesLayout != null)
        {
            serviceTypesLayout.setVisibility(visible);
        }
    }
    public <T extends View> T findViewById(int id)
    {
        return mainActivity.findViewById(id);
    }
    public Context getContext()
    {
        return mainActivity;
    }
    public int getPickupLocationLayoutBottom()
    {
        // Bottom edge of the location bar in its parent's coordinates, top plus height; 0 when the
        // view is missing.
        return (destinationLocationRootView != null) ?  destinationLocationRootView.getTop() + destinationLocationRootView.getHeight():  0;
    }
    public void setDetails(String details)
    {
        mainActivity.serviceHolder.details = details;
    }
    public int getHeight()
    {
        // Measured height of the scroll wrapper, with the banner's extra height added when the
        // banner is visible. Example: a 400 px wrapper at top 80 with the banner at top 20 gives
        // 400 + (80 - 20 + 24) = 484. A result of 0 (not yet measured) is returned unchanged.
        int result = (layoutScrollWrapper == null) ? 0 : layoutScrollWrapper.getMeasuredHeight();
        if (result != 0 && serviceDiscountWrapper.getVisibility() == View.VISIBLE)
            result = result + (layoutScrollWrapper.getTop() - serviceDiscountWrapper.getTop() + 24);
        return result;
    }
    public boolean isVisible()
    {
        return serviceTypesRootLayout.getVisibility() == View.VISIBLE;
    }
    public void showVoucherEnabled(ServiceType serviceType)
    {
        // The banner shows when the type has a discount or a voucher is applied. Voucher text
        // takes precedence over the type's discount text.
        serviceDiscountWrapper.setVisibility((serviceType != null && serviceType.isDiscountApplied()) || mainActivity.serviceHolder.voucher_applied  ? View.VISIBLE : View.INVISIBLE );
        if (mainActivity.serviceHolder.voucher_applied)
        {
            // The "[voucher]" placeholder in the string resource is replaced with the bold voucher
            // code, and Html.fromHtml renders the bold tags.
            tvDiscountApplied.setText(Html.fromHtml(mainActivity.getString(R.string.voucher_applied_title).replace("[voucher]", "<b>" + mainActivity.serviceHolder.voucher + "</b>")));
        }
        else
        {
            // The discount amount is compared as a string. For any value other than "0", the
            // "[discount]" and "[currency]" placeholders are filled in bold.
            if (serviceType != null && !serviceType.getDiscountAmount().equals("0"))
            {
                tvDiscountApplied.setText(Html.fromHtml(mainActivity.getString(R.string.discount_applied_title)
                        .replace("[discount]", "<b>" + serviceType.getDiscountAmount() + "</b>")
                        .replace("[currency]", "<b>" + serviceType.currency + "</b>" )));
            }
        }
    }
    public void close()
    {
        // Restores the collapsed height, so a list left expanded by a swipe reopens collapsed.
        if (defaultListItemHeight != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultListItemHeight);
            listScrollView.setLayoutParams(layoutParams);
        }
        serviceTypesRootLayout.setVisibility(View.GONE);
        destinationLocationRootView.setVisibility(View.GONE);
        serviceTypeNoteView.close();
    }
    public void setDestination()
    {
        tvDestinationLocation.setText(mainActivity.serviceHolder.getDestinationLocation());
    }
    public void setPaymentMethod()
    {
        tvServicePaymentSelected.setText(ServiceHolder.PaymentMethodToShortString(mainActivity, mainActivity.serviceHolder.payment_method));
        ImageView imgPayment = mainActivity.findViewById(R.id.servicePaymentSelectedImage);
        imgPayment.setImageDrawable(AppCompatResources.getDrawable(mainActivity, ServiceHolder.PaymentMethodToImage(mainActivity.serviceHolder.payment_method)));
    }
    public void show(List<ServiceType> serviceTypes, List<LatLng> locations)
    {
        // Null arguments keep the previously stored lists.
        if (serviceTypes != null) serviceTypesList = serviceTypes;
        if (locations != null) locationsList = locations;

        if (confirmOrderView.isVisible())  confirmOrderView.close();
        if (serviceDetailsView.isVisible()) serviceDetailsView.close();
        setPaymentMethod();
        // An empty details string means no order details were entered, and the label changes to
        // match.
        if (mainActivity.serviceHolder.details.equals(""))
        {
            tvServicePaymentDescription.setText(R.string.order_details);
        }
        else
        {
            tvServicePaymentDescription.setText(R.string.order_details_entered);
        }
        mainActivity.findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);
        serviceTypesRootLayout.setVisibility(View.VISIBLE);
        destinationLocationRootView.setVisibility(View.VISIBLE);
        tvDestinationLocation.setText(mainActivity.serviceHolder.getDestinationLocation());
        // Passing null shows the banner only when a voucher is applied; picking a type through its
        // info button updates it later.
        showVoucherEnabled(null);

        // Rows are rebuilt from scratch on every show, so earlier components and their listeners
        // are dropped.
        serviceTypesLayout.removeAllViews();

        List<ServiceTypeComponent> serviceTypeComponents = new ArrayList<>();
        for (ServiceType serviceType : serviceTypesList)
        {
            ServiceTypeComponent serviceTypeComponent = new ServiceTypeComponent(mainActivity, serviceType);
            serviceTypesLayout.addView(serviceTypeComponent.getView());
            serviceTypeComponent.setSelected(serviceTypesList.indexOf(serviceType) == 0);
            serviceTypeComponents.add(serviceTypeComponent);
        }
        // Listeners are attached only after every component exists, because each click handler
        // walks the full component list.
        for (int i = 0; i <= serviceTypeComponents.size() - 1; i++)
        {
            final int curI = i;
            serviceTypeComponents.get(i).setOnClickListener( view ->
            {
                // Acts as a toggle. A row with a non-empty note opens the note when it is hidden.
                // Any click while the note is showing, or a click on a row without a note, closes
                // it.
                if (!serviceTypeNoteView.isVisible() && !serviceTypeComponents.get(curI).serviceType.service_notes.equals(""))
                {
                    serviceTypeNoteView.show(serviceTypeComponents.get(curI).serviceType.service_notes);
                }
                else
                {
                    serviceTypeNoteView.close();
                }
                for (int x = 0; x <= serviceTypeComponents.size() - 1; x++)
                {
                    // The clicked row is matched by the index given to setOnClickListener, here
                    // equal to its list position i.
                    serviceTypeComponents.get(x).setSelected(serviceTypeComponents.get(x).getIndex() == serviceTypeComponents.get(curI).getIndex());
                    setServiceData(serviceTypeComponents.get(curI));
                }
            }, i);
            serviceTypeComponents.get(i).setOnInfoClickListener(view ->
            {
                // The info button opens the pricing details for that type, updates the banner for
                // it, then hides this panel.
                serviceDetailsPricing.show(serviceTypeComponents.get(curI).serviceType);
                showVoucherEnabled (serviceTypeComponents.get(curI).serviceType);
                close();
            });
        }
        // The first row is selected and its data copied, so serviceHolder holds a valid type even
        // if the user never taps a row.
        if (serviceTypeComponents.size() != 0)
        {
            serviceTypeComponents.get(0).setSelected(true);
            setServiceData(serviceTypeComponents.get(0));
        }
        // Delayed by MAP_PADDING_DELAY_MS so the new rows are laid out before the collapsed height
        // is read. The map is then padded and fitted to the stored locations.
        new Handler().postDelayed(() ->
        {
            defaultListItemHeight = listScrollView.getMeasuredHeight();
            mainActivity.mapWrapper.setPaddingForServiceCalc();
            mainActivity.mapWrapper.boundMarkers(locationsList);
        }, MapWrapper.MAP_PADDING_DELAY_MS);
    }
    /**
     * Sum of the current row heights, which is the list's fully expanded height; 0 when there are
     * no rows.
     */
    private int getServicesTypesTotalViewHeight()
    {
        int result = 0;
        for (int i = 0; i <= serviceTypesLayout.getChildCount() - 1; i++)
        {
            result =  result + serviceTypesLayout.getChildAt(i).getHeight();
        }
        return result;
    }
    /**
     * Each selection resets passenger_count to the type's minimum. Nothing changes when the
     * activity has no serviceHolder.
     */
    private void setServiceData(ServiceTypeComponent item)
    {
        if (mainActivity.serviceHolder != null)
        {
            mainActivity.serviceHolder.price = item.serviceType.price;
            mainActivity.serviceHolder.serviceType = item.serviceType;
            mainActivity.serviceHolder.passenger_count = item.serviceType.passenger_count_min;
        }
    }
    public void setPaddingForOrderConfirmation()
    {
        if (mainActivity != null)
        {
            if (mainActivity.mapWrapper != null) mainActivity.mapWrapper.setPaddingForOrderConfirmation();
        }
    }
    /**
     * Refits the camera to the map wrapper's current points; nothing happens when mapWrapper is
     * null.
     */
    public void boundMarkers()
    {
        if (mainActivity.mapWrapper != null)
        {
            mainActivity.mapWrapper.boundMarkers(mainActivity.mapWrapper.getPoints());
        }
    }
}
