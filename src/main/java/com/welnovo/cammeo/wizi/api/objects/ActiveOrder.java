/*
 * Models an order read from JSON, with pickup and destination parts, times, price and status
 * flags, and formats these for display. Fields start at zero, false or empty strings, so the
 * formatting getters still work if ParseJSON stops early.
 */
package com.welnovo.cammeo.wizi.api.objects;

import org.json.JSONObject;

public class ActiveOrder {
    public int servicesId = 0;
    public int countriesGroupsId = 0;
    public String fromAddress = "";
    public String fromHouseNo = "";
    public String fromCity = "";
    public String toAddress = "";
    public String toHouseNo = "";
    public String toCity = "";
    public String timeEntered = "";
    public String timeOrderArrival = "";
    public boolean activated = false;
    public boolean active = false;
    public double price = 0.0;
    public boolean finished = false;
    public String currency = "";

    public ActiveOrder ParseJSON(JSONObject data)
    {
        try
        {
            // A failure on any key stops parsing without logging. Fields read before it keep their
            // new values, and the rest keep their defaults.
            servicesId = data.getInt("services_id");
            countriesGroupsId = data.getInt("countries_groups_id");
            fromAddress = data.getString("from_address");
            fromHouseNo = data.getString("from_house_no");
            fromCity = data.getString("from_city");
            toAddress = data.getString("to_address");
            toHouseNo = data.getString("to_house_no");
            toCity = data.getString("to_city");
            timeEntered = data.getString("time_entered");
            timeOrderArrival = data.getString("time_order_arrival");
            // The server sends flags as integers, and only 1 counts as true, so both 0 and 2 read
            // as false.
            activated = data.getInt("activated") == 1;
            active = data.getInt("active") == 1;
            finished = data.getInt("finished") == 1;
            price = data.getDouble("price");
            currency = data.getString("currency");
        }catch (Exception e)
        {

        }
        return this;
    }

    public String getPickupLocation()
    {
        // A house number of "" or "0" is dropped: fromAddress "Main St", fromHouseNo "0" and
        // fromCity "Town" give "Main St, Town", while "12" gives "Main St 12, Town".
        if(fromHouseNo.equals("") || fromHouseNo.equals("0"))
            return fromAddress + ", " + fromCity;
        else
            return fromAddress + " " + fromHouseNo + ", " + fromCity;
    }

    public String getDestinationLocation()
    {
        // Applies the same rule as the pickup to the destination fields.
        if(toHouseNo.equals("") || toHouseNo.equals("0"))
            return toAddress + ", " + toCity;
        else
            return toAddress + " " + toHouseNo + ", " + toCity;
    }

    public String getPriceWithCurrency()
    {
        // The price goes through String.valueOf, so 7.0 shows as "7.0".
        return String.valueOf(price) + " " + currency;
    }
}
