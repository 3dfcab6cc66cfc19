/*
 * Parses the card processor credentials for an OK response: username, password and processor are
 * required and read in order, while currency is optional.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class CardProcessingCredentialsResponse extends SimpleResponse {
    public String username;
    public String password;
    public String processor;
    public String currency;

    @Override
    public CardProcessingCredentialsResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                    username = json.getString("username");
                    password = json.getString("password");
                    processor = json.getString("processor");
                    // currency stays null when the key is absent.
                    if(json.has("currency")){
                        currency = json.getString("currency");
                    }
            }
        }
        catch(Exception e){
            // A missing required key is logged and leaves that field and the ones after it null.
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
