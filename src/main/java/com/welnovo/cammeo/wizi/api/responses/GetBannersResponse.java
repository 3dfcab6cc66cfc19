/*
 * Parses a list of banners for an OK response, adding one Banner per entry of the data array, in
 * order.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetBannersResponse extends SimpleResponse {
    public List<Banner> banners = new ArrayList<>();

    public GetBannersResponse(){

    }

    @Override
    public GetBannersResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                    // An empty array leaves banners empty; a missing array or a bad entry is
                    // logged and keeps only the banners parsed before it.
                    for(int i=0; i<=json.getJSONArray("data").length()-1; i++) {
                        banners.add(new Banner().ParseJSON(json.getJSONArray("data").getJSONObject(i)));
                    }
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
