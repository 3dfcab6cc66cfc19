/*
 * Parses the list of cancellation reasons into SimpleItem entries, where a reason text takes the
 * place of the name.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.SimpleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetCancelReasonsResponse extends SimpleResponse {
    public List<SimpleItem> reasons = new ArrayList<>();


    @Override
    public GetCancelReasonsResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            // Unlike the other responses here, the reasons are read whatever the response code is;
            // if the array is missing, the error is logged and the list stays empty.
            for(int i=0; i<=json.getJSONArray("reasons").length()-1; i++) {
                reasons.add(new SimpleItem().ParseJSON(json.getJSONArray("reasons").getJSONObject(i)));
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

}
