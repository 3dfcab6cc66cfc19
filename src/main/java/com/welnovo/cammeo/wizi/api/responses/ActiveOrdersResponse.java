/*
 * Parses a list of active orders from a response object, adding one ActiveOrder per entry of the
 * data array, but only when the response code equals ResponseValidation.OK.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.api.objects.ActiveOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActiveOrdersResponse {
    public String response = "";
    public List<ActiveOrder> data = new ArrayList<>();

    public ActiveOrdersResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                // Runs once per array entry, so an empty array adds nothing.
                for(int i=0; i<=json.getJSONArray("data").length()-1; i++) {
                    data.add(new ActiveOrder().ParseJSON(json.getJSONArray("data").getJSONObject(i)));
                }
            }
        }
        catch(Exception e){
        }

        // Any parse failure is dropped without logging; data keeps the orders added before it.
        return this;
    }
}
