/*
 * Models a saved address parsed from JSON. It formats the address as one line and converts it into
 * an AutoCompleteItem that carries the same address, coordinates, id and a type string.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import java.io.Serializable;

import org.json.JSONObject;

public class FavoriteItem implements Serializable {
    public int id;
    public String favorite_type;
    public String street;
    public String house_no;
    public String city;
    public double lat;
    public double lng;

    public FavoriteItem ParseJSON(JSONObject data){
        try {
            // Either key can supply the id: "id" wins when present, otherwise "favorite_id" is
            // required. If neither exists, the exception stops parsing before any other field is
            // read.
            this.id = data.has("id") ? data.getInt("id") : data.getInt("favorite_id");
            // A missing favorite_type falls back to "OTHER" instead of failing.
            this.favorite_type = data.has("favorite_type") ? data.getString("favorite_type") : "OTHER";
            this.street = data.getString("street");
            this.house_no = data.getString("house_no");
            this.city = data.getString("city");
            this.lat = data.getDouble("lat");
            this.lng = data.getDouble("lng");
        } catch (Exception e) {
            Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

    public String getAddress(){
        // Example: street "Main", house_no "5" and city "Town" give "Main 5, Town". A null field
        // prints as "null".
        return this.street + " " + this.house_no + ", " + this.city;
    }

    public AutoCompleteItem toAutoCompleteItem(boolean isDestination){
        AutoCompleteItem item = new AutoCompleteItem();
        item.city = this.city;
        item.favorite_type = this.favorite_type;
        item.house_no = this.house_no;
        item.lat = this.lat;
        item.lng = this.lng;
        item.street = this.street;
        // The flag only sets the item's type string: true gives "destination", false gives
        // "favorite".
        item.type = isDestination ? "destination" : "favorite";
        item.id = this.id;

        return item;
    }
}
