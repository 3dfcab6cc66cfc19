/*
 * Parses a phone number check: on an OK status it reads the user id as a string and the active
 * flag.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class PhoneNumberValidationResponse extends SimpleResponse {
    public String user_id = "";
    public boolean active;

    @Override
    public PhoneNumberValidationResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                user_id = json_object.getString("user_id");
                // active keeps its false default when user_id is missing, because that read throws
                // first.
                active = json_object.getBoolean("active");
            }

        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
