/*
 * Parses a share-location reply: on an OK status it reads the url, title and message strings,
 * which otherwise stay empty.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class GetShareLocationUrlResponse extends SimpleResponse {
    public String url = "";
    public String title = "";
    public String message = "";

    @Override
    public GetShareLocationUrlResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                // These are read in this order and a missing key stops the rest, so without
                // "title" the message also stays empty.
                url = json_object.getString("url");
                title = json_object.getString("title");
                message = json_object.getString("message");
            }

        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
