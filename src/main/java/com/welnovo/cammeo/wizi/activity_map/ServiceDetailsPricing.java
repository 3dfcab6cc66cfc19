/*
 * Shows one ServiceType's prices in a details panel that lives inside a ServicesTypesView. The
 * constructor looks up every view once and starts with the panel hidden. show fills the icon,
 * name, trip and waiting prices, discount, minimum, start, per-km and per-minute prices and the
 * high-demand label, then reveals the panel; close hides it. A downward swipe on the panel closes
 * it and then calls the owner's show with two nulls.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.ServiceType;
import com.welnovo.cammeo.wizi.interfaces.OnSwipeTouchListener;

public class ServiceDetailsPricing {

    /**
     * The owning view; every lookup goes through its findViewById, so each of these ids must exist
     * inside its layout.
     */
    private final ServicesTypesView servicesTypesView;
    private final LinearLayout layoutServiceDetails;
    private final ImageView imgServiceDetailsIcon;
    private final TextView tvServiceName;
    private final TextView tvHighDemandLabel;
    private final TextView tvServiceDetailsTrip;
    private final TextView tvServiceDetailsWaiting;
    private final TextView tvServiceDetailsDiscount;
    private final TextView pricingMinPrice;
    private final TextView pricingStart;
    private final TextView pricingPerKm;
    private final TextView pricingPerMinute;

    public ServiceDetailsPricing(ServicesTypesView servicesTypesView) {
        this.servicesTypesView = servicesTypesView;

        layoutServiceDetails = servicesTypesView.findViewById(R.id.layoutServiceDetails);
        imgServiceDetailsIcon = servicesTypesView.findViewById(R.id.imgServiceDetailsIcon);
        tvServiceName = servicesTypesView.findViewById(R.id.tvServiceDetailsServiceName);
        tvHighDemandLabel = servicesTypesView.findViewById(R.id.serviceDetailsHighDemandLabel);
        tvServiceDetailsTrip = servicesTypesView.findViewById(R.id.tvServiceDetailsTrip);
        tvServiceDetailsWaiting = servicesTypesView.findViewById(R.id.tvServiceDetailsWaiting);
        tvServiceDetailsDiscount = servicesTypesView.findViewById(R.id.tvServiceDetailsDiscount);

        pricingMinPrice = servicesTypesView.findViewById(R.id.tvServiceDetailsPriceMinPrice);
        pricingStart = servicesTypesView.findViewById(R.id.tvServiceDetailsPriceStart);
        pricingPerKm = servicesTypesView.findViewById(R.id.tvServiceDetailsPricePerKm);
        pricingPerMinute = servicesTypesView.findViewById(R.id.tvServiceDetailsPricePerMinute);

        // Hidden until show is first called, so isVisible returns false right after construction.
        layoutServiceDetails.setVisibility(View.GONE);

        // The order matters: close runs first, so the panel is already GONE when
        // servicesTypesView.show(null, null) runs.
        layoutServiceDetails.setOnTouchListener(new OnSwipeTouchListener(servicesTypesView.getContext()) {
            public void onSwipeBottom() {
                super.onSwipeBottom();
                close();
                servicesTypesView.show(null, null);
            }
        });
    }

    /**
     * serviceType and its serviceSpecification are dereferenced without checks, so neither may be
     * null. Each price text is the RoundNumber result, a space and the currency; for example,
     * price_start 2.5 with currency "EUR" becomes RoundNumber(2.5) followed by " EUR".
     */
    public void show(ServiceType serviceType) {

        // When no bitmap has been loaded for the service, the bundled default car drawable is
        // shown instead.
        if (serviceType.image != null) {
            imgServiceDetailsIcon.setImageBitmap(serviceType.image);
        } else {
            imgServiceDetailsIcon.setImageDrawable(ActivityCompat.getDrawable(servicesTypesView.getContext(), R.drawable.default_car_image));
        }

        tvServiceName.setText(serviceType.name);
        tvServiceDetailsTrip.setText(GlobalApplicationClass.RoundNumber(serviceType.serviceSpecification.price_trip) + " " + serviceType.currency);
        // The discount row is looked up by id on every call rather than cached, and it is visible
        // only when isDiscountApplied returns true.
        tvServiceDetailsWaiting.setText(GlobalApplicationClass.RoundNumber(serviceType.serviceSpecification.price_duration) + " " + serviceType.currency);        servicesTypesView.findViewById(R.id.serviceDetailsPricingDiscountRow).setVisibility(serviceType.isDiscountApplied() ? View.VISIBLE : View.GONE);

        // The discount amount is written only when the row is shown, and it skips RoundNumber.
        // Without a discount the text keeps its old value, but the row stays hidden.
        if(serviceType.isDiscountApplied())
            tvServiceDetailsDiscount.setText(serviceType.getDiscountAmount() + " " + serviceType.currency);

        pricingMinPrice.setText(GlobalApplicationClass.RoundNumber(serviceType.price_min) + " " + serviceType.currency);
        pricingStart.setText(GlobalApplicationClass.RoundNumber(serviceType.price_start) + " " + serviceType.currency);
        pricingPerKm.setText(GlobalApplicationClass.RoundNumber(serviceType.price_per_km) + " " + serviceType.currency);
        pricingPerMinute.setText(GlobalApplicationClass.RoundNumber(serviceType.price_per_minute) + " " + serviceType.currency);

        TableRow pricingPerMinuteRow = servicesTypesView.findViewById(R.id.serviceDetailsPricePerMinuteRow);
        // Only an exact 0 hides the per-minute row; any other value, including a negative one,
        // shows it.
        pricingPerMinuteRow.setVisibility(serviceType.price_per_minute != 0 ? View.VISIBLE : View.GONE);

        tvHighDemandLabel.setVisibility(serviceType.increased_demand ? View.VISIBLE : View.GONE);

        // The panel is revealed only after every field is filled, so stale values are never
        // visible.
        layoutServiceDetails.setVisibility(View.VISIBLE);

    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE return false.
     */
    public boolean isVisible(){
        return layoutServiceDetails.getVisibility() == View.VISIBLE;
    }

    public void close() {
        layoutServiceDetails.setVisibility(View.GONE);
    }
}
