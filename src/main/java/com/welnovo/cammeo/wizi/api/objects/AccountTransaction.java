/*
 * Holds one account transaction parsed from a JSON object: the balances before and after, amount,
 * action, ids and currency. ParseJSON fills the fields in order and returns the same instance so
 * calls can chain.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class AccountTransaction {
    public String time_entered;
    public double saldo_old;
    public double saldo_new;
    public double amount;
    public String action;
    public int countries_groups_id;
    public int services_id;
    public String currency;

    public AccountTransaction ParseJSON(JSONObject data)
    {
        try {
            time_entered = data.getString("time_entered");
            saldo_old = data.getDouble("saldo_old");
            saldo_new = data.getDouble("saldo_new");
            amount = data.getDouble("amount");
            action = data.getString("action");
            countries_groups_id = data.getInt("countries_groups_id");
            services_id = data.getInt("services_id");
            currency = data.getString("currency");
        } catch(Exception e)
        {
            // A missing or mistyped key stops parsing at that point. Fields read earlier keep
            // their values, and the error message goes to Debugging.LogError.
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }
        return this;
    }

    public String getAmountWithCurrency()
    {
        // For example, amount 12.5 with currency "EUR" gives "12.5 EUR".
        return String.valueOf(amount) + " " + currency;
    }
}
