/*
 * Holds a car's distance, coordinates, bearing and id parsed from JSON using the same keys as
 * AvailableCar. Unlike AvailableCar, it passes parse errors to Debugging.LogError and has no extra
 * flag.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;

import org.json.JSONObject;

public class Car {
    public double distance;
    public double lat;
    public double lng;
    public int bearing;
    public int cars_id;

    public Car ParseJSON(JSONObject data)
    {
        try {
            this.distance = data.getDouble("distance");
            this.lat = data.getDouble("lat");
            this.lng = data.getDouble("lng");
            this.bearing = data.getInt("bearing");
            this.cars_id = data.getInt("cars_id");
        } catch(Exception ex)
        {
            Debugging.LogError(getClass().getName() + " - parser error: " + ex.getMessage(), Debugging.TAG_API);
        }
        return this;
    }
}
