/*
 * Parses a reply carrying one "page" string, which is read only when the status is OK.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class SimpleContentResponse extends SimpleResponse {
    /**
     * Stays null when the status is not OK or when the "page" key is missing.
     */
    public String page;

    @Override
    public SimpleContentResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if (response.equals(ResponseValidation.OK)) {
                page = json_object.getString("page");
            }
        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
