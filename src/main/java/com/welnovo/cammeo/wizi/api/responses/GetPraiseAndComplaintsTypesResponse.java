/*
 * Parses the praise and complaint types: with an OK status, each object in the "data" array is
 * parsed into a PraiseAndComplaintType and added in order.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.PraiseAndComplaintType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetPraiseAndComplaintsTypesResponse extends SimpleResponse {
    public List<PraiseAndComplaintType> types = new ArrayList<>();

    @Override
    public GetPraiseAndComplaintsTypesResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                for(int i=0;i<=json_object.getJSONArray("data").length()-1;i++) {
                    types.add(new PraiseAndComplaintType().ParseJSON(json_object.getJSONArray("data").getJSONObject(i)));
                }
            }


        } catch (Exception e) {
            // A missing "data" key or a bad entry is logged here, and the object is still returned
            // with the types parsed before it.
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
