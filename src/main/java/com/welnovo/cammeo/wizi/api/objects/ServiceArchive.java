/*
 * Holds one past service parsed from JSON, including pickup and destination addresses, price,
 * payment and rating data. ParseJSON fills the fields in place. The three getters then join
 * address with house number, or price with currency, into display strings. Integer flags from the
 * server become booleans, and an optional alternative_currency object adds a second price.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import java.io.Serializable;

import org.json.JSONObject;

public class ServiceArchive implements Serializable {
    public int services_id;
    public int countries_groups_id;
    public boolean rated;
    public boolean finished;
    public double price;
    public String from_address;
    public String from_house_no;
    public String from_city;
    public String to_address;
    public String to_house_no;
    public String to_city;
    public String currency;
    public String time_service_end;
    public String time_service_start;
    public String date_service_end;
    public String datetime_service_end;
    public String worker;
    public boolean corporate_account;
    public double distance;
    public String payment_method;
    public String static_map_url;
    public String datetime_service_start;
    public int car_number;
    public int rating;
    /**
     * Null unless the JSON contains alternative_currency. getPriceWithCurrency checks it to choose
     * the single or the dual price format.
     */
    public AlternativeCurrency alternativeCurrency;

    public String getPickupLocation() {
        // A house number that is blank after trimming, or exactly "0", counts as absent. "Main St"
        // with "0" prints as "Main St", and with "12" as "Main St 12". The fields must be
        // non-null, as set by ParseJSON.
        if (this.from_house_no.trim().equals("") || this.from_house_no.equals("0")){
            return  this.from_address;
        } else {
            return  this.from_address + " " + this.from_house_no;
        }
    }

    public String getDestinationLocation() {
        // Same rule as for the pickup: blank or "0" house numbers are dropped.
        if (this.to_house_no.trim().equals("") || this.to_house_no.equals("0")){
            return  this.to_address;
        } else {
            return  this.to_address + " " + this.to_house_no;
        }
    }

    public String getPriceWithCurrency() {
        if (this.alternativeCurrency == null) {
            // Gives "price currency", e.g. "8.0 EUR", and when an alternative exists appends it in
            // parentheses, as in "8.0 EUR ( 8.7 USD )".
            return String.valueOf(this.price) + " " + this.currency;
        } else {
            return String.valueOf(this.price) + " " + this.currency + " ( " + String.valueOf(this.alternativeCurrency.price) + " " + this.alternativeCurrency.currency + " )";
        }
    }

    public ServiceArchive ParseJSON(JSONObject data){
        try {
            this.services_id = data.getInt("services_id");
            this.countries_groups_id = data.getInt("countries_groups_id");
            // rated, finished and corporate_account arrive as integers; only 1 becomes true.
            this.rated = (data.getInt("rated") == 1);
            this.finished = (data.getInt("finished") == 1);
            this.price = data.getDouble("price");
            this.from_address = data.getString("from_address");
            this.from_house_no = data.getString("from_house_no");
            this.from_city = data.getString("from_city");
            this.to_address = data.getString("to_address");
            this.to_house_no = data.getString("to_house_no");
            this.to_city = data.getString("to_city");
            this.currency = data.getString("currency");
            this.time_service_end = data.getString("time_service_end");
            this.time_service_start = data.getString("time_service_start");
            this.date_service_end = data.getString("date_service_end");
            this.datetime_service_end = data.getString("datetime_service_end");
            this.worker = data.getString("worker");
            this.corporate_account = (data.getInt("corporate_account") == 1);
            this.distance = data.getDouble("distance");
            this.payment_method = data.getString("payment_method");
            this.static_map_url = data.getString("static_map_url");
            this.datetime_service_start = data.getString("datetime_service_start");
            this.car_number = data.getInt("car_number");
            this.rating = data.getInt("rating");

            // Read last, and only when the key exists, so any earlier parse error leaves
            // alternativeCurrency null. A present but JSON null value makes getJSONObject throw,
            // which is caught and logged.
            if (data.has("alternative_currency")) {
                this.alternativeCurrency = new AlternativeCurrency().ParseJSON(data.getJSONObject("alternative_currency"));
            }
        } catch (Exception e) {
            Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
