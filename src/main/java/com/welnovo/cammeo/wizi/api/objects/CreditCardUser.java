/*
 * Holds one shared card record parsed from JSON. ParseJSON fills the public fields in place and
 * returns the same instance, so it can be chained after new CreditCardUser().
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import java.io.Serializable;

import org.json.JSONObject;

public class CreditCardUser implements Serializable {
    public int id;
    public String time_shared;
    public String first_name;
    public String last_name;
    public String card_brand;
    public String card_masked_pan;
    public String user_id;

    /**
     * All keys are required and read in field order. The first missing or mistyped key stops the
     * rest and logs the message under the API tag. this is still returned, with the later fields
     * keeping their previous values.
     */
    public CreditCardUser ParseJSON(JSONObject data){
        try {
            this.id = data.getInt("id");
            this.time_shared = data.getString("time_shared");
            this.first_name = data.getString("first_name");
            this.last_name = data.getString("last_name");
            this.card_brand = data.getString("card_brand");
            this.card_masked_pan = data.getString("card_masked_pan");
            this.user_id = data.getString("user_id");
        } catch(Exception e){
            Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
