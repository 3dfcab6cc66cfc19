/*
 * Holds settings for a group of countries: online payment availability, car display radius, card
 * processor, loyalty program and whether orders are allowed. These come from JSON or are derived
 * from a ServiceStatus.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class CountriesGroup {
    public int countries_groups_id;
    public boolean online_payment_available = false;
    public int car_display_radius;
    public String card_processor;
    public boolean loyaltyProgramActive = false;
    public boolean allowOrders = false;

    public CountriesGroup ParseJSON(JSONObject data)
    {
        try {
            this.countries_groups_id = data.getInt("countries_groups_id");

            // online_payment_available is required, so a missing key throws and skips the
            // remaining fields. loyalty_program and allow_orders are optional and read as false
            // when absent.
            if(data.getInt("online_payment_available") == 1)
                this.online_payment_available = true;
            else
                this.online_payment_available = false;

            this.car_display_radius = data.getInt("car_display_radius");
            this.card_processor = data.getString("card_processor");
            this.loyaltyProgramActive = data.has("loyalty_program") && data.getInt("loyalty_program") == 1;
            this.allowOrders = data.has("allow_orders") && data.getInt("allow_orders") == 1;

        } catch(Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }
        return this;
    }

    public CountriesGroup createFromServiceStatus(ServiceStatus serviceStatus)
    {
        // Copies only the id, the payment flag and the card processor. The radius becomes 0, and
        // the loyalty and order flags become false.
        this.countries_groups_id = serviceStatus.countries_groups_id;
        this.online_payment_available = serviceStatus.online_payment_available;
        this.car_display_radius = 0;
        this.card_processor = serviceStatus.card_processor;
        this.loyaltyProgramActive = false;
        this.allowOrders = false;
        return this;
    }
}
