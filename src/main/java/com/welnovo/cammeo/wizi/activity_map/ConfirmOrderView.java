/*
 * Drives the order-confirmation panel inside the ServicesTypesView layout. It looks up its views
 * from that view, fills them from the current service holder and route, and lets the user step the
 * passenger count between the service type's minimum and maximum. The panel starts hidden; show
 * fills and reveals it, then after a delay asks ServicesTypesView to pad the map and fit its
 * markers, and close hides it again. The confirm button and location-edit icon get their handlers
 * from the caller through the setters. Order data is read through
 * servicesTypesView.getServiceHolder() at call time.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;

public class ConfirmOrderView {

    private final ServicesTypesView servicesTypesView;
    private final LinearLayout mapConfirmOrderLayout;
    private final Button btnConfirmOrder;
    private final TextView tvConfirmOrderPickup;
    private final ImageView imgEditLocation;
    private final LinearLayout confirmOrderPriceDistanceLayout;
    private final TextView tvConfirmOrderPrice;
    private final TextView tvConfirmOrderDistance;
    private final TextView tvConfirmOrderArrivalTime;
    private ImageView imgCountNegative, imgCountAdd;
    private TextView tvPassengerCount;

    public ConfirmOrderView(ServicesTypesView servicesTypesView){

        this.servicesTypesView = servicesTypesView;
        this.mapConfirmOrderLayout = servicesTypesView.findViewById(R.id.mapConfirmOrderLayout);
        this.btnConfirmOrder = servicesTypesView.findViewById(R.id.btnConfirmOrder);
        this.tvConfirmOrderPickup = servicesTypesView.findViewById(R.id.tvConfirmPickupLocation);
        this.imgEditLocation = servicesTypesView.findViewById(R.id.pickupLocationEdit);
        this.confirmOrderPriceDistanceLayout = servicesTypesView.findViewById(R.id.confirmOrderPriceDistanceLayout);
        this.tvConfirmOrderPrice = servicesTypesView.findViewById(R.id.tvConfirmOrderPrice);
        this.tvConfirmOrderDistance = servicesTypesView.findViewById(R.id.tvConfirmOrderDistance);
        this.tvConfirmOrderArrivalTime = servicesTypesView.findViewById(R.id.tvConfirmOrderArrivalTime);
        this.imgCountNegative = servicesTypesView.findViewById(R.id.imgPassengerCountMinus);
        this.imgCountAdd = servicesTypesView.findViewById(R.id.imgPassengerCountAdd);
        this.tvPassengerCount = servicesTypesView.findViewById(R.id.tvPassengerCount);

        // Minus lowers passenger_count on the shared service holder only while it is above
        // passenger_count_min, hides itself once the minimum is reached and re-shows plus. Example
        // with min 1, max 4, count 2: one tap gives 1 and hides minus.
        this.imgCountNegative.setOnClickListener(view -> {
            if(servicesTypesView.getServiceHolder() == null){ return; }
            if(this.imgCountAdd.getVisibility() == View.INVISIBLE){
                this.imgCountAdd.setVisibility(View.VISIBLE);
            }
            if(servicesTypesView.getServiceHolder().passenger_count > servicesTypesView.getServiceHolder().serviceType.passenger_count_min){
                servicesTypesView.getServiceHolder().passenger_count--;
                this.tvPassengerCount.setText(String.valueOf(servicesTypesView.getServiceHolder().passenger_count));
            }
            if(servicesTypesView.getServiceHolder().passenger_count == servicesTypesView.getServiceHolder().serviceType.passenger_count_min){
                this.imgCountNegative.setVisibility(View.INVISIBLE);
            }
        });

        // Mirror of minus against passenger_count_max: with max 4 and count 3, one tap gives 4 and
        // hides plus, while minus becomes visible again.
        this.imgCountAdd.setOnClickListener(view -> {
            if(servicesTypesView.getServiceHolder() == null){ return; }
            if(this.imgCountNegative.getVisibility() == View.INVISIBLE){
                this.imgCountNegative.setVisibility(View.VISIBLE);
            }
            if(servicesTypesView.getServiceHolder().passenger_count < servicesTypesView.getServiceHolder().serviceType.passenger_count_max){
                servicesTypesView.getServiceHolder().passenger_count++;
                this.tvPassengerCount.setText(String.valueOf(servicesTypesView.getServiceHolder().passenger_count));
            }
            if(servicesTypesView.getServiceHolder().passenger_count == servicesTypesView.getServiceHolder().serviceType.passenger_count_max){
                this.imgCountAdd.setVisibility(View.INVISIBLE);
            }
        });
        // The panel starts hidden; show must be called to display it.
        close();
    }

    public int getHeight(){
        // Adds 12 px to the layout's height; before the panel has been laid out its height is 0
        // and this returns 12.
        return mapConfirmOrderLayout.getHeight() + 12;
    }

    public void setButtonEnabled(boolean enabled){
        if(this.btnConfirmOrder != null) {
            this.btnConfirmOrder.setEnabled(enabled);
        }
    }

    public void setOnConfirmClickListener(View.OnClickListener listener){
        if(this.btnConfirmOrder != null) {
            this.btnConfirmOrder.setOnClickListener(listener);
        }
    }

    public boolean isVisible(){
        return mapConfirmOrderLayout != null && mapConfirmOrderLayout.getVisibility() == View.VISIBLE;
    }

    public void setOnLocationClickListener(View.OnClickListener listener){
        if(this.imgEditLocation != null){
            this.imgEditLocation.setOnClickListener(listener);
        }
    }

    public void setPickupLocation(String pickupLocation){
        this.tvConfirmOrderPickup.setText(pickupLocation);
    }

    public void show(){
        // No service holder means nothing to show. With a holder but no service type, the activity
        // is asked to calculate the price instead and the panel stays hidden.
        if(servicesTypesView.getServiceHolder() == null){ return; }
        if(servicesTypesView.getServiceHolder().serviceType == null){
            servicesTypesView.getActivity().calculatePrice();
            return;
        }
        mapConfirmOrderLayout.setVisibility(View.VISIBLE);

        // Price and distance
        confirmOrderPriceDistanceLayout.setVisibility((servicesTypesView.getServiceHolder().serviceType.price == 0.00) ? View.GONE : View.VISIBLE);
        // The price-and-distance row set just above is hidden when the price is exactly 0.00; the
        // price text is still set either way, from the service type's discount-range string.
        tvConfirmOrderPrice.setText(servicesTypesView.getServiceHolder().serviceType.getServicePriceWithDiscountRange());

        // Information
        tvPassengerCount.setText(String.valueOf(servicesTypesView.getServiceHolder().passenger_count));
        // Minus starts hidden when the current count already equals the minimum, plus when it
        // equals the maximum; otherwise each shows again.
        this.imgCountNegative.setVisibility(servicesTypesView.getServiceHolder().passenger_count == servicesTypesView.getServiceHolder().serviceType.passenger_count_min ? View.INVISIBLE : View.VISIBLE);
        this.imgCountAdd.setVisibility(servicesTypesView.getServiceHolder().passenger_count == servicesTypesView.getServiceHolder().serviceType.passenger_count_max ? View.INVISIBLE : View.VISIBLE);
        // Without a route specification the distance text is hidden rather than left showing an
        // earlier value.
        if(servicesTypesView.getRouteSpecification() != null) {
            tvConfirmOrderDistance.setText(servicesTypesView.getRouteSpecification().getDistanceInKm());
            tvConfirmOrderDistance.setVisibility(View.VISIBLE);
        } else {
            tvConfirmOrderDistance.setVisibility(View.GONE);
        }
        // Arrival time and the reservation button label apply only when the holder is an order
        // (is_order); otherwise the plain confirm label is used.
        tvConfirmOrderArrivalTime.setVisibility((servicesTypesView.getServiceHolder().is_order) ? View.VISIBLE : View.GONE);
        tvConfirmOrderArrivalTime.setText(servicesTypesView.getServiceHolder().order_time_arrival);

        if(!servicesTypesView.getServiceHolder().is_order){
            this.btnConfirmOrder.setText(R.string.btn_confirm);
        } else {
            this.btnConfirmOrder.setText(R.string.btn_confirm_reservation);
        }

        // The new Handler uses the calling thread's looper, so padding and marker bounds run on
        // that thread after MAP_PADDING_DELAY_MS rather than inside this call, after the
        // visibility change above.
        new Handler().postDelayed(() -> {
            servicesTypesView.setPaddingForOrderConfirmation();
            servicesTypesView.boundMarkers();
        }, MapWrapper.MAP_PADDING_DELAY_MS);
    }

    /**
     * GONE removes the panel from layout, so isVisible returns false afterwards.
     */
    public void close(){
        mapConfirmOrderLayout.setVisibility(View.GONE);
    }

}
