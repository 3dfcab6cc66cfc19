/*
 * Parses a loyalty points reply: an OK status brings a message and the remaining point count.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class LoyaltyPointsResponse extends SimpleResponse {
    public String message = "";
    public int points_left = 0;

    @Override
    public LoyaltyPointsResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                message = json_object.getString("message");
                // points_left stays 0 if "message" is missing, because that read throws first.
                points_left = json_object.getInt("points_left");
            }

        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
