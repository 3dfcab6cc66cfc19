/*
 * Parses a promotions reply: the "response" status is stored, and only for OK is each "promotions"
 * entry parsed into a Promotion and appended in order.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.Promotion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetPromotionsResponse extends SimpleResponse {
    public List<Promotion> promotions = new ArrayList<>();

    @Override
    public GetPromotionsResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                for(int i=0;i<=json_object.getJSONArray("promotions").length()-1;i++) {
                    promotions.add(new Promotion().ParseJSON(json_object.getJSONArray("promotions").getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            // Exceptions stop parsing and are logged, so the list may hold only the entries before
            // the failing one.
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
