/*
 * Parses the stored payment cards for an OK response, adding one CreditCard per entry of the cards
 * array.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.CreditCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetCardsResponse extends SimpleResponse {
    public List<CreditCard> cards = new ArrayList<>();

    public GetCardsResponse(){

    }

    @Override
    public GetCardsResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                    // An empty array leaves cards empty; a missing array or a bad entry is logged
                    // and keeps only the cards parsed before it.
                    for(int i=0; i<=json.getJSONArray("cards").length()-1; i++) {
                        cards.add(new CreditCard().ParseJSON(json.getJSONArray("cards").getJSONObject(i)));
                    }
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
