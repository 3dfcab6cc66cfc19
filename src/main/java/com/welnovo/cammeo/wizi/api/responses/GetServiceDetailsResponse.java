/*
 * Parses one service's details: when the status is OK, the "service" object is parsed into a
 * ServiceArchive.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.ServiceArchive;

import org.json.JSONObject;

public class GetServiceDetailsResponse extends SimpleResponse {
    /**
     * Stays null when the status is not OK or when the "service" object is missing.
     */
    public ServiceArchive service;

    @Override
    public GetServiceDetailsResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                service = new ServiceArchive().ParseJSON(json_object.getJSONObject("service"));
            }
        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
