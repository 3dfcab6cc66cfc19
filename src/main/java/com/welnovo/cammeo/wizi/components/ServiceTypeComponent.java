/*
 * Builds one selectable row for a ServiceType inside ActivityMap: the constructor inflates
 * layout_service_type, initViews finds its child views and setValues fills them. The caller adds
 * the root from getView, wires clicks with the two listener setters and drives selection through
 * setSelected. On selecting, setSelected fades the row's TransitionDrawable background, makes this
 * service type the current one in activityMap.serviceHolder and refreshes the voucher state in
 * activityMap.servicesTypesView.
 */
package com.welnovo.cammeo.wizi.components;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.welnovo.cammeo.wizi.ActivityMap;
import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.R;
import com.welnovo.cammeo.wizi.api.objects.ServiceType;

public class ServiceTypeComponent {
    public ServiceType serviceType;
    private boolean isSelected = false;
    private int index = 0;
    private ImageView imgServiceTypeInfo;
    private RelativeLayout serviceTypeRootLayout;
    private ImageView serviceTypeIcon;
    private TextView tvServiceTypeName;
    private TextView tvServiceTypeETA;
    private TextView tvServiceTypeIncreaseDemand;
    private TextView tvServiceTypePrice;
    private TextView tvServiceTypeAltPrice;
    private final ActivityMap activityMap;
    private final View view;

    /**
     * Inflated with a null parent, so the root's layout params only apply once the caller adds the
     * view to a container; setValues runs from here, so the row is filled as soon as it exists.
     */
    public ServiceTypeComponent(ActivityMap activityMap_, ServiceType serviceType_) {

        serviceType = serviceType_;
        activityMap = activityMap_;
        LayoutInflater inflater = (LayoutInflater) activityMap.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_service_type, null);

        initViews();

    }

    public View getView() {
        return view;
    }

    private void initViews() {

        serviceTypeRootLayout = view.findViewById(R.id.serviceTypeRootLayout);
        serviceTypeIcon = view.findViewById(R.id.serviceTypeIcon);
        imgServiceTypeInfo = view.findViewById(R.id.imgServiceTypeInfo);
        tvServiceTypeName = view.findViewById(R.id.tvServiceTypeName);
        tvServiceTypeETA = view.findViewById(R.id.tvServiceTypeETA);
        tvServiceTypeIncreaseDemand = view.findViewById(R.id.tvServiceTypeIncreaseDemand);
        tvServiceTypePrice = view.findViewById(R.id.tvServiceTypePrice);
        tvServiceTypeAltPrice = view.findViewById(R.id.tvServiceTypeAltPrice);
        setValues();

    }

    /**
     * The index is stored for getIndex even when the root view is missing and no listener gets
     * attached.
     */
    public void setOnClickListener(View.OnClickListener listener, int index) {
        this.index = index;
        if (serviceTypeRootLayout != null)
            serviceTypeRootLayout.setOnClickListener(listener);
    }

    public void setOnInfoClickListener(View.OnClickListener listener) {
        if (imgServiceTypeInfo != null)
            imgServiceTypeInfo.setOnClickListener(listener);
    }

    public void setSelected(boolean selected) {

        // Acts only on a real change, so repeated calls with the same value neither restart nor
        // reverse the 150 ms background fade; the background must be a TransitionDrawable or the
        // cast throws ClassCastException.
        if (this.isSelected != selected) {
            if (selected) {
                //FOR SERVICE HOLDER USING IN THIS VIEW
                activityMap.serviceHolder.serviceType = serviceType;
                // Deselecting leaves the holder and voucher state alone, so the next row selected
                // overwrites them.
                activityMap.servicesTypesView.showVoucherEnabled(serviceType);

                TransitionDrawable transition = (TransitionDrawable) serviceTypeRootLayout.getBackground();
                transition.startTransition(150);
            } else {
                TransitionDrawable transition = (TransitionDrawable) serviceTypeRootLayout.getBackground();
                transition.reverseTransition(150);
            }
            this.isSelected = selected;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Logs and returns when serviceType is null, leaving the inflated defaults in place; otherwise
     * each view is set from the current fields, so calling it again after the ServiceType changes
     * refreshes the row.
     */
    public void setValues() {
        if (serviceType == null) {
            Debugging.LogError("Service type is NULL", Debugging.TAG);
            return;
        }

        if (serviceType.image != null) {
            serviceTypeIcon.setImageBitmap(serviceType.image);
        } else {
            serviceTypeIcon.setImageDrawable(ActivityCompat.getDrawable(serviceTypeIcon.getContext(), R.drawable.default_car_image));
        }

        tvServiceTypeName.setText(serviceType.name);

        // A zero or negative eta hides the text with INVISIBLE, keeping its space so the row does
        // not shift; for eta 7 the [eta] placeholder in arriving_in_minutes becomes 7.
        if (serviceType.eta <= 0)
            tvServiceTypeETA.setVisibility(View.INVISIBLE);
        else {
            tvServiceTypeETA.setVisibility(View.VISIBLE);
            tvServiceTypeETA.setText(activityMap.getString(R.string.arriving_in_minutes).replace("[eta]", String.valueOf(serviceType.eta)));
        }

        tvServiceTypeIncreaseDemand.setVisibility(serviceType.increased_demand ? View.VISIBLE : View.INVISIBLE);
        tvServiceTypePrice.setText(serviceType.getServicePriceWithDiscountRange());

        imgServiceTypeInfo.setVisibility(serviceType.pricing_details_available ? View.VISIBLE : View.GONE);
        //ONLY IF ALT CURRENCY IS ALLOWED
        if (serviceType.alternativeCurrency == null)
            tvServiceTypeAltPrice.setVisibility(View.GONE);
        else {
            tvServiceTypeAltPrice.setText(serviceType.alternativeCurrency.getServicePriceWithDiscountRange());
        }
        // Disabling the root blocks row clicks, and the 0.4 alpha greys out the visible parts; the
        // info icon is disabled separately because it has its own listener.
        serviceTypeRootLayout.setEnabled(serviceType.enabled);
        if (!serviceType.enabled) {
            tvServiceTypeName.setAlpha(0.4f);
            serviceTypeIcon.setAlpha(0.4f);
            tvServiceTypeETA.setAlpha(0.4f);
            tvServiceTypePrice.setAlpha(0.4f);
            imgServiceTypeInfo.setAlpha(0.4f);
            tvServiceTypeIncreaseDemand.setAlpha(0.4f);
            imgServiceTypeInfo.setEnabled(false);
        }
    }

}
