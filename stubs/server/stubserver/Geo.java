/*
 * Stand-in for the backend's map services (geocoding, reverse geocoding, street/POI search and
 * routing), which cannot be had. Streets and POIs come from data.json; a route is the straight
 * legs between its points, encoded as Google polylines.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Geo {
    private static final double EARTH_RADIUS_M = 6371000.0;

    private final List<JsonObject> streets = new ArrayList<>();
    private final List<JsonObject> pois = new ArrayList<>();

    Geo(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("streets")) streets.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("pois")) pois.add(e.getAsJsonObject());
    }

    /** Great-circle distance in metres. */
    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** Initial compass bearing from the first point to the second, 0..359. */
    static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** Google encoded polyline of the points ({lat, lng} pairs). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** One polyline per straight leg between consecutive points. */
    static JsonArray legs(List<double[]> points) {
        JsonArray out = new JsonArray();
        for (int i = 1; i < points.size(); i++) out.add(encodePolyline(List.of(points.get(i - 1), points.get(i))));
        return out;
    }

    static double length(List<double[]> points) {
        double d = 0;
        for (int i = 1; i < points.size(); i++)
            d += haversine(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        return d;
    }

    /** Thrown with the response code the app checks. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Failure(String code) {
            super(code);
            this.code = code;
        }
    }

    /** {lat, lng} of a house on a street: houses 1..houses lie evenly from the start to the end. */
    double[] geocode(String street, String houseNo, String city) {
        if (street.isBlank()) throw new Failure("invalid-street");
        if (city.isBlank()) throw new Failure("invalid-city");
        JsonObject found = null;
        boolean nameKnown = false;
        for (JsonObject s : streets) {
            if (!s.get("street").getAsString().equalsIgnoreCase(street.trim())) continue;
            nameKnown = true;
            if (s.get("city").getAsString().equalsIgnoreCase(city.trim())) found = s;
        }
        if (found == null) throw new Failure(nameKnown ? "invalid-city" : "location-not-found");
        int houses = found.get("houses").getAsInt();
        int n = 1;
        if (!houseNo.isBlank() && !houseNo.trim().equals("0")) {
            String digits = houseNo.trim().replaceAll("^(\\d+).*$", "$1");
            if (!digits.matches("\\d+") || Integer.parseInt(digits) < 1 || Integer.parseInt(digits) > houses)
                throw new Failure("invalid-house_no");
            n = Integer.parseInt(digits);
        }
        return along(found, houses <= 1 ? 0 : (n - 1) / (double) (houses - 1));
    }

    private static double[] along(JsonObject s, double t) {
        double lat = s.get("lat").getAsDouble(), lng = s.get("lng").getAsDouble();
        return new double[]{lat + (s.get("lat_end").getAsDouble() - lat) * t, lng + (s.get("lng_end").getAsDouble() - lng) * t};
    }

    /** Nearest street house to a position: {street, house_no, city}. */
    String[] reverse(double lat, double lng) {
        JsonObject best = null;
        double bestDist = Double.MAX_VALUE, bestT = 0;
        for (JsonObject s : streets) {
            double ax = s.get("lng").getAsDouble(), ay = s.get("lat").getAsDouble();
            double bx = s.get("lng_end").getAsDouble(), by = s.get("lat_end").getAsDouble();
            double k = Math.cos(Math.toRadians(lat));
            double dx = (bx - ax) * k, dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (((lng - ax) * k) * dx + (lat - ay) * dy) / len2));
            double[] p = along(s, t);
            double d = haversine(lat, lng, p[0], p[1]);
            if (d < bestDist) {
                bestDist = d;
                best = s;
                bestT = t;
            }
        }
        if (best == null) return new String[]{"", "", ""};
        int houses = best.get("houses").getAsInt();
        return new String[]{best.get("street").getAsString(),
                String.valueOf(1 + Math.round(bestT * Math.max(0, houses - 1))), best.get("city").getAsString()};
    }

    /** AutoCompleteItem list for a query such as "ferh" or "Ferhadija 12", streets and POIs of a group. */
    JsonArray search(int groupId, String query) {
        JsonArray out = new JsonArray();
        String q = query.trim().toLowerCase();
        String house = "";
        int cut = q.lastIndexOf(' ');
        if (cut > 0 && q.substring(cut + 1).matches("\\d+")) {
            house = q.substring(cut + 1);
            q = q.substring(0, cut).trim();
        }
        if (q.isEmpty()) return out;
        for (JsonObject s : streets) {
            if (out.size() >= 10) break;
            if (s.get("countries_groups_id").getAsInt() != groupId || !s.get("street").getAsString().toLowerCase().contains(q)) continue;
            String name = s.get("street").getAsString(), city = s.get("city").getAsString();
            double[] p;
            String h = house;
            try {
                p = geocode(name, h, city);
            } catch (Failure f) {
                h = "";
                p = geocode(name, "", city);
            }
            out.add(item("street", (name + " " + h).trim() + ", " + city, name, h, city, p[0], p[1]));
        }
        for (JsonObject poi : pois) {
            if (out.size() >= 10) break;
            if (poi.get("countries_groups_id").getAsInt() != groupId || !poi.get("name").getAsString().toLowerCase().contains(q)) continue;
            out.add(item("poi", poi.get("name").getAsString(), poi.get("street").getAsString(), poi.get("house_no").getAsString(),
                    poi.get("city").getAsString(), poi.get("lat").getAsDouble(), poi.get("lng").getAsDouble()));
        }
        return out;
    }

    private static JsonObject item(String type, String display, String street, String house, String city, double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("display_name", display);
        o.addProperty("street", street);
        o.addProperty("house_no", house);
        o.addProperty("city", city);
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }
}
