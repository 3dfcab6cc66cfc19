/*
 * Parses a new payment reply: when the status is OK, the "data" object is parsed into a
 * NewMonriPayment.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.NewMonriPayment;

import org.json.JSONObject;

public class MonriPaymentNewResponse extends SimpleResponse {
    /**
     * Starts as an empty instance, so it stays non-null when the status is not OK or when the
     * "data" lookup fails.
     */
    public NewMonriPayment data = new NewMonriPayment();

    @Override
    public MonriPaymentNewResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                data = new NewMonriPayment().ParseJSON(json_object.getJSONObject("data"));
            }
        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
