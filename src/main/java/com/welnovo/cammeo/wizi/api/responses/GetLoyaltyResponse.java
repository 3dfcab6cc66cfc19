/*
 * Parses a loyalty reply: after an OK status it reads the point balance and the group id, then
 * parses each "data" entry into a LoyaltyItem in order.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.LoyaltyItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetLoyaltyResponse extends SimpleResponse {
    public List<LoyaltyItem> data = new ArrayList<>();
    public int loyalty_points = 0;
    public int countries_groups_id = 0;

    @Override
    public GetLoyaltyResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                // Both ints are read before the list, so a missing "loyalty_points" leaves
                // countries_groups_id at 0 and the list empty.
                loyalty_points = json_object.getInt("loyalty_points");
                countries_groups_id = json_object.getInt("countries_groups_id");

                for(int i=0;i<=json_object.getJSONArray("data").length()-1;i++) {
                    data.add(new LoyaltyItem().parseJSON(json_object.getJSONArray("data").getJSONObject(i)));
                }
            }

        } catch (Exception e) {
            // Failures are only logged, and the object is returned partly filled.
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
