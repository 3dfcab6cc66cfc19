/*
 * Parses a single optional banner from an OK response.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.Banner;

import org.json.JSONObject;

public class GetBannerResponse extends SimpleResponse {
    public Banner banner = null;

    public GetBannerResponse(){

    }

    @Override
    public GetBannerResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                // The banner is built only when the key exists with a non-null value, so banner
                // stays null when the server sends none or the response is not OK.
                if((json.has("banner")) && (!json.isNull("banner"))){
                    banner = new Banner().ParseJSON(json.getJSONObject("banner"));
                }
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
