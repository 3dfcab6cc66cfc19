/*
 * Describes one address suggestion parsed from JSON, with its display name, address parts,
 * coordinates, type and optional id, and formats it as a one-line address. Parsing clears a house
 * number of "0", and both getters also skip a blank or "0" house number.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import java.io.Serializable;

import org.json.JSONObject;

public class AutoCompleteItem implements Serializable {
    public String display_name;
    public String street;
    public String house_no;
    public String city;
    public double lat;
    public double lng;
    public String type;
    public int id;
    /**
     * ParseJSON does not set this field, so parsed items keep "OTHER".
     */
    public String favorite_type = "OTHER";

    public String getFullAddress()
    {
        // For example, street "Main St", house_no "12" and city "Town" give "Main St 12, Town",
        // while a blank house_no gives "Main St, Town".
        if(!house_no.trim().equals("") && !house_no.equals("0"))
            return street + " " + house_no + ", " + city;
        else
            return street + ", " + city;
    }

    public String getAddress()
    {
        if(!house_no.trim().equals("") && !house_no.equals("0"))
            return street + " " + house_no;
        else
            return street;
    }

    public AutoCompleteItem ParseJSON(JSONObject data)
    {
        try {
            this.type = data.getString("type");
            this.display_name = data.getString("display_name");
            this.street = data.getString("street");
            this.house_no = data.getString("house_no");
            this.city = data.getString("city");
            this.lat = data.getDouble("lat");
            this.lng = data.getDouble("lng");
            // Items without an id get 0.
            this.id = data.has("id") ? data.getInt("id") : 0;

            if(house_no.trim().equals("0"))
                house_no = "";
        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }
        return this;
    }
}
