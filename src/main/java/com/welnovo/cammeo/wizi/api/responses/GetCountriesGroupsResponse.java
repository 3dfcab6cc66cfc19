/*
 * Parses the list of country groups for an OK response into SimpleItem entries, each holding a
 * group's id and name.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.SimpleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetCountriesGroupsResponse extends SimpleResponse {
    public List<SimpleItem> groups = new ArrayList<>();

    public GetCountriesGroupsResponse(){

    }

    @Override
    public GetCountriesGroupsResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                    for(int i=0; i<=json.getJSONArray("groups").length()-1; i++) {
                        // Entries use countries_groups_id and group_name rather than the id and
                        // name keys that SimpleItem.ParseJSON reads, so each item is built with
                        // Create. A missing key in any entry is logged and ends the list there.
                        groups.add(
                                new SimpleItem().Create(
                                        json.getJSONArray("groups").getJSONObject(i).getInt("countries_groups_id"),
                                        json.getJSONArray("groups").getJSONObject(i).getString("group_name")
                                )
                        );
                    }
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
