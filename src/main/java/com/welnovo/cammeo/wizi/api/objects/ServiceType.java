/*
 * Holds one bookable service option and fills itself from a server JSON object. ParseJSON reads
 * the id and name. Only when a "price" object exists does it go on to read the fare fields, from
 * both that nested object and the top level. It then derives the discount fallbacks, builds the
 * nested ServiceSpecification and AlternativeCurrency, and loads the icon bitmap. The getters
 * format the parsed values for display. ParseJSON returns the same instance so it can be chained
 * after the constructor. A missing key stops parsing at that point, logs the error, and leaves the
 * remaining fields at their defaults.
 */
package com.welnovo.cammeo.wizi.api.objects;

import android.graphics.Bitmap;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.api.API;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Service type class implementation
 */

public class ServiceType implements Serializable {
    public int id;
    public boolean enabled;
    public String name;
    public int eta = 0;
    public double price = 0.0;
    public double price_max = 0.0;
    public double price_min = 0.0;
    public double price_per_minute = 0.0;
    public double price_per_km = 0.0;
    public double price_start = 0.0;
    public double start_trip = 0.0;
    public double price_w_discount = 0.0;
    public double price_w_discount_max = 0.0;
    public boolean price_is_fix = false;
    private boolean discount_applied = false;
    public String currency;
    public boolean pricing_details_available = false;
    public String icon_url;
    /**
     * Marked transient, so Java serialization skips the bitmap and a deserialized copy holds null
     * here until it is loaded again.
     */
    public transient Bitmap image = null;
    private double discount_amount = 0.0;
    public AlternativeCurrency alternativeCurrency;
    public ServiceSpecification serviceSpecification;
    public int passenger_count_min = 1;
    public int passenger_count_max = 4;
    public boolean increased_demand = false;
    public String service_notes;

    /**
     * Services start enabled; ParseJSON only changes this when the JSON carries an "enabled" key.
     */
    public ServiceType(){
        this.enabled = true;
    }

    public ServiceType ParseJSON(JSONObject json){
        try {
            id = json.getInt("id");
            name = json.getString("service_name");
            // Without a "price" object only id and name are set, and every fare field keeps its
            // zero or default value. Inside, fields come from both the nested price object and the
            // top level of json, and each get call throws on a missing key, which skips all later
            // assignments in this block.
            if(json.has("price")){
                price = json.getJSONObject("price").getDouble("price");
                price_max = json.getJSONObject("price").getDouble("price_max");
                price_is_fix = json.getJSONObject("price").getBoolean("price_is_fix");
                currency = json.getString("currency");
                price_min = json.getDouble("price_min");
                price_per_minute = json.getDouble("price_per_minute");
                price_start = json.getDouble("start_price");
                start_trip = json.getDouble("start_trip");
                price_per_km = json.getDouble("price_per_km");
                discount_applied = json.getJSONObject("price").getBoolean("discount_applied");
                price_w_discount = json.getJSONObject("price").getDouble("price_w_discount");
                price_w_discount_max = json.getJSONObject("price").getDouble("price_w_discount_max");
                eta = json.getInt("eta");
                pricing_details_available = (json.getInt("pricing_details_available") == 1);
                icon_url = json.getString("icon_url");
                // Optional keys: an absent increased_demand means false and an absent
                // service_notes becomes an empty string, so neither aborts the parse.
                increased_demand = ((json.has("increased_demand")) && (json.getInt("increased_demand") == 1));
                service_notes = (json.has("service_notes")) ? json.getString("service_notes") : "";

                // The alternative currency is parsed only when the key exists with a non-null
                // value; otherwise the field stays null.
                if(json.getJSONObject("price").has("alternative_currency") && !json.getJSONObject("price").isNull("alternative_currency")){
                    alternativeCurrency = new AlternativeCurrency().ParseJSON(json.getJSONObject("price").getJSONObject("alternative_currency"));
                }

                // ServiceSpecification.create never throws, so a price object lacking trip or
                // duration prices still yields a specification, with zeros.
                serviceSpecification = new ServiceSpecification().create(json.getJSONObject("price"));

                // The icon is fetched only for a non-blank URL, so image stays null when icon_url
                // is empty or whitespace.
                if((icon_url != null) && (!icon_url.trim().equals(""))){
                    image = API.LoadImageFromWebOperations(icon_url);
                }

                // A zero discounted price is treated as no discount and replaced by the list
                // price, e.g. price 12.5 with price_w_discount 0.0 becomes 12.5; the same holds
                // for the maximum below.
                if(price_w_discount == 0.0){
                    price_w_discount = price;
                }

                if(price_w_discount_max == 0.0){
                    price_w_discount_max = price_max;
                }

                // This runs after the fallbacks above, so the derived amount is zero when no
                // discount was sent: price 20.0 with price_w_discount 15.0 gives 5.0, while a
                // price_w_discount of 0.0 was already reset to 20.0 and gives 0.0.
                if(json.getJSONObject("price").has("discount_amount")){
                    discount_amount = json.getJSONObject("price").getDouble("discount_amount");
                }
                else{
                    discount_amount = (price - price_w_discount);
                }

                // A missing count key leaves that count and everything after it at the defaults of
                // 1 and 4, and the enabled key below is then never read.
                passenger_count_min = json.getInt("passenger_count_min");
                passenger_count_max = json.getInt("passenger_count_max");

                if(json.has("enabled")) {
                    enabled = json.getBoolean("enabled");
                }
            }
        }
        catch(Exception e){
            // Logs and swallows any parse error; the caller still receives this object, partly
            // filled, and cannot tell from the return value that parsing failed.
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }


    /**
     * Returns the discount amount as a string formatted by GlobalApplicationClass.RoundNumber.
     */
    public String getDiscountAmount(){
        return GlobalApplicationClass.RoundNumber(discount_amount);
    }


    /**
     * True only when the server flagged a discount and the amount, sent or derived in ParseJSON,
     * is non-zero, so a flag with equal list and discounted prices reports no discount.
     */
    public boolean isDiscountApplied(){
        return (discount_applied && (discount_amount != 0.0));
    }

    /**
     * Builds a display string from the raw double values: equal bounds give a single price such as
     * "10.0 EUR", different bounds a range such as "10.0 - 14.0 EUR".
     */
    public String getServicePriceWithDiscountRange(){
        String resp = "";

        if(price_w_discount == price_w_discount_max){
            resp += price_w_discount + " " + currency;
        }
        else{
            resp += price_w_discount + " - " + price_w_discount_max + " " + currency;
        }

        return resp;
    }

    public String getDistance(){
        return "dummy km";
    }

    /**
     * Inner helper class for holding service type details
     */
    public static class ServiceSpecification implements Serializable {
        public double price_trip;
        public double price_duration;

        public ServiceSpecification(){

        }

        /**
         * Reads the trip and duration prices from the service's price object and returns this for
         * chaining.
         */
        public ServiceSpecification create(JSONObject json){
            try {
                this.price_trip = json.getDouble("price_trip");
                this.price_duration = json.getDouble("price_duration");
            }
            catch (Exception e){
                // If either key is missing, both prices are reset to zero, including one that had
                // already been read.
                this.price_trip = 0.0;
                this.price_duration = 0.0;
            }

            return this;
        }
    }
}
