/*
 * Parses the live status of a service. When the status is OK, it reads the service, driver, car,
 * stories, ETA text, decoded route, route distance, duration and eta, and the queue message, each
 * only if present. The nested Worker and ActiveCarPosition classes parse the driver and car
 * objects. Everything runs in one try block, so an exception stops every later step and leaves
 * those fields at their defaults.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.ServiceStatus;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServiceStatusResponse extends SimpleResponse {
    public ServiceStatus service;
    public Worker worker;
    public ActiveCarPosition carPosition;
    /**
     * Holds the raw JSON text of the "stories" array, which is not parsed here.
     */
    public String storiesJSON;
    public String eta;
    /**
     * The points of every route polyline, joined in route order.
     */
    public List<LatLng> routePoints = new ArrayList<>();
    public String queueMessage;
    public double distance = 0;
    public double duration = 0;

    @Override
    public ServiceStatusResponse ParseJSON(JSONObject json_object) {
        try {
            response = json_object.getString("response");

            if(response.equals(ResponseValidation.OK)) {
                // isNull is also true for a missing key, so each of these objects stays null when
                // it is absent.
                if(!json_object.isNull("service")) {
                    service = new ServiceStatus().ParseJSON(json_object.getJSONObject("service"));
                }
                if(!json_object.isNull("driver")) {
                    worker = new Worker().ParseJSON(json_object.getJSONObject("driver"));
                    // service must be parsed before this point. The image URL is copied into it
                    // only when both objects exist, and is "" when the driver has none.
                    if (worker != null && service != null) {
                        service.driver_image_url = json_object.getJSONObject("driver").optString("driver_image_url");
                    }
                }
                if(!json_object.isNull("car")) {
                    carPosition = new ActiveCarPosition().ParseJSON(json_object.getJSONObject("car"));
                }
                if(json_object.has("stories") && !json_object.isNull("stories")){
                    storiesJSON = json_object.getJSONArray("stories").toString();
                }
                // A missing "eta" key gives the empty string. eta stays null only when parsing
                // stopped earlier or the status is not OK.
                if(json_object.has("eta")){
                    eta = json_object.getString("eta");
                }else{
                    eta = "";
                }
                if(json_object.has("route") && !json_object.isNull("route")){
                    // Each entry is an encoded polyline string. PolyUtil.decode turns it into
                    // points and addAll appends them, so strings of 3 and 4 points give 7 route
                    // points in order.
                    for(int j = 0; j <= json_object.getJSONArray("route").length() - 1; j++) {
                        routePoints.addAll(PolyUtil.decode(json_object.getJSONArray("route").getString(j)));
                    }
                }

                // Distance and duration keep 0 when "route_data" or their own key is absent.
                if(json_object.has("route_data") && json_object.getJSONObject("route_data").has("distance"))
                    distance = json_object.getJSONObject("route_data").getDouble("distance");

                if(json_object.has("route_data") && json_object.getJSONObject("route_data").has("duration"))
                    duration = json_object.getJSONObject("route_data").getDouble("duration");

                // This writes into service, so a null service throws here, the catch logs it, and
                // queueMessage is left unset.
                if(json_object.has("route_data") && json_object.getJSONObject("route_data").has("eta"))
                    service.eta = json_object.getJSONObject("route_data").getInt("eta");

                // queue_message follows the same rule as eta: it becomes "" when absent.
                if(json_object.has("queue_message")){
                    queueMessage = json_object.getString("queue_message");
                }else{
                    queueMessage = "";
                }
            }
        } catch (Exception e) {
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

    public static class ActiveCarPosition {
        public int car_number;
        public LatLng car_position;
        public String car_phone_number;
        public int bearing;
        public int speed;
        public String reg_plate;
        public String car_display;
        public String worker;
        public double driver_rating;
        public String car_color;
        public String car_make;

        /**
         * Required keys are read first and throw when missing. display, car_make and car_color are
         * optional and become "" when absent or null. A failure on a required key leaves the
         * optional ones null as well.
         */
        public ActiveCarPosition ParseJSON(JSONObject json_object) {
            try {
                car_number = json_object.getInt("car_number");
                reg_plate = json_object.getString("reg_plate");
                // Builds one LatLng from the separate car_lat and car_lng values.
                car_position = new LatLng(json_object.getDouble("car_lat"), json_object.getDouble("car_lng"));
                bearing = json_object.getInt("bearing");
                speed = json_object.getInt("speed");
                worker = json_object.getString("worker");
                driver_rating = json_object.getDouble("driver_rating");
                car_phone_number = json_object.getString("car_phone_number");
                car_display = (!json_object.has("display") || json_object.isNull("display")) ? "" : json_object.getString("display");
                car_make = (!json_object.has("car_make") || json_object.isNull("car_make")) ? "" : json_object.getString("car_make");
                car_color = (!json_object.has("car_color") || json_object.isNull("car_color")) ? "" : json_object.getString("car_color");
            } catch (Exception e) {
                Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
            }

            return this;
        }

        /**
         * Joins the two with a comma and a space: make "X" and color "blue" give "X, blue", and
         * two empty values give ", ".
         */
        public String getCarMakeAndColor() {
            return car_make + ", " + car_color;
        }
    }

    public static class Worker {
        public String worker;
        public double rating;
        public String driver_image_url;

        /**
         * Fields are read in order, so a missing driver_image_url leaves it null while worker and
         * rating are already set. The outer parser copies the image URL with optString instead.
         */
        public Worker ParseJSON(JSONObject json_object) {
            try {
                worker = json_object.getString("worker");
                rating = json_object.getDouble("driver_rating");
                driver_image_url = json_object.getString("driver_image_url");
            } catch (Exception e) {
                Debugging.LogError(this.getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
            }

            return this;
        }
    }
}
