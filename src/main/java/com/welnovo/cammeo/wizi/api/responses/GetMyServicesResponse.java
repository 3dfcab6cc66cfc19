/*
 * Parses a list of the user's services: when the status is OK, every entry of the "services" array
 * becomes a ServiceArchive, kept in array order.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.ServiceArchive;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetMyServicesResponse extends SimpleResponse {
    public List<ServiceArchive> services = new ArrayList<>();

    @Override
    public GetMyServicesResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                // An empty array adds nothing, while a missing array throws and is caught below,
                // leaving the list empty.
                for(int i=0;i<=json_object.getJSONArray("services").length()-1;i++) {
                    services.add(new ServiceArchive().ParseJSON(json_object.getJSONArray("services").getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
