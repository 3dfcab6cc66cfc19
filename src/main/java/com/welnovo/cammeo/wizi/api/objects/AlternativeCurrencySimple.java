/*
 * Holds a reduced currency quote with the currency code, exchange rate, price and discounted
 * price, parsed from JSON. Unlike AlternativeCurrency, a discounted price of zero stays zero and
 * is not replaced by the price.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import java.io.Serializable;

import org.json.JSONObject;

public class AlternativeCurrencySimple implements Serializable {
    public String currency;
    public double exchange_rate;
    public double price_w_discount;
    public double price;

    public AlternativeCurrencySimple ParseJSON(JSONObject data)
    {
        try
        {
            currency = data.getString("currency");
            exchange_rate = data.getDouble("exchange_rate");
            price = data.getDouble("price");
            price_w_discount = data.getDouble("price_w_discount");
        }catch(Exception e)
        {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }
        return this;
    }
}
