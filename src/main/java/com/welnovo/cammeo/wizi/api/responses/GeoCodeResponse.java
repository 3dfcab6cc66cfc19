/*
 * Parses a geocoding result, setting lat and lng only for an OK response.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class GeoCodeResponse extends SimpleResponse {
    public double lat = 0.0;
    public double lng = 0.0;

    public GeoCodeResponse(){

    }

    @Override
    public GeoCodeResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                // Both stay 0.0 on a non-OK response or a missing key, so callers need the
                // response code to tell a real result from no result.
                lat = json.getDouble("lat");
                lng = json.getDouble("lng");
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
