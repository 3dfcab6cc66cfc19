/*
 * Parses an autocomplete reply into items, one AutoCompleteItem per entry of the result array, but
 * only when the response code equals ResponseValidation.OK; otherwise the list stays empty.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.AutoCompleteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AutoCompleteResponse extends SimpleResponse {
    public List<AutoCompleteItem> items = new ArrayList<>();

    public AutoCompleteResponse(){

    }

    @Override
    public AutoCompleteResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                    for(int i=0; i<=json.getJSONArray("result").length()-1; i++) {
                        items.add(new AutoCompleteItem().ParseJSON(json.getJSONArray("result").getJSONObject(i)));
                    }
            }
        }
        catch(Exception e){
            // A missing result array or a bad entry is logged and stops the loop, so items holds
            // only the entries parsed before it.
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
