/*
 * Parses an account's transaction history: for an OK response it adds one AccountTransaction per
 * entry of the data array, in array order.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.AccountTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetAccountTransactionsResponse extends SimpleResponse {

    public List<AccountTransaction> transactions = new ArrayList<>();

    public GetAccountTransactionsResponse(){

    }

    @Override
    public GetAccountTransactionsResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){

                // The array is looked up again on each pass. An empty array adds nothing, and a
                // failure is logged with the transactions parsed so far kept.
                for(int i=0; i<=json.getJSONArray("data").length()-1; i++) {
                    transactions.add(new AccountTransaction().ParseJSON(json.getJSONArray("data").getJSONObject(i)));
                }
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
