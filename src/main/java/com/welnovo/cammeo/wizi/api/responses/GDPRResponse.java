/*
 * Parses the user's consent flags from the nested gdpr object of an OK response; each flag is true
 * only when its integer equals 1.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class GDPRResponse extends SimpleResponse {
    public boolean can_send_newsletter = false;
    public boolean can_send_service_end = false;
    public boolean can_send_push = false;
    public boolean can_be_contacted_by_driver = false;

    public GDPRResponse(){

    }

    @Override
    public GDPRResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                // Flags are read in order, so a missing gdpr object or key leaves that flag and
                // every later one at the default of false.
                can_send_newsletter = (json.getJSONObject("gdpr").getInt("can_send_newsletter") == 1);
                can_send_service_end = (json.getJSONObject("gdpr").getInt("can_send_service_end") == 1);
                can_send_push = (json.getJSONObject("gdpr").getInt("can_send_push") == 1);
                can_be_contacted_by_driver = (json.getJSONObject("gdpr").getInt("can_be_contacted_by_driver") == 1);
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
