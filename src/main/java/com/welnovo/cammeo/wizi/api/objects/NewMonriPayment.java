/*
 * Parses a payment creation response holding a status, an id, a client_secret and a success flag.
 */
package com.welnovo.cammeo.wizi.api.objects;

import org.json.JSONObject;

public class NewMonriPayment {
    public String status = "error";
    public String id;
    public String client_secret;
    public boolean success;

    public NewMonriPayment ParseJSON(JSONObject data){
        try {
            this.status = data.getString("status");
            this.id = data.getString("id");
            this.client_secret = data.getString("client_secret");
            this.success = data.getBoolean("success");
        } catch(Exception e){
            // Any parse failure resets all four fields to status "error", empty strings and false,
            // without logging. A caller can therefore check success or status alone.
            this.status = "error";
            this.id = "";
            this.client_secret = "";
            this.success = false;
        }

        return this;
    }
}
