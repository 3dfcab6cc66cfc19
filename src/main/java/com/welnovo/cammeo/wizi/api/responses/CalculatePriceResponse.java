/*
 * Parses a price quote. For an OK response it collects the service types with their fares, the
 * route's addresses, the route geometry and the summary values. It then exposes the first address
 * as the pickup and the rest as destinations. The sections are read in a fixed order, so a missing
 * key stops everything after it and the error is logged.
 */
package com.welnovo.cammeo.wizi.api.responses;

import com.welnovo.cammeo.wizi.Debugging;
import com.welnovo.cammeo.wizi.api.objects.Address;
import com.welnovo.cammeo.wizi.api.objects.RouteSpecification;
import com.welnovo.cammeo.wizi.api.objects.ServiceType;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CalculatePriceResponse extends SimpleResponse {
    public List<ServiceType> serviceTypes = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public RouteSpecification routeSpecification;
    /**
     * All decoded polyline segments, appended in order into one list of points.
     */
    public List<LatLng> routePoints = new ArrayList<>();
    public double max_gps_distance = 0.0;
    /**
     * Stays "NA" unless an OK response supplies eta.
     */
    public String eta = "NA";

    public CalculatePriceResponse(){

    }

    @Override
    public CalculatePriceResponse ParseJSON(JSONObject json){
        try {
            response = json.getString("response");
            if(response.equals(ResponseValidation.OK)){
                for(int i=0; i<=json.getJSONArray("service_types").length()-1; i++) {
                    serviceTypes.add(new ServiceType().ParseJSON(json.getJSONArray("service_types").getJSONObject(i)));
                }

                for(int i=0; i<=json.getJSONArray("addresses").length()-1; i++) {
                    addresses.add(new Address().ParseJSON(json.getJSONArray("addresses").getJSONObject(i)));
                }

                // Each entry of points is an encoded polyline string; PolyUtil.decode turns it
                // into coordinates that are appended, so several segments form one continuous
                // path.
                for(int i=0; i<=json.getJSONArray("points").length()-1; i++) {
                    String encodedPoints = json.getJSONArray("points").getString(i);

                    routePoints.addAll(PolyUtil.decode(encodedPoints));
                }

                eta = json.getString("eta");
                max_gps_distance = json.getDouble("max_gps_distance");

                // The route specification is optional and stays null when the key is absent.
                if(json.has("route")){
                    routeSpecification = new RouteSpecification().ParseJSON(json.getJSONObject("route"));
                }
            }
        }
        catch(Exception e){
            Debugging.LogError(getClass().getName() + " - parser error: " + e.getMessage(), Debugging.TAG_API);
        }

        return this;
    }

    /**
     * The first address is the pickup; returns null when no addresses were parsed.
     */
    public Address getPickup(){
        if(addresses.size() != 0){
            return addresses.get(0);
        }

        return null;
    }

    /**
     * Returns a new list of every address after the first, e.g. three addresses give destinations
     * at indexes 1 and 2; with one address or none the list is empty.
     */
    public List<Address> getDestinations(){
        List<Address> result = new ArrayList<>();

        if(addresses.size() > 1){
            for(int i=1; i<=addresses.size()-1; i++){
                result.add(addresses.get(i));
            }
        }

        return result;
    }
}
