/*
 * Holds a price quote in another currency, with the exchange rate, price range, discounted range
 * and tariff components, parsed from JSON. Parsing fills missing discounts from the undiscounted
 * prices, and the range getter builds a display string from the discounted bounds.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import java.io.Serializable;

import org.json.JSONObject;

public class AlternativeCurrency implements Serializable {
    public String currency;
    public double exchange_rate;
    public double price;
    public double price_max;
    public double price_w_discount;
    public double price_w_discount_max;
    public double start_price;
    public double price_per_km;
    public double price_per_minute;

    public AlternativeCurrency ParseJSON(JSONObject data) {
        try {
            this.currency = data.getString("currency");
            this.exchange_rate = data.getDouble("exchange_rate");
            this.price = data.getDouble("price");
            this.price_max = data.getDouble("price_max");
            this.price_w_discount = data.getDouble("price_w_discount");
            this.price_w_discount_max = data.getDouble("price_w_discount_max");
            this.start_price = data.getDouble("start_price");
            this.price_per_km = data.getDouble("price_per_km");
            this.price_per_minute = data.getDouble("price_per_minute");

            // A discounted price of zero falls back to the base price, and the same holds for the
            // maximum. These fallbacks run only if every key before them parsed.
            if(this.price_w_discount == 0.0)
                this.price_w_discount = this.price;

            if(this.price_w_discount_max == 0.0)
                this.price_w_discount_max = this.price_max;

        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }
        return this;
    }

    public String getServicePriceWithDiscountRange()
    {
        // Equal bounds print one value, such as "10.0 EUR"; otherwise it prints a range such as
        // "10.0 - 12.5 EUR".
        if(this.price_w_discount == this.price_w_discount_max)
            return String.valueOf(this.price_w_discount) + " " + this.currency;
        else
            return String.valueOf(this.price_w_discount) + " - " + String.valueOf(this.price_w_discount_max) + " " + this.currency;
    }
}
