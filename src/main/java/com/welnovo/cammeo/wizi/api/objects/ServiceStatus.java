/*
 * Tracks one service's live state: addresses and coordinates, a status string, timing, payment
 * data and several capability flags. An instance is either built locally from a ServiceHolder
 * through fromHolder, with status UNKNOWN and zero ids and timers, or filled from the server by
 * ParseJSON. RateServiceData.fromServiceStatus then copies its price and payment fields. The
 * constructors set the optional flags to false and some strings to empty, so keys absent from the
 * JSON keep those values.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServiceStatus implements Serializable {
    /**
     * Status values to compare against service_status. ParseJSON stores whatever string the server
     * sends, so service_status may hold values outside this set.
     */
    public static final String SERVICE_STATUS_ACCEPTED = "ACCEPTED";
    public static final String SERVICE_STATUS_ACCEPTING = "ACCEPTING";
    public static final String SERVICE_STATUS_QUEUE = "QUEUE";
    public static final String SERVICE_STATUS_UNKNOWN = "UNKNOWN";
    public static final String SERVICE_STATUS_FINISHED = "FINISHED";
    public int services_id;
    public int countries_groups_id;
    public boolean rated;
    public boolean finished;
    public double price;
    public String service_status;
    public String from_address;
    public String from_house_no;
    public String from_city;
    public LatLng from_location;
    public String to_address;
    public String to_house_no;
    public String to_city;
    public LatLng to_location;
    public int time_left_cancel;
    /**
     * Both fromHolder and ParseJSON append to this list without clearing it, so reusing an
     * instance accumulates entries.
     */
    public List<Address> destinationAddresses = new ArrayList<>();
    public int eta;
    public String payment_method;
    public int cards_id;
    public int partners_id;
    public String voucher;
    public String currency;
    public boolean next_service;
    public boolean on_address;
    public boolean service_started;
    public boolean call_car_enabled;
    public boolean corporate_change;
    public boolean online_payment_available;
    public String card_processor = "";
    public AlternativeCurrencySimple alternativeCurrency;
    public String driver_image_url = "";

    /**
     * Sets the defaults that ParseJSON relies on for keys it treats as optional. currency and
     * alternativeCurrency stay null.
     */
    public ServiceStatus(){
        this.voucher = "";
        this.next_service = false;
        this.on_address = false;
        this.service_started = false;
        this.call_car_enabled = false;
        this.corporate_change = false;
        this.online_payment_available = false;
        this.card_processor = "";
    }

    /**
     * Chains to the no-argument constructor, so the same defaults apply before the two ids are
     * set.
     */
    public ServiceStatus(int countries_groups_id, int services_id){
        this();
        this.countries_groups_id = countries_groups_id;
        this.services_id = services_id;
    }

    public String getPriceWithCurrency() {
        if (this.alternativeCurrency == null) {
            return String.valueOf(this.price) + " " + this.currency;
        } else {
            // Example: price 15.0, currency "EUR" and an alternative of 16.2 "USD" give "15.0 EUR
            // ( 16.2 USD )". Without the alternative the result is just "15.0 EUR".
            return String.valueOf(this.price) + " " + this.currency + " ( " + String.valueOf(this.alternativeCurrency.price) + " " + this.alternativeCurrency.currency + " )";
        }
    }

    public String getPickupAddress(){
        // Only an empty house number is dropped. from_house_no must be non-null, and the
        // constructors do not set it; ParseJSON or fromHolder does.
        if (this.from_house_no.isEmpty()){
            return this.from_address;
        } else {
            return this.from_address + " " + this.from_house_no;
        }
    }

    public String getDestinationAddress(){
        if (this.to_house_no.isEmpty()){
            return this.to_address;
        } else {
            return this.to_address + " " + this.to_house_no;
        }
    }

    public ServiceStatus fromHolder(ServiceHolder holder){
        // Ids, timers and eta are zeroed and the status is set to UNKNOWN, because the holder
        // carries none of them.
        this.services_id = 0;
        this.countries_groups_id = holder.countries_groups_id;
        this.rated = false;
        this.finished = false;
        this.price = holder.price;
        this.service_status = SERVICE_STATUS_UNKNOWN;
        this.from_address = holder.from_address;
        this.from_house_no = holder.from_house_no;
        this.from_city = holder.from_city;
        this.from_location = new LatLng(holder.from_lat, holder.from_lng);
        // Requires at least one destination, since get(size - 1) throws IndexOutOfBoundsException
        // on an empty list. The last destination supplies the to_ fields: with stops A then B, B
        // is copied.
        this.to_address = holder.destinations.get(holder.destinations.size() - 1).street;
        this.to_house_no = holder.destinations.get(holder.destinations.size() - 1).house_no;
        this.to_city = holder.destinations.get(holder.destinations.size() - 1).city;
        // to_location comes from getToLocationLatLng, which reads the same last destination.
        this.to_location = holder.getToLocationLatLng();
        this.time_left_cancel = 0;

        if (this.destinationAddresses == null){
            this.destinationAddresses = new ArrayList<>();
        }

        // Adds every destination, in order, to the existing list. The Address objects are shared
        // with the holder.
        this.destinationAddresses.addAll(holder.destinations);
        this.eta = 0;
        this.payment_method = holder.payment_method;
        this.cards_id = holder.cards_id;
        this.partners_id = holder.partners_id;
        this.voucher = holder.voucher;
        // Set empty because the holder has no currency, so getPriceWithCurrency prints the price
        // followed by a single space, e.g. "12.0 ".
        this.currency = "";
        this.next_service = false;
        this.on_address = false;
        this.service_started = false;
        this.call_car_enabled = false;
        this.corporate_change = false;
        this.online_payment_available = false;
        this.card_processor = "";

        return this;
    }

    /**
     * Required keys come first. The first missing or mistyped one stops the rest and is logged, so
     * later fields keep their constructor or earlier values while this is still returned.
     */
    public ServiceStatus ParseJSON(JSONObject data){
        try {
            this.countries_groups_id = data.getInt("countries_groups_id");
            this.service_status = data.getString("service_status");
            this.services_id = data.getInt("services_id");
            this.rated = (data.getInt("rated") == 1);
            this.finished = (data.getInt("finished") == 1);
            this.from_address = data.getString("from_address");
            this.from_house_no = data.getString("from_house_no");
            this.from_city = data.getString("from_city");
            this.from_location = new LatLng(data.getDouble("from_lat"), data.getDouble("from_lng"));
            this.to_address = data.getString("to_address");
            this.to_house_no = data.getString("to_house_no");
            this.to_city = data.getString("to_city");
            this.to_location = new LatLng(data.getDouble("to_lat"), data.getDouble("to_lng"));
            this.time_left_cancel = data.getInt("time_left_cancel");

            // Runs from 0 to length - 1, so an empty destinations array adds nothing. Entries are
            // appended after any already in the list.
            for (int i=0; i<=data.getJSONArray("destinations").length() - 1; i++){
                this.destinationAddresses.add(new Address().ParseJSON(data.getJSONArray("destinations").getJSONObject(i)));
            }

            this.eta = data.getInt("eta");
            this.payment_method = data.getString("payment_method");
            this.cards_id = data.getInt("cards_id");
            this.partners_id = data.getInt("partners_id");
            this.voucher = data.getString("voucher");
            this.on_address = (data.getInt("on_address") == 1);
            this.service_started = (data.getInt("service_started") == 1);

            // The keys from here on are optional. When one is absent, or null where that is
            // checked, the constructor default stays in place.
            if (data.has("call_car_enabled")) this.call_car_enabled = (data.getInt("call_car_enabled") == 1);
            if (data.has("corporate_change")) this.corporate_change = (data.getInt("corporate_change") == 1);
            if (data.has("currency") && !data.isNull("currency")) this.currency = data.getString("currency");
            if (data.has("price") && !data.isNull("price")) this.price = data.getDouble("price");
            if (data.has("next_service") && !data.isNull("next_service")) this.next_service = (data.getInt("next_service") == 1);
            if (data.has("online_payment_available") && !data.isNull("online_payment_available")) this.online_payment_available = (data.getInt("online_payment_available") == 1);
            if (data.has("card_processor") && !data.isNull("card_processor")) this.card_processor = data.getString("card_processor");
            // Only presence is checked here, so a JSON null alternative_currency makes
            // getJSONObject throw. The error is logged and alternativeCurrency stays null.
            if (data.has("alternative_currency")) this.alternativeCurrency = new AlternativeCurrencySimple().ParseJSON(data.getJSONObject("alternative_currency"));
        } catch (Exception e) {
            Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
