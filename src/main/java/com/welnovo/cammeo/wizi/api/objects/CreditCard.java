/*
 * Represents a stored payment card with its brand, masked number, owner flag and users, parsed
 * from JSON. It formats the card as the brand plus the last four characters of the masked number.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreditCard implements Serializable {
    public int id;
    public String card_brand;
    public String card_masked_pan;
    public boolean owner;
    public List<CreditCardUser> cardUsers = new ArrayList<>();

    public String getDisplay()
    {
        return card_brand + " - " + getLastNumber();
    }

    private String getLastNumber()
    {
        // For example, a masked PAN of "******1234" yields "1234", so the display reads "<brand> -
        // 1234". A PAN of four characters or fewer is returned whole.
        if(card_masked_pan.length() > 4)
            return card_masked_pan.substring(card_masked_pan.length() - 4);
        else
            return card_masked_pan;
    }

    public CreditCard ParseJSON(JSONObject data)
    {
        try
        {
            id = data.getInt("id");
            card_brand = data.getString("card_brand");
            card_masked_pan = data.getString("card_masked_pan");
            // Users are appended, so parsing into the same instance twice adds duplicates. An
            // error on any user stops the loop and also skips the owner flag.
            if(data.has("users")) {
                for (int i = 0; i <= data.getJSONArray("users").length() - 1; i++) {
                    cardUsers.add(new CreditCardUser().ParseJSON(data.getJSONArray("users").getJSONObject(i)));
                }
            }
            // owner is optional and is true only when its value is 1.
            owner = data.has("owner") && data.getInt("owner") == 1;
        } catch(Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }
}
