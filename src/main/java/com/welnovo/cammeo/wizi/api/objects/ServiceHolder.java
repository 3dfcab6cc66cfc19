/*
 * Accumulates the state of a service being ordered. This covers the pickup address and
 * coordinates, an ordered list of destinations, options such as passengers, voucher and scheduled
 * time, and the chosen payment method and card. The constructor and clear both load the default
 * payment method and card id from the application's local storage through the held Activity.
 * Static helpers map the one-letter payment codes to an icon and to localized labels, and
 * getDestinationsJSON serializes the destination list.
 */
package com.welnovo.cammeo.wizi.api.objects;

import android.app.Activity;
import android.content.Context;

import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ServiceHolder implements Serializable {
    /**
     * One-letter payment codes compared by the helpers below. PAYMENT_METHOD_CARD and
     * PAYMENT_METHOD_ECOMMERCE share the card icon and label.
     */
    public static final String PAYMENT_METHOD_CASH = "G";
    public static final String PAYMENT_METHOD_CARD = "K";
    public static final String PAYMENT_METHOD_CORPORATE = "C";
    public static final String PAYMENT_METHOD_SALDO = "S";
    public static final String PAYMENT_METHOD_ECOMMERCE = "E";

    /**
     * Marked transient, so it is left out of serialization. clear uses it to reach the
     * application's local storage.
     */
    private final transient Activity activity;
    public ServiceType serviceType;
    public String from_address = "";
    public String from_house_no = "";
    public String from_city = "";
    public double from_lat = 0;
    public double from_lng = 0;
    /**
     * An ordered list of stops. The getters and ServiceStatus.fromHolder treat the last element as
     * the final destination.
     */
    public List<Address> destinations = new ArrayList<>();
    /**
     * Starts at 0, but clear sets it to -1.
     */
    public int countries_groups_id = 0;
    public int passenger_count = 1;
    public String details = "";
    public boolean is_order = false;
    public String order_time_arrival = "";
    public int partners_id = 0;
    public String voucher = "";
    public boolean voucher_applied = false;
    public int cards_id = 0;
    /**
     * Initial value only: the constructor immediately replaces it with the stored default.
     */
    public String payment_method = PAYMENT_METHOD_CASH;
    public double price;

    public String getDestinationLocation() {
        // With no destinations this returns an empty string. Otherwise only the last entry is
        // formatted, as "street house_no, city".
        if (this.destinations.size() == 0) {
            return  "";
        } else {
            return this.destinations.get(this.destinations.size() - 1).street + " " + this.destinations.get(this.destinations.size() - 1).house_no + ", " + this.destinations.get(this.destinations.size() - 1).city;
        }
    }

    public String getPickupLocation() {
        // Only an exactly empty house number is left out, unlike ServiceArchive, which also drops
        // blank or "0" values.
        return  (this.from_house_no.equals("")) ? this.from_address : this.from_address + " " + this.from_house_no;
    }

    public LatLng getToLocationLatLng(){
        // Returns null when there are no destinations, so callers must handle a missing point.
        if (this.destinations.size() == 0){
            return null;
        } else {
            return new LatLng(this.destinations.get(this.destinations.size() - 1).lat, this.destinations.get(this.destinations.size() - 1).lng);
        }
    }

    public static int PaymentMethodToImage(String method) {
        // Any unmatched code falls back to the cash icon. This includes lowercase letters, since
        // no case conversion is done here. A null method throws NullPointerException from the
        // String switch.
        int imageResource = R.drawable.svg_cash;

        switch (method) {
            case PAYMENT_METHOD_CASH:
                imageResource = R.drawable.svg_cash;
                break;
            case PAYMENT_METHOD_CARD:
                imageResource = R.drawable.svg_card;
                break;
            case PAYMENT_METHOD_ECOMMERCE:
                imageResource = R.drawable.svg_card;
                break;
            case PAYMENT_METHOD_CORPORATE:
                imageResource = R.drawable.svg_menu_corporate;
                break;
            case PAYMENT_METHOD_SALDO:
                imageResource = R.drawable.svg_saldo;
                break;
        }

        return imageResource;
    }

    public Address getPickupAddressObject() {
        return new Address().Create(this.from_address, this.from_house_no, this.from_city, this.from_lat, this.from_lng);
    }

    public static String PaymentMethodToString(Context context, String method) {
        // The code is uppercased first, so "k" matches PAYMENT_METHOD_CARD. An unknown code
        // returns an empty string, and null throws.
        switch (method.toUpperCase()) {
            case PAYMENT_METHOD_CASH:
                return context.getString(R.string.payment_type_cash);
            case PAYMENT_METHOD_CARD:
                return context.getString(R.string.payment_type_cards);
            case PAYMENT_METHOD_ECOMMERCE:
                return context.getString(R.string.payment_type_cards);
            case PAYMENT_METHOD_CORPORATE:
                return context.getString(R.string.payment_type_corporate);
            case PAYMENT_METHOD_SALDO:
                return context.getString(R.string.payment_type_saldo);
        }

        return "";
    }

    /**
     * Same mapping as PaymentMethodToString, except that cash uses its short label.
     */
    public static String PaymentMethodToShortString(Context context, String method) {
        switch (method.toUpperCase()) {
            case PAYMENT_METHOD_CASH:
                return context.getString(R.string.payment_type_cash_short);
            case PAYMENT_METHOD_CARD:
                return context.getString(R.string.payment_type_cards);
            case PAYMENT_METHOD_ECOMMERCE:
                return context.getString(R.string.payment_type_cards);
            case PAYMENT_METHOD_CORPORATE:
                return context.getString(R.string.payment_type_corporate);
            case PAYMENT_METHOD_SALDO:
                return context.getString(R.string.payment_type_saldo);
        }

        return "";
    }

    public ServiceHolder(Activity cActivity){
        this.activity = cActivity;
        // The Activity's application must be a GlobalApplicationClass, or the cast throws
        // ClassCastException.
        this.payment_method = ((GlobalApplicationClass) cActivity.getApplication()).localStorage.getDefaultPaymentMethod();
        this.cards_id = ((GlobalApplicationClass) cActivity.getApplication()).localStorage.getDefaultPaymentCardsId();
    }

    /**
     * clearFrom decides whether the pickup fields are wiped, and clearVoucher does the same for
     * the voucher. Every other field is always reset. Payment method and card id are reloaded from
     * local storage rather than set to fixed values.
     */
    public void clear(boolean clearFrom, boolean clearVoucher){
        if (clearFrom) {
            this.from_address = "";
            this.from_house_no = "";
            this.from_city = "";
            this.from_lat = 0;
            this.from_lng = 0;
        }

        if (clearVoucher) {
            this.voucher = "";
            this.voucher_applied = false;
        }

        this.destinations.clear();
        this.serviceType = null;
        this.countries_groups_id = -1;
        this.passenger_count = 1;
        this.details = "";
        this.is_order = false;
        this.order_time_arrival = "";
        this.partners_id = 0;
        this.price = 0;
        this.payment_method = ((GlobalApplicationClass) activity.getApplication()).localStorage.getDefaultPaymentMethod();
        this.cards_id = ((GlobalApplicationClass) this.activity.getApplication()).localStorage.getDefaultPaymentCardsId();
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
        // voucher_applied is true exactly when the code is non-empty, so setVoucher("") clears the
        // applied state. A null voucher throws.
        this.voucher_applied = !voucher.equals("");
    }

    public JSONArray getDestinationsJSON() {
        JSONArray jsonData = new JSONArray();

        // Iterates in list order, so the JSON array keeps the stop order with the final
        // destination last.
        for (Address destination: this.destinations) {
            jsonData.put(destination.getJSONObject());
        }

        return jsonData;
    }
}
