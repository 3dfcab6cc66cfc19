/*
 * Parses the app version reply: with an OK status, two AppVersion objects are read from keys
 * nested under "data".
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.AppVersion;

import org.json.JSONObject;

public class GetVersionsResponse extends SimpleResponse {
    public AppVersion android;
    public AppVersion huawei;

    @Override
    public GetVersionsResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                // The two are parsed in order, so if the first lookup fails the second field also
                // stays null, and callers need to check both for null.
                android = new AppVersion().ParseJSON(json_object.getJSONObject("data").getJSONObject("android"));
                huawei = new AppVersion().ParseJSON(json_object.getJSONObject("data").getJSONObject("huawei"));
            }

        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
