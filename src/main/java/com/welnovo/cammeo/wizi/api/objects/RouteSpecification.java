/*
 * Parses a route result, made of a success flag, a distance and a duration, and formats the
 * distance in kilometres.
 */
package com.welnovo.cammeo.wizi.api.objects;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.GlobalApplicationClass;

import org.json.JSONObject;

public class RouteSpecification {
    public boolean success;
    public double distance;
    public double duration;

    public RouteSpecification ParseJSON(JSONObject data){
        try {
            this.success = data.getBoolean("success");
            this.distance = data.getDouble("distance");
            this.duration = data.getDouble("duration");
        } catch (Exception e) {
            Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

    public String getDistanceInKm(){
        // A failed or unparsed route, where success is false by default, yields an empty string
        // instead of a distance.
        if (!success) return "";

        // The distance is divided by 1000 before rounding. For example, 2500 becomes 2.5, and the
        // result of GlobalApplicationClass.RoundNumber is followed by " km".
        return GlobalApplicationClass.RoundNumber(this.distance / 1000.0) + " km";
    }
}
