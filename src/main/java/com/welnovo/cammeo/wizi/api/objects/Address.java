/*
 * Represents a street address with coordinates and a favorite flag. It can be built from a
 * FavoriteItem, an AutoCompleteItem, JSON or explicit values, and written back to JSON. Each
 * builder writes into this instance and returns it, so calls chain after a constructor. Because it
 * is Serializable, it can be passed whole between components.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import java.io.Serializable;

import org.json.JSONObject;

public class Address implements Serializable {
    public String street;
    public String house_no;
    public String city;
    public double lat;
    public double lng;
    public boolean is_favorite = false;

    public Address Create(String street, String house_nr, String city, double lat, double lng)
    {
        this.street = street;
        this.house_no = house_nr;
        this.city = city;
        this.lat = lat;
        this.lng = lng;
        return this;
    }

    public boolean isSame(Address address)
    {
        // Checks the argument's house number only. If that is empty, street and city alone must
        // match, so "Main St" with "" matches "Main St" with "12" in the same city, but not the
        // other way round. All compared fields must be non-null.
        if(address.house_no.equals(""))
            return street.equals(address.street) && city.equals(address.city);
        else
            return street.equals(address.street) && house_no.equals(address.house_no) && city.equals(address.city);
    }

    public Address createFromFavoriteItem(FavoriteItem favoriteItem)
    {
        this.street = favoriteItem.street;
        this.house_no = favoriteItem.house_no;
        this.city = favoriteItem.city;
        this.lat = favoriteItem.lat;
        this.lng = favoriteItem.lng;
        // Any address built from a favorite is marked as a favorite.
        this.is_favorite = true;
        return this;
    }

    public Address createFromAutoComplete(AutoCompleteItem item)
    {
        this.street = item.street;
        this.house_no = item.house_no;
        this.city = item.city;
        this.lat = item.lat;
        this.lng = item.lng;

        // Only an item whose type equals "favorite" is marked, and a null type throws.
        this.is_favorite = item.type.equals("favorite");
        return this;
    }

    public Address ParseJSON(JSONObject data)
    {
        try {
            this.street = data.getString("street");
            this.house_no = data.getString("house_no");
            this.city = data.getString("city");
            // Coordinates are optional. When both top-level lat/lng and a geo object are present,
            // the geo values are read second and win.
            if(data.has("lat") && data.has("lng")) {
                this.lat = data.getDouble("lat");
                this.lng = data.getDouble("lng");
            }
            if(data.has("geo"))
            {
                this.lat = data.getJSONObject("geo").getDouble("lat");
                this.lng = data.getJSONObject("geo").getDouble("lng");
            }
        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }
        return this;
    }

    /**
     * Writes only street, house_no, city and the coordinates, so is_favorite is not included.
     * Returns null if building the object throws, for example when a coordinate is not finite.
     */
    public JSONObject getJSONObject()
    {
        try {
            return new JSONObject().put("street", street)
                    .put("house_no", house_no)
                    .put("city", city)
                    .put("lat", lat)
                    .put("lng", lng);
        }catch(Exception e)
        {
            return null;
        }
    }
}
