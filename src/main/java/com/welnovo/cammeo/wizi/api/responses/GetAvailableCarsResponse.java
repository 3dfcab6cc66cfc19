/*
 * Parses the map state around a location for an OK response. This covers the resolved street
 * address, the service types offered, the nearby cars, the country group, the currency, the
 * refresh interval and the coordinates. Keys are read in a fixed order, so a missing one stops the
 * parse, logs the error, and leaves every later field at its default.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.AvailableCar;
import com.welnovo.cammeo.wizi.api.objects.CountriesGroup;
import com.welnovo.cammeo.wizi.api.objects.ServiceType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetAvailableCarsResponse extends SimpleResponse {
    public String street = "";
    public String house_no = "";
    public String city = "";
    public double lat;
    public double lng;
    public String currency;
    public List<ServiceType> serviceTypes = new ArrayList<>();
    public List<AvailableCar> availableCars = new ArrayList<>();
    public CountriesGroup currentGroup;
    /**
     * Kept at 1000 unless an OK response supplies refresh_interval.
     */
    public int refreshInterval = 1000;
    public boolean showPickupEntry = false;

    public GetAvailableCarsResponse(){

    }

    @Override
    public GetAvailableCarsResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                street = json.getString("street");
                house_no = json.getString("house_no");
                city = json.getString("city");

                for(int i=0; i<=json.getJSONArray("service_types").length()-1; i++) {
                    serviceTypes.add(new ServiceType().ParseJSON(json.getJSONArray("service_types").getJSONObject(i)));
                }

                for(int i=0; i<=json.getJSONArray("cars").length()-1; i++) {
                    availableCars.add(new AvailableCar().ParseJSON(json.getJSONArray("cars").getJSONObject(i)));
                }

                // isNull is also true for an absent key, so currentGroup stays null when the group
                // is missing or null.
                if(!json.isNull("countries_group")){
                    currentGroup = new CountriesGroup().ParseJSON(json.getJSONObject("countries_group"));
                }

                currency = json.getString("currency");
                refreshInterval = json.getInt("refresh_interval");
                // show_pickup is optional; it counts only when present and equal to 1.
                showPickupEntry = ((json.has("show_pickup")) && (json.getInt("show_pickup") == 1));

                // Read last, so any earlier failure leaves both coordinates at 0.0.
                lat = json.getDouble("lat");
                lng = json.getDouble("lng");
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }


    /**
     * Joins street and house number with a space, e.g. "A" and "5" give "A 5"; without an OK
     * response both are empty and the result is a single space.
     */
    public String getAddress(){
        return this.street + " " + this.house_no;
    }
}
