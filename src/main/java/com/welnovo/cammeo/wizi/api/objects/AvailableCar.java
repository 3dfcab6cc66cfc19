/*
 * Holds the position, bearing, distance and id of one nearby car, parsed from JSON, with parse
 * errors ignored.
 */
package com.welnovo.cammeo.wizi.api.objects;

import org.json.JSONObject;

public class AvailableCar {
    public double distance;
    public double lat;
    public double lng;
    public int bearing;
    public int cars_id;
    /**
     * Not read from JSON, so ParseJSON leaves it false.
     */
    public boolean carExistsInArray = false;

    public AvailableCar ParseJSON(JSONObject data)
    {
        try {
            this.distance = data.getDouble("distance");
            this.lat = data.getDouble("lat");
            this.lng = data.getDouble("lng");
            this.bearing = data.getInt("bearing");
            this.cars_id = data.getInt("cars_id");
        } catch(Exception ex)
        {

        }
        return this;
    }
}
