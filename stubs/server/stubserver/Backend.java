/*
 * Stand-in for the WIZI taxi backend (the server behind API_URL), which cannot be had. Every POST
 * path API.java calls is answered here from state kept in memory (users, PINs, consent flags,
 * favorites, cards and card shares, rides and scheduled orders, prepaid transactions, complaints
 * and requests) and from the back-office data in data.json. Drivers, the SMS/e-mail gateway and
 * the push service are other machines: nothing moves by itself, the /_control/ calls of
 * StubServer move rides on and read the PINs issued, and pushes are only recorded.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Backend {
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        String id, phone, firstName, lastName, email, created, referralCode, currency, pushId = "", pin;
        boolean active, deleted, gdprComplied, corporateActive, corporateRequested, blacklisted;
        int corporateId, points, groupId;
        double saldo, rating = 5.0, referralAmount;
        final int[] gdpr = new int[4];
        final List<JsonObject> favorites = new ArrayList<>();
    }

    static final class Card {
        int id;
        String owner, brand, maskedPan, panToken, processor, created;
    }

    static final class Share {
        int cardId;
        String from, to, time;
        boolean accepted;
    }

    static final class Ride {
        int id, groupId, typeId, passengers, cardsId, partnersId, carId, rating;
        String userId, details = "", orderTime = "", payment = "G", voucher = "", currency = "", status,
                cancelReason = "", comment = "", shareToken = UUID.randomUUID().toString();
        JsonObject pickup;
        List<JsonObject> destinations = new ArrayList<>();
        boolean isOrder, onAddress, started, rated;
        double price, distance;
        LocalDateTime entered = LocalDateTime.now(), acceptedAt, startedAt, endedAt;
    }

    final JsonObject data;
    final Geo geo;
    String processor;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Card> cards = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final Map<Integer, Ride> rides = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> cars = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> transactions = new HashMap<>();
    private final Set<String> driverRequests = new HashSet<>();
    private final Map<String, JsonObject> monriTransactions = new HashMap<>();
    /** Write-only logs: complaints, banner and promotion views/clicks, driver requests. */
    final List<JsonObject> log = new ArrayList<>();
    /** Pushes the backend would send (there is no push service): each with the recipient's user_id. */
    final List<JsonObject> pushes = new ArrayList<>();
    private int nextUser = 1001, nextRide = 5001, nextCard = 301, nextFavorite = 1;

    Backend(JsonObject data) {
        this.data = data;
        this.geo = new Geo(data);
        this.processor = data.get("card_processor").getAsString();
        for (JsonElement e : data.getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject().deepCopy();
            car.addProperty("services_id", 0);
            cars.put(car.get("cars_id").getAsInt(), car);
        }
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = o(kv);
        o.addProperty("response", "ok");
        return o;
    }

    static String str(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsString() : "";
    }

    static int num(JsonObject b, String k) {
        try {
            return b.has(k) && !b.get(k).isJsonNull() ? (int) b.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            throw new Geo.Failure("invalid-input");
        }
    }

    static double dbl(JsonObject b, String k) {
        try {
            return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            throw new Geo.Failure("invalid-input");
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return LocalDateTime.now().format(DATETIME);
    }

    private static Geo.Failure fail(String code) {
        return new Geo.Failure(code);
    }

    private User user(JsonObject b, String key) {
        User u = users.get(str(b, key));
        if (u == null || u.deleted) throw fail("invalid-user_id");
        return u;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (!u.deleted && u.phone.equals(phone)) return u;
        return null;
    }

    User userById(String id) {
        return users.get(id);
    }

    private JsonObject group(int id) {
        for (JsonElement e : data.getAsJsonArray("groups"))
            if (e.getAsJsonObject().get("countries_groups_id").getAsInt() == id) return e.getAsJsonObject();
        throw fail("invalid-input");
    }

    private JsonObject userGroup(User u) {
        return u.groupId != 0 ? group(u.groupId) : data.getAsJsonArray("groups").get(0).getAsJsonObject();
    }

    private List<JsonObject> list(String key, int groupId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject x = e.getAsJsonObject();
            if (groupId == 0 || !x.has("countries_groups_id") || x.get("countries_groups_id").getAsInt() == groupId) out.add(x);
        }
        return out;
    }

    /** A data.json entry with a path such as "/static/x.png" becomes an absolute URL of this server. */
    static String abs(String base, String url) {
        return url.startsWith("/") ? base + url : url;
    }

    private String issuePin(User u) {
        u.pin = String.format("%04d", RANDOM.nextInt(10000));
        return u.pin;
    }

    private void push(String to, String message, Object... kv) {
        pushes.add(o("user_id", to, "message", message, "data", o(kv), "time", now()));
    }

    // ---------------------------------------------------------------- users

    private JsonObject userJson(User u) {
        return o("id", u.id, "active", u.active ? 1 : 0, "referal_code", u.referralCode, "sms_auth_code", "",
                "first_name", u.firstName, "last_name", u.lastName, "gender", "N", "date_of_birth", "",
                "phone_number", u.phone, "email", u.email, "created", u.created,
                "corporate_account_active", u.corporateActive ? 1 : 0, "gpdr_complied", u.gdprComplied ? 1 : 0,
                "prepaid_account_saldo", round2(u.saldo), "corporate_account_id", u.corporateId, "rating", u.rating,
                "referral_amount", u.referralAmount, "currency", u.currency);
    }

    private JsonObject userResponse(User u) {
        JsonObject r = ok("user", userJson(u), "favorites", favorites(u), "cards", cardsOf(u));
        JsonArray last = new JsonArray();
        Set<String> seen = new HashSet<>();
        List<Ride> mine = ridesOf(u);
        for (int i = mine.size() - 1; i >= 0 && last.size() < 5; i--) {
            Ride ride = mine.get(i);
            if (ride.destinations.isEmpty() || "CANCELLED".equals(ride.status)) continue;
            JsonObject d = ride.destinations.get(ride.destinations.size() - 1);
            if (!seen.add(str(d, "street") + "|" + str(d, "house_no") + "|" + str(d, "city"))) continue;
            JsonObject item = d.deepCopy();
            item.addProperty("id", ride.id);
            item.addProperty("favorite_type", "OTHER");
            last.add(item);
        }
        r.add("last_destinations", last);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Ride ride = mine.get(i);
            boolean running = "QUEUE".equals(ride.status) || "ACCEPTED".equals(ride.status);
            if (running || ("FINISHED".equals(ride.status) && !ride.rated && !ride.isOrder)) {
                r.add("active_service", o("services_id", ride.id, "countries_groups_id", ride.groupId,
                        "rated", ride.rated ? 1 : 0, "finished", "FINISHED".equals(ride.status) ? 1 : 0, "price", ride.price));
                break;
            }
        }
        return r;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("\\+\\d{8,15}");
    }

    private static void checkPerson(String first, String last, String email) {
        if (first.isBlank() || last.isBlank() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("invalid-input");
    }

    private JsonObject checkUserPhoneNumber(JsonObject b) {
        String phone = str(b, "phone_number").replace(" ", "");
        if (!validPhone(phone)) throw fail("phone-number-not-valid");
        User u = userByPhone(phone);
        if (u == null) throw fail("invalid-phone_number");
        if (u.blacklisted) throw fail("user-blacklisted");
        return ok("user_id", u.id, "active", u.active);
    }

    private JsonObject registerUser(JsonObject b) {
        String phone = str(b, "phone_number").replace(" ", "");
        if (!validPhone(phone)) throw fail("phone-number-not-valid");
        if (userByPhone(phone) != null) throw fail("user-exists");
        checkPerson(str(b, "first_name"), str(b, "last_name"), str(b, "email"));
        String referral = str(b, "referral").trim();
        User referrer = null;
        if (!referral.isEmpty()) {
            for (User x : users.values()) if (!x.deleted && x.referralCode.equalsIgnoreCase(referral)) referrer = x;
            if (referrer == null) throw fail("invalid-referral");
        }
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.phone = phone;
        u.firstName = str(b, "first_name").trim();
        u.lastName = str(b, "last_name").trim();
        u.email = str(b, "email").trim();
        u.created = now();
        u.referralCode = "WZ" + u.id;
        u.currency = userGroup(u).get("currency").getAsString();
        u.blacklisted = data.getAsJsonArray("blacklisted_phones").contains(new JsonPrimitive(phone));
        if (referrer != null) referrer.referralAmount = round2(referrer.referralAmount + data.get("referral_amount").getAsDouble());
        users.put(u.id, u);
        return userResponse(u);
    }

    /** authSMS, logInWithPin, missedCallAuth: the PIN last issued to the user activates and signs in. */
    private JsonObject checkPin(JsonObject b, String pinKey) {
        User u = user(b, "user_id");
        if (u.blacklisted) throw fail("user-blacklisted");
        if (u.pin == null || !u.pin.equals(str(b, pinKey).trim())) throw fail("invalid-auth_pin");
        u.pin = null;
        u.active = true;
        return userResponse(u);
    }

    private JsonObject updateUser(JsonObject b) {
        User u = user(b, "user_id");
        checkPerson(str(b, "first_name"), str(b, "last_name"), str(b, "email"));
        String phone = str(b, "phone_number").replace(" ", "");
        if (!phone.equals(u.phone)) {
            if (!validPhone(phone)) throw fail("phone-number-not-valid");
            if (userByPhone(phone) != null) throw fail("user-exists");
            u.phone = phone;
        }
        u.firstName = str(b, "first_name").trim();
        u.lastName = str(b, "last_name").trim();
        u.email = str(b, "email").trim();
        return userResponse(u);
    }

    private JsonObject deleteUser(JsonObject b) {
        User u = user(b, "user_id");
        for (Ride r : ridesOf(u))
            if ("QUEUE".equals(r.status) || "ACCEPTED".equals(r.status)) throw fail("has-active-service");
        u.deleted = true;
        for (Card c : cards.values()) if (c.owner.equals(u.id)) shares.removeIf(s -> s.cardId == c.id);
        cards.values().removeIf(c -> c.owner.equals(u.id));
        shares.removeIf(s -> s.to.equals(u.id));
        return ok();
    }

    private JsonObject applyGDPR(JsonObject b) {
        User u = user(b, "user_id");
        String[] keys = {"can_send_newsletter", "can_send_service_end", "can_send_push", "can_be_contacted_by_driver"};
        for (int i = 0; i < 4; i++) u.gdpr[i] = num(b, keys[i]) == 1 ? 1 : 0;
        u.gdprComplied = true;
        return ok();
    }

    // ---------------------------------------------------------------- favorites

    private JsonArray favorites(User u) {
        JsonArray a = new JsonArray();
        u.favorites.forEach(a::add);
        return a;
    }

    private JsonObject favoriteAdd(JsonObject b) {
        User u = user(b, "user_id");
        String type = str(b, "favorite_type").toUpperCase();
        if (!type.equals("HOME") && !type.equals("WORK")) type = "OTHER";
        double[] p = geo.geocode(str(b, "street"), str(b, "house_no"), str(b, "city"));
        final String t = type;
        if (!t.equals("OTHER")) u.favorites.removeIf(f -> str(f, "favorite_type").equals(t));
        u.favorites.add(o("id", nextFavorite++, "favorite_type", type, "street", str(b, "street").trim(),
                "house_no", str(b, "house_no").trim(), "city", str(b, "city").trim(), "lat", p[0], "lng", p[1]));
        return ok("favorites", favorites(u));
    }

    private JsonObject favoriteDelete(JsonObject b) {
        User u = user(b, "user_id");
        int id = num(b, "favorite_id");
        if (!u.favorites.removeIf(f -> f.get("id").getAsInt() == id)) throw fail("invalid-input");
        return ok("favorites", favorites(u));
    }

    // ---------------------------------------------------------------- cards

    private JsonArray cardsOf(User u) {
        JsonArray a = new JsonArray();
        for (Card c : cards.values()) {
            if (!c.owner.equals(u.id)) continue;
            JsonArray sharedWith = new JsonArray();
            for (Share s : shares) {
                User to = users.get(s.to);
                if (s.cardId == c.id && s.accepted)
                    sharedWith.add(o("id", c.id, "time_shared", s.time, "first_name", to.firstName, "last_name", to.lastName,
                            "card_brand", c.brand, "card_masked_pan", c.maskedPan, "user_id", to.id));
            }
            a.add(o("id", c.id, "card_brand", c.brand, "card_masked_pan", c.maskedPan, "users", sharedWith, "owner", 1));
        }
        for (Share s : shares) {
            Card c = cards.get(s.cardId);
            if (s.accepted && s.to.equals(u.id)) a.add(o("id", c.id, "card_brand", c.brand, "card_masked_pan", c.maskedPan, "owner", 0));
        }
        return a;
    }

    private boolean canUseCard(User u, int cardId) {
        Card c = cards.get(cardId);
        if (c == null) return false;
        if (c.owner.equals(u.id)) return true;
        for (Share s : shares) if (s.cardId == cardId && s.accepted && s.to.equals(u.id)) return true;
        return false;
    }

    /** Records a vaulted card (Monri from the app, TorbeRo from the gateway's callback). */
    Card addCard(User u, String brand, String maskedPan, String panToken, String processorName) {
        if (maskedPan.isBlank() || panToken.isBlank()) throw fail("invalid-input");
        for (Card c : cards.values())
            if (c.owner.equals(u.id) && c.panToken.equals(panToken)) return c;
        Card c = new Card();
        c.id = nextCard++;
        c.owner = u.id;
        c.brand = brand.isBlank() ? "card" : brand;
        c.maskedPan = maskedPan;
        c.panToken = panToken;
        c.processor = processorName;
        c.created = now();
        cards.put(c.id, c);
        return c;
    }

    private JsonObject cardRemove(JsonObject b) {
        User u = user(b, "user_id");
        int id = num(b, "cards_id");
        Card c = cards.get(id);
        if (c == null) throw fail("invalid-input");
        if (c.owner.equals(u.id)) {
            cards.remove(id);
            for (Share s : shares) if (s.cardId == id && s.accepted) push(s.to, "card-share-revoked", "action", "card-share-revoked");
            shares.removeIf(s -> s.cardId == id);
        } else if (!shares.removeIf(s -> s.cardId == id && s.to.equals(u.id))) {
            throw fail("invalid-input");
        }
        return ok("cards", cardsOf(u));
    }

    private JsonObject cardShare(JsonObject b) {
        User owner = user(b, "user_id");
        Card c = cards.get(num(b, "cards_id"));
        if (c == null || !c.owner.equals(owner.id)) throw fail("invalid-input");
        String phone = str(b, "phone_number").replace(" ", "");
        if (!validPhone(phone)) throw fail("invalid-user_id2");
        User to = userByPhone(phone);
        if (to == null) throw fail("user-doesnt-exist");
        if (to.id.equals(owner.id)) throw fail("users-same");
        shares.removeIf(s -> s.cardId == c.id && s.to.equals(to.id));
        Share s = new Share();
        s.cardId = c.id;
        s.from = owner.id;
        s.to = to.id;
        s.time = now();
        shares.add(s);
        push(to.id, owner.firstName + " " + owner.lastName + " shared a card with you",
                "action", "card-share", "from_user_id", owner.id, "cards_id", c.id);
        return ok();
    }

    private JsonObject cardShareAccept(JsonObject b) {
        User from = user(b, "user_id"), to = user(b, "user_id2");
        int id = num(b, "cards_id");
        Share found = null;
        for (Share s : shares) if (s.cardId == id && s.from.equals(from.id) && s.to.equals(to.id) && !s.accepted) found = s;
        if (found == null) throw fail("invalid-input");
        found.accepted = true;
        found.time = now();
        push(from.id, to.firstName + " " + to.lastName + " accepted the card share", "action", "card-share-accepted");
        return ok("cards", cardsOf(to));
    }

    private JsonObject cardShareDecline(JsonObject b) {
        User from = user(b, "user_id"), to = user(b, "user_id2");
        if (!shares.removeIf(s -> s.from.equals(from.id) && s.to.equals(to.id) && !s.accepted)) throw fail("invalid-input");
        push(from.id, to.firstName + " " + to.lastName + " declined the card share", "action", "card-share-declined");
        return ok("cards", cardsOf(to));
    }

    private JsonObject cardRemoveUser(JsonObject b) {
        User owner = user(b, "user_id");
        User other = users.get(str(b, "user_id2"));
        int id = num(b, "cards_id");
        Card c = cards.get(id);
        if (other == null) throw fail("invalid-user_id2");
        if (c == null || !c.owner.equals(owner.id) || !shares.removeIf(s -> s.cardId == id && s.to.equals(other.id)))
            throw fail("invalid-input");
        push(other.id, "Card access revoked", "action", "card-share-revoked");
        return ok("cards", cardsOf(owner));
    }

    private JsonObject cardProcessorCredentials(JsonObject b) {
        User u = user(b, "user_id");
        boolean torbero = processor.equalsIgnoreCase("torbero");
        JsonObject creds = data.getAsJsonObject(torbero ? "torbero" : "monri");
        return ok("username", str(creds, "username"), "password", str(creds, "password"),
                "processor", torbero ? "torbeRo" : "monri", "currency", userGroup(u).get("currency").getAsString());
    }

    private JsonObject monriPrepare(JsonObject b) {
        JsonObject creds = data.getAsJsonObject("monri");
        if (!str(b, "merchant_key").equals(str(creds, "username")) || !str(b, "authenticity_token").equals(str(creds, "password"))
                || str(b, "currency").isBlank())
            throw fail("invalid-input");
        String id = UUID.randomUUID().toString().replace("-", "");
        JsonObject t = o("status", "approved", "id", id, "client_secret", "cs_" + id, "success", true);
        monriTransactions.put(id, o("currency", str(b, "currency"), "created", now()));
        return ok("data", t);
    }

    private JsonObject vaultMonri(JsonObject b) {
        User u = user(b, "user_id");
        addCard(u, str(b, "card_brand"), str(b, "masked_pan"), str(b, "pan_token"), "monri");
        return ok();
    }

    // ---------------------------------------------------------------- map, prices, rides

    private JsonObject groupAt(double lat, double lng) {
        JsonObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            double d = Geo.haversine(lat, lng, g.get("lat").getAsDouble(), g.get("lng").getAsDouble());
            if (d <= g.get("radius_km").getAsDouble() * 1000 && d < bestDist) {
                best = g;
                bestDist = d;
            }
        }
        return best;
    }

    private JsonObject groupJson(JsonObject g) {
        return o("countries_groups_id", g.get("countries_groups_id"), "online_payment_available", g.get("online_payment_available"),
                "car_display_radius", g.get("car_display_radius"), "card_processor", processor.equalsIgnoreCase("torbero") ? "torbeRo" : "monri",
                "loyalty_program", g.get("loyalty_program"), "allow_orders", g.get("allow_orders"));
    }

    private JsonObject serviceType(int groupId, int typeId) {
        for (JsonObject t : list("service_types", groupId)) if (t.get("id").getAsInt() == typeId) return t;
        throw fail("invalid-input");
    }

    private double speed() {
        return data.get("avg_speed_kmh").getAsDouble() / 3.6;
    }

    /** Minutes for the nearest free car of the group (offering the type, when given) to reach the point; 0 when none. */
    private int eta(int groupId, int typeId, double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (JsonObject car : cars.values()) {
            if (car.get("countries_groups_id").getAsInt() != groupId || car.get("services_id").getAsInt() != 0) continue;
            if (typeId != 0 && !car.getAsJsonArray("service_types").contains(new JsonPrimitive(typeId))) continue;
            best = Math.min(best, Geo.haversine(lat, lng, car.get("lat").getAsDouble(), car.get("lng").getAsDouble()));
        }
        return best == Double.MAX_VALUE ? 0 : (int) Math.max(1, Math.ceil(best / speed() / 60));
    }

    private JsonObject voucher(int groupId, String code) {
        if (code.isBlank()) return null;
        for (JsonObject v : list("vouchers", groupId)) {
            if (!v.get("code").getAsString().equalsIgnoreCase(code.trim())) continue;
            if (v.has("valid_until") && LocalDate.parse(v.get("valid_until").getAsString()).isBefore(LocalDate.now())) break;
            return v;
        }
        throw fail("invalid-voucher");
    }

    private static double discounted(double price, JsonObject voucher) {
        if (voucher == null) return price;
        double off = voucher.has("discount_amount") ? voucher.get("discount_amount").getAsDouble()
                : price * voucher.get("discount_percent").getAsDouble() / 100;
        return round2(Math.max(0.01, price - off));
    }

    /** The ServiceType with its "price" object for a route of the given length (tariff in data.json). */
    private JsonObject pricedType(JsonObject t, JsonObject g, double metres, JsonObject voucher, String base, int eta) {
        double seconds = metres / speed();
        double trip = round2(Math.max(0, metres / 1000 - t.get("start_trip").getAsDouble()) * t.get("price_per_km").getAsDouble());
        double duration = round2(seconds / 60 * t.get("price_per_minute").getAsDouble());
        double price = round2(Math.max(t.get("price_min").getAsDouble(), t.get("start_price").getAsDouble() + trip + duration));
        boolean fix = t.get("price_is_fix").getAsBoolean();
        double max = fix ? price : round2(price * t.get("max_factor").getAsDouble());
        double withDiscount = discounted(price, voucher);
        JsonObject p = o("price", price, "price_max", max, "price_is_fix", fix, "discount_applied", voucher != null,
                "price_w_discount", withDiscount, "price_w_discount_max", discounted(max, voucher),
                "price_trip", trip, "price_duration", duration, "discount_amount", round2(price - withDiscount));
        return o("id", t.get("id"), "service_name", t.get("service_name"), "price", p, "currency", g.get("currency"),
                "price_min", t.get("price_min"), "price_per_minute", t.get("price_per_minute"), "start_price", t.get("start_price"),
                "start_trip", t.get("start_trip"), "price_per_km", t.get("price_per_km"), "eta", eta,
                "pricing_details_available", 1, "icon_url", abs(base, t.get("icon_url").getAsString()),
                "increased_demand", 0, "service_notes", t.get("service_notes"),
                "passenger_count_min", t.get("passenger_count_min"), "passenger_count_max", t.get("passenger_count_max"),
                "enabled", !t.has("enabled") || t.get("enabled").getAsBoolean());
    }

    private static JsonObject address(String street, String house, String city, double lat, double lng) {
        return o("street", street, "house_no", house, "city", city, "lat", lat, "lng", lng);
    }

    /** The pickup (from_* or plain keys) and the "destinations" string of a request, each located. */
    private JsonObject pickup(JsonObject b, String prefix, String streetKey) {
        return located(address(str(b, streetKey), str(b, prefix + "house_no"), str(b, prefix + "city"), dbl(b, prefix + "lat"), dbl(b, prefix + "lng")));
    }

    /** Missing coordinates are geocoded, and an address with a house number lies at that number, as /geoCode puts it. */
    private JsonObject located(JsonObject a) {
        String house = str(a, "house_no").trim();
        if (dbl(a, "lat") == 0 && dbl(a, "lng") == 0 || !house.isEmpty() && !house.equals("0")) {
            double[] p = geo.geocode(str(a, "street"), str(a, "house_no"), str(a, "city"));
            a.addProperty("lat", p[0]);
            a.addProperty("lng", p[1]);
        }
        return a;
    }

    private List<JsonObject> destinations(JsonObject b) {
        List<JsonObject> out = new ArrayList<>();
        String raw = str(b, "destinations");
        if (raw.isBlank()) return out;
        try {
            for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject();
                out.add(located(address(str(d, "street"), str(d, "house_no"), str(d, "city"), dbl(d, "lat"), dbl(d, "lng"))));
            }
        } catch (IllegalStateException | com.google.gson.JsonParseException e) {
            throw fail("invalid-input");
        }
        return out;
    }

    private static List<double[]> points(JsonObject pickup, List<JsonObject> dests) {
        List<double[]> pts = new ArrayList<>();
        pts.add(new double[]{dbl(pickup, "lat"), dbl(pickup, "lng")});
        for (JsonObject d : dests) pts.add(new double[]{dbl(d, "lat"), dbl(d, "lng")});
        return pts;
    }

    private JsonObject getAvailableCars(JsonObject b, String base) {
        User u = user(b, "user_id");
        double lat = dbl(b, "lat"), lng = dbl(b, "lng");
        JsonObject g = groupAt(lat, lng);
        if (g == null) throw fail("group-not-found");
        int gid = g.get("countries_groups_id").getAsInt();
        u.groupId = gid;
        JsonArray types = new JsonArray();
        for (JsonObject t : list("service_types", gid)) types.add(o("id", t.get("id"), "service_name", t.get("service_name")));
        JsonArray free = new JsonArray();
        for (JsonObject car : cars.values()) {
            if (car.get("countries_groups_id").getAsInt() != gid || car.get("services_id").getAsInt() != 0) continue;
            double d = Geo.haversine(lat, lng, car.get("lat").getAsDouble(), car.get("lng").getAsDouble());
            if (d <= g.get("car_display_radius").getAsDouble())
                free.add(o("distance", Math.round(d), "lat", car.get("lat"), "lng", car.get("lng"), "bearing", car.get("bearing"), "cars_id", car.get("cars_id")));
        }
        String[] place = geo.reverse(lat, lng);
        return ok("street", place[0], "house_no", place[1], "city", place[2], "service_types", types, "cars", free,
                "countries_group", groupJson(g), "currency", g.get("currency"), "refresh_interval", g.get("refresh_interval"),
                "show_pickup", g.get("show_pickup"), "lat", lat, "lng", lng);
    }

    private JsonObject calculatePrice(JsonObject b, String base) {
        user(b, "user_id");
        JsonObject g = group(num(b, "countries_groups_id"));
        int gid = g.get("countries_groups_id").getAsInt();
        JsonObject from = pickup(b, "from_", "from_address");
        List<JsonObject> dests = destinations(b);
        JsonObject voucher = voucher(gid, str(b, "voucher"));
        List<double[]> pts = points(from, dests);
        double metres = Geo.length(pts);
        JsonArray types = new JsonArray();
        for (JsonObject t : list("service_types", gid))
            types.add(pricedType(t, g, metres, voucher, base, eta(gid, t.get("id").getAsInt(), dbl(from, "lat"), dbl(from, "lng"))));
        JsonArray addresses = new JsonArray();
        addresses.add(from);
        dests.forEach(addresses::add);
        return ok("service_types", types, "addresses", addresses, "points", Geo.legs(pts),
                "eta", String.valueOf(eta(gid, 0, dbl(from, "lat"), dbl(from, "lng"))),
                "max_gps_distance", g.get("max_gps_distance"),
                "route", o("success", true, "distance", Math.round(metres), "duration", Math.round(metres / speed())));
    }

    /** Checks a payment method against the user's cards, corporate account and saldo. */
    private void checkPayment(User u, String method, int cardsId, double price) {
        switch (method) {
            case "G":
                break;
            case "K":
            case "E":
                if (!canUseCard(u, cardsId)) throw fail("invalid-input");
                break;
            case "C":
                if (!u.corporateActive) throw fail("invalid-input");
                break;
            case "S":
                if (u.saldo < price) throw fail("invalid-input");
                break;
            default:
                throw fail("invalid-input");
        }
    }

    private void reprice(Ride r) {
        JsonObject g = group(r.groupId);
        List<double[]> pts = points(r.pickup, r.destinations);
        r.distance = Geo.length(pts);
        JsonObject priced = pricedType(serviceType(r.groupId, r.typeId), g, r.distance,
                r.voucher.isBlank() ? null : voucher(r.groupId, r.voucher), "", 0);
        r.price = priced.getAsJsonObject("price").get("price_w_discount").getAsDouble();
    }

    private JsonObject registerService(JsonObject b) {
        User u = user(b, "user_id");
        Ride r = new Ride();
        r.userId = u.id;
        r.groupId = group(num(b, "countries_groups_id")).get("countries_groups_id").getAsInt();
        JsonObject t = serviceType(r.groupId, num(b, "services_types_id"));
        r.typeId = t.get("id").getAsInt();
        r.passengers = num(b, "passenger_count");
        if (r.passengers < t.get("passenger_count_min").getAsInt() || r.passengers > t.get("passenger_count_max").getAsInt())
            throw fail("invalid-input");
        r.pickup = pickup(b, "from_", "from_address");
        r.destinations = destinations(b);
        r.details = str(b, "details");
        r.voucher = str(b, "voucher").trim();
        r.payment = str(b, "payment_method");
        r.cardsId = num(b, "cards_id");
        r.partnersId = num(b, "partners_id");
        r.currency = group(r.groupId).get("currency").getAsString();
        r.isOrder = num(b, "is_order") == 1;
        reprice(r);
        checkPayment(u, r.payment, r.cardsId, r.price);
        if (r.isOrder) {
            try {
                if (!LocalDateTime.parse(str(b, "order_time_arrival"), DATETIME).isAfter(LocalDateTime.now())) throw fail("invalid-input");
            } catch (java.time.format.DateTimeParseException e) {
                throw fail("invalid-input");
            }
            r.orderTime = str(b, "order_time_arrival");
            r.status = "ORDER";
        } else {
            r.status = "QUEUE";
        }
        r.id = nextRide++;
        rides.put(r.id, r);
        return ok("id", r.id, "countries_groups_id", r.groupId);
    }

    private List<Ride> ridesOf(User u) {
        List<Ride> out = new ArrayList<>();
        for (Ride r : rides.values()) if (r.userId.equals(u.id)) out.add(r);
        return out;
    }

    private Ride ride(User u, JsonObject b) {
        Ride r = rides.get(num(b, "services_id"));
        if (r == null || !r.userId.equals(u.id)) throw fail("invalid-services_id");
        return r;
    }

    Ride rideById(int id) {
        return rides.get(id);
    }

    private int timeLeftCancel(Ride r) {
        int window = data.get("cancel_window_sec").getAsInt();
        if (r.started || "FINISHED".equals(r.status) || "CANCELLED".equals(r.status)) return 0;
        if (r.acceptedAt == null) return window;
        return (int) Math.max(0, window - java.time.Duration.between(r.acceptedAt, LocalDateTime.now()).getSeconds());
    }

    private JsonObject statusJson(Ride r) {
        JsonObject g = group(r.groupId);
        JsonObject to = r.destinations.isEmpty() ? address("", "", "", 0, 0) : r.destinations.get(r.destinations.size() - 1);
        JsonArray dests = new JsonArray();
        r.destinations.forEach(dests::add);
        String status = switch (r.status) {
            case "ORDER" -> "QUEUE";
            case "CANCELLED" -> "UNKNOWN";
            default -> r.status;
        };
        JsonObject car = cars.get(r.carId);
        int eta = "ACCEPTED".equals(r.status) && !r.onAddress && car != null
                ? (int) Math.max(1, Math.ceil(Geo.haversine(car.get("lat").getAsDouble(), car.get("lng").getAsDouble(),
                        dbl(r.pickup, "lat"), dbl(r.pickup, "lng")) / speed() / 60)) : 0;
        return o("countries_groups_id", r.groupId, "service_status", status, "services_id", r.id, "rated", r.rated ? 1 : 0,
                "finished", "FINISHED".equals(r.status) ? 1 : 0, "from_address", str(r.pickup, "street"),
                "from_house_no", str(r.pickup, "house_no"), "from_city", str(r.pickup, "city"),
                "from_lat", r.pickup.get("lat"), "from_lng", r.pickup.get("lng"), "to_address", str(to, "street"),
                "to_house_no", str(to, "house_no"), "to_city", str(to, "city"), "to_lat", to.get("lat"), "to_lng", to.get("lng"),
                "time_left_cancel", timeLeftCancel(r), "destinations", dests, "eta", eta, "payment_method", r.payment,
                "cards_id", r.cardsId, "partners_id", r.partnersId, "voucher", r.voucher, "on_address", r.onAddress ? 1 : 0,
                "service_started", r.started ? 1 : 0, "call_car_enabled", car != null ? 1 : 0, "corporate_change", 0,
                "currency", r.currency, "price", r.price, "next_service", 0,
                "online_payment_available", g.get("online_payment_available"),
                "card_processor", processor.equalsIgnoreCase("torbero") ? "torbeRo" : "monri");
    }

    private JsonObject getServiceStatus(JsonObject b, String base) {
        Ride r = ride(user(b, "user_id"), b);
        JsonObject res = ok("service", statusJson(r));
        JsonObject car = cars.get(r.carId);
        if (car != null) {
            JsonObject d = car.getAsJsonObject("driver");
            String image = abs(base, d.get("image_url").getAsString());
            res.add("driver", o("worker", d.get("worker"), "driver_rating", d.get("driver_rating"), "driver_image_url", image));
            res.add("car", o("car_number", car.get("car_number"), "reg_plate", car.get("reg_plate"), "car_lat", car.get("lat"),
                    "car_lng", car.get("lng"), "bearing", car.get("bearing"), "speed", 0, "worker", d.get("worker"),
                    "driver_rating", d.get("driver_rating"), "car_phone_number", d.get("phone_number"),
                    "display", car.get("display"), "car_make", car.get("car_make"), "car_color", car.get("car_color")));
        }
        int eta = res.getAsJsonObject("service").get("eta").getAsInt();
        res.addProperty("eta", eta > 0 ? String.valueOf(eta) : "");
        List<double[]> pts = points(r.pickup, r.destinations);
        res.add("route", Geo.legs(pts));
        res.add("route_data", o("distance", Math.round(r.distance), "duration", Math.round(r.distance / speed()), "eta", eta));
        res.addProperty("queue_message", "ORDER".equals(r.status) ? data.get("order_message").getAsString() + " " + r.orderTime
                : data.get("queue_message").getAsString());
        return res;
    }

    private JsonObject cancelService(JsonObject b) {
        Ride r = ride(user(b, "user_id"), b);
        if (!"QUEUE".equals(r.status) && !"ACCEPTED".equals(r.status)) throw fail("invalid-services_id");
        if (r.started || ("ACCEPTED".equals(r.status) && timeLeftCancel(r) == 0)) throw fail("cannot_cancel_after_timeout");
        r.status = "CANCELLED";
        r.endedAt = LocalDateTime.now();
        freeCar(r);
        return ok();
    }

    private void freeCar(Ride r) {
        JsonObject car = cars.get(r.carId);
        if (car != null) car.addProperty("services_id", 0);
    }

    private JsonObject setCancelReason(JsonObject b) {
        Ride r = rides.get(num(b, "services_id"));
        if (r == null || !"CANCELLED".equals(r.status)) throw fail("invalid-services_id");
        if (str(b, "reason").isBlank()) throw fail("invalid-input");
        r.cancelReason = str(b, "reason");
        return ok();
    }

    private Ride changeableRide(JsonObject b) {
        Ride r = ride(user(b, "user_id"), b);
        if (r.started || !("QUEUE".equals(r.status) || "ACCEPTED".equals(r.status) || "ORDER".equals(r.status)))
            throw fail("invalid-services_id");
        return r;
    }

    private JsonObject updatePickupLocation(JsonObject b) {
        Ride r = changeableRide(b);
        r.pickup = pickup(b, "", "street");
        reprice(r);
        return ok();
    }

    private JsonObject updateDestinations(JsonObject b) {
        // Unlike the pickup, destinations change also after the ride started (the app offers it only then).
        Ride r = ride(user(b, "user_id"), b);
        if (!("QUEUE".equals(r.status) || "ACCEPTED".equals(r.status) || "ORDER".equals(r.status))) throw fail("invalid-services_id");
        r.destinations = destinations(b);
        reprice(r);
        return ok();
    }

    private JsonObject updatePaymentMethod(JsonObject b) {
        Ride r = ride(user(b, "user_id"), b);
        if ("FINISHED".equals(r.status) || "CANCELLED".equals(r.status)) throw fail("invalid-services_id");
        checkPayment(users.get(r.userId), str(b, "payment_method"), num(b, "cards_id"), r.price);
        r.payment = str(b, "payment_method");
        r.cardsId = num(b, "cards_id");
        r.partnersId = num(b, "partners_id");
        return ok();
    }

    private JsonObject rateDriver(JsonObject b) {
        Ride r = ride(user(b, "user_id"), b);
        if (!"FINISHED".equals(r.status)) throw fail("invalid-services_id");
        if (r.rated) throw fail("service_rated");
        int rating = num(b, "rating");
        if (rating < 1 || rating > 5) throw fail("invalid-input");
        r.rated = true;
        r.rating = rating;
        r.comment = str(b, "comment");
        return ok("show_rating_screen", rating == 5 ? 1 : 0);
    }

    private JsonObject archiveJson(Ride r, String base) {
        JsonObject to = r.destinations.isEmpty() ? address("", "", "", 0, 0) : r.destinations.get(r.destinations.size() - 1);
        JsonObject car = cars.get(r.carId);
        LocalDateTime start = r.startedAt != null ? r.startedAt : r.entered, end = r.endedAt != null ? r.endedAt : start;
        return o("services_id", r.id, "countries_groups_id", r.groupId, "rated", r.rated ? 1 : 0,
                "finished", "FINISHED".equals(r.status) ? 1 : 0, "price", r.price, "from_address", str(r.pickup, "street"),
                "from_house_no", str(r.pickup, "house_no"), "from_city", str(r.pickup, "city"), "to_address", str(to, "street"),
                "to_house_no", str(to, "house_no"), "to_city", str(to, "city"), "currency", r.currency,
                "time_service_end", end.format(DateTimeFormatter.ofPattern("HH:mm")),
                "time_service_start", start.format(DateTimeFormatter.ofPattern("HH:mm")),
                "date_service_end", end.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                "datetime_service_end", end.format(DATETIME),
                "worker", car == null ? "" : car.getAsJsonObject("driver").get("worker").getAsString(),
                "corporate_account", "C".equals(r.payment) ? 1 : 0, "distance", round2(r.distance / 1000),
                "payment_method", r.payment, "static_map_url", abs(base, "/static/map-" + r.id + ".png?c=cfe8cf&w=320&h=160"),
                "datetime_service_start", start.format(DATETIME),
                "car_number", car == null ? 0 : car.get("car_number").getAsInt(), "rating", r.rating);
    }

    private JsonObject getMyServices(JsonObject b, String base) {
        JsonArray a = new JsonArray();
        List<Ride> mine = ridesOf(user(b, "user_id"));
        for (int i = mine.size() - 1; i >= 0; i--) if ("FINISHED".equals(mine.get(i).status)) a.add(archiveJson(mine.get(i), base));
        return ok("services", a);
    }

    private JsonObject getActiveOrders(JsonObject b) {
        JsonArray a = new JsonArray();
        for (Ride r : ridesOf(user(b, "user_id"))) {
            if (!r.isOrder || "CANCELLED".equals(r.status) || "FINISHED".equals(r.status)) continue;
            JsonObject to = r.destinations.isEmpty() ? address("", "", "", 0, 0) : r.destinations.get(r.destinations.size() - 1);
            a.add(o("services_id", r.id, "countries_groups_id", r.groupId, "from_address", str(r.pickup, "street"),
                    "from_house_no", str(r.pickup, "house_no"), "from_city", str(r.pickup, "city"), "to_address", str(to, "street"),
                    "to_house_no", str(to, "house_no"), "to_city", str(to, "city"), "time_entered", r.entered.format(DATETIME),
                    "time_order_arrival", r.orderTime, "activated", "ORDER".equals(r.status) ? 0 : 1, "active", 1,
                    "finished", 0, "price", r.price, "currency", r.currency));
        }
        return ok("data", a);
    }

    private JsonObject cancelOrder(JsonObject b) {
        Ride r = ride(user(b, "user_id"), b);
        if (!"ORDER".equals(r.status)) throw fail("invalid-services_id");
        r.status = "CANCELLED";
        return ok();
    }

    /** /_control/ride: a driver's side of the ride. */
    JsonObject moveRide(Ride r, String to, int carId) {
        switch (to) {
            case "queue":
                if (!"ORDER".equals(r.status)) throw fail("invalid-services_id");
                r.status = "QUEUE";
                break;
            case "accepted": {
                if (!"QUEUE".equals(r.status) && !"ORDER".equals(r.status)) throw fail("invalid-services_id");
                JsonObject best = null;
                double bestDist = Double.MAX_VALUE;
                for (JsonObject car : cars.values()) {
                    if (car.get("services_id").getAsInt() != 0 || car.get("countries_groups_id").getAsInt() != r.groupId) continue;
                    if (carId != 0 ? car.get("cars_id").getAsInt() != carId
                            : !car.getAsJsonArray("service_types").contains(new JsonPrimitive(r.typeId))) continue;
                    double d = Geo.haversine(dbl(r.pickup, "lat"), dbl(r.pickup, "lng"), car.get("lat").getAsDouble(), car.get("lng").getAsDouble());
                    if (d < bestDist) {
                        best = car;
                        bestDist = d;
                    }
                }
                if (best == null) throw fail("no-free-car");
                best.addProperty("services_id", r.id);
                best.addProperty("bearing", Geo.bearing(best.get("lat").getAsDouble(), best.get("lng").getAsDouble(), dbl(r.pickup, "lat"), dbl(r.pickup, "lng")));
                r.carId = best.get("cars_id").getAsInt();
                r.status = "ACCEPTED";
                r.acceptedAt = LocalDateTime.now();
                break;
            }
            case "arrived":
                if (!"ACCEPTED".equals(r.status) || r.started) throw fail("invalid-services_id");
                r.onAddress = true;
                moveCar(r, r.pickup);
                break;
            case "started":
                if (!"ACCEPTED".equals(r.status)) throw fail("invalid-services_id");
                r.onAddress = true;
                r.started = true;
                r.startedAt = LocalDateTime.now();
                moveCar(r, r.pickup);
                break;
            case "finished":
                if (!"ACCEPTED".equals(r.status)) throw fail("invalid-services_id");
                finish(r);
                break;
            default:
                throw fail("invalid-input");
        }
        return ok("services_id", r.id, "service_status", r.status, "cars_id", r.carId);
    }

    private void moveCar(Ride r, JsonObject where) {
        JsonObject car = cars.get(r.carId);
        car.addProperty("bearing", Geo.bearing(car.get("lat").getAsDouble(), car.get("lng").getAsDouble(), dbl(where, "lat"), dbl(where, "lng")));
        car.add("lat", where.get("lat"));
        car.add("lng", where.get("lng"));
    }

    private void finish(Ride r) {
        if (!r.started) r.startedAt = LocalDateTime.now();
        r.started = true;
        r.status = "FINISHED";
        r.endedAt = LocalDateTime.now();
        if (!r.destinations.isEmpty()) moveCar(r, r.destinations.get(r.destinations.size() - 1));
        freeCar(r);
        User u = users.get(r.userId);
        JsonObject g = group(r.groupId);
        if (g.get("loyalty_program").getAsInt() == 1) u.points += g.get("loyalty_points_per_ride").getAsInt();
        if ("S".equals(r.payment)) addTransaction(u, -r.price, "service", r.groupId, r.id);
    }

    void addTransaction(User u, double amount, String action, int groupId, int servicesId) {
        double old = u.saldo;
        u.saldo = round2(u.saldo + amount);
        transactions.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, o("time_entered", now(), "saldo_old", round2(old),
                "saldo_new", u.saldo, "amount", round2(amount), "action", action, "countries_groups_id", groupId,
                "services_id", servicesId, "currency", u.currency));
    }

    JsonObject defaultGroup(User u) {
        return userGroup(u);
    }

    // ---------------------------------------------------------------- loyalty, content

    private JsonObject getLoyaltyPrograms(JsonObject b) {
        User u = user(b, "user_id");
        int gid = userGroup(u).get("countries_groups_id").getAsInt();
        JsonArray a = new JsonArray();
        for (JsonObject item : list("loyalty", gid)) {
            JsonObject x = o("title", item.get("title"), "description", item.get("description"), "points", item.get("points"), "id", item.get("id"));
            if (item.has("input")) x.add("input", item.get("input"));
            a.add(x);
        }
        return ok("loyalty_points", u.points, "countries_groups_id", gid, "data", a);
    }

    private JsonObject applyLoyaltyProgram(JsonObject b) {
        User u = user(b, "user_id");
        JsonObject item = null;
        for (JsonObject x : list("loyalty", num(b, "countries_groups_id"))) if (x.get("id").getAsInt() == num(b, "loyalty_id")) item = x;
        if (item == null) throw fail("invalid-loyalty_id");
        if (u.points < item.get("points").getAsInt()) throw fail("insufficient-loyalty_points");
        if (item.has("input") && str(b, "input").isBlank()) throw fail("invalid-input");
        u.points -= item.get("points").getAsInt();
        log.add(o("kind", "loyalty", "user_id", u.id, "loyalty_id", item.get("id"), "input", str(b, "input"), "time", now()));
        return ok("message", item.get("message"), "points_left", u.points);
    }

    private JsonObject getPromotions(JsonObject b, String base) {
        user(b, "user_id");
        JsonArray a = new JsonArray();
        for (JsonObject p : list("promotions", num(b, "countries_groups_id"))) {
            if (p.has("expiration_date") && LocalDate.parse(p.get("expiration_date").getAsString()).isBefore(LocalDate.now())) continue;
            JsonObject x = p.deepCopy();
            x.remove("countries_groups_id");
            for (String k : new String[]{"thumbnail_url", "media_url", "click_url"}) x.addProperty(k, abs(base, str(p, k)));
            a.add(x);
        }
        return ok("promotions", a);
    }

    private JsonObject getBanners(JsonObject b, String base) {
        user(b, "user_id");
        JsonArray a = new JsonArray();
        for (JsonObject p : list("banners", num(b, "countries_groups_id"))) {
            JsonObject x = p.deepCopy();
            x.remove("countries_groups_id");
            x.addProperty("banner_url", abs(base, str(p, "banner_url")));
            x.addProperty("click_action_url", abs(base, str(p, "click_action_url")));
            a.add(x);
        }
        return ok("data", a);
    }

    private JsonObject logged(String kind, JsonObject b) {
        user(b, "user_id");
        JsonObject entry = b.deepCopy();
        entry.addProperty("kind", kind);
        entry.addProperty("time", now());
        log.add(entry);
        return ok();
    }

    private JsonObject getContactsForCity(JsonObject b, String base) {
        JsonObject g = userGroup(user(b, "user_id"));
        JsonObject c = g.getAsJsonObject("contacts");
        String q = "?countries_groups_id=" + g.get("countries_groups_id").getAsInt();
        return ok("email", c.get("email"), "phone_number", c.get("phone_number"), "countries_groups_id", g.get("countries_groups_id"),
                "legal_information_url", base + "/pages/legal" + q, "change_phone_number_email", c.get("change_phone_number_email"),
                "company_account_info_page", base + "/pages/corporate" + q, "faq_url", base + "/pages/faq" + q);
    }

    /** HTML of a group's page (faq, terms, legal, corporate); null when unknown. */
    String page(int groupId, String name) {
        try {
            JsonObject pages = group(groupId).getAsJsonObject("pages");
            return pages.has(name) ? pages.get(name).getAsString() : null;
        } catch (Geo.Failure e) {
            return null;
        }
    }

    private JsonObject pageResponse(JsonObject b, String name) {
        String html = page(num(b, "countries_groups_id"), name);
        if (html == null) throw fail("invalid-input");
        return ok("page", html);
    }

    private JsonObject logPraiseAndComplaint(JsonObject b) {
        User u = user(b, "user_id");
        boolean known = false;
        for (JsonObject t : list("complaint_types", num(b, "countries_groups_id"))) known |= t.get("id").getAsInt() == num(b, "type_id");
        if (!known || str(b, "text").isBlank()) throw fail("invalid-input");
        if (num(b, "services_id") != 0) ride(u, b);
        return logged("complaint", b);
    }

    private JsonObject requestDriverEmployment(JsonObject b) {
        User u = user(b, "user_id");
        group(num(b, "countries_groups_id"));
        checkPerson(str(b, "first_name"), str(b, "last_name"), str(b, "email"));
        if (str(b, "phone_number").isBlank()) throw fail("invalid-input");
        if (!driverRequests.add(u.id)) throw fail("request-exists");
        return logged("driver-request", b);
    }

    private JsonObject getGroups(JsonObject b) {
        user(b, "user_id");
        JsonArray a = new JsonArray();
        for (JsonObject g : list("groups", 0))
            if (g.get("driver_applications").getAsInt() == 1)
                a.add(o("countries_groups_id", g.get("countries_groups_id"), "group_name", g.get("group_name")));
        return ok("groups", a);
    }

    private JsonObject getShareLocationUrl(JsonObject b, String base) {
        Ride r = ride(user(b, "user_id"), b);
        String url = base + "/share/" + r.shareToken;
        return ok("url", url, "title", data.get("share_title"), "message", data.get("share_message").getAsString() + " " + url);
    }

    Ride rideByShareToken(String token) {
        for (Ride r : rides.values()) if (r.shareToken.equals(token)) return r;
        return null;
    }

    JsonObject carOf(Ride r) {
        return cars.get(r.carId);
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one API path; null for a path the app does not call. */
    JsonObject handle(String path, JsonObject b, String base) {
        switch (path) {
            case "/checkUserPhoneNumber": return checkUserPhoneNumber(b);
            case "/registerUser": return registerUser(b);
            case "/authSMS": return checkPin(b, "auth_pin");
            case "/logInWithPin": return checkPin(b, "auth_pin");
            case "/missedCallAuth": return checkPin(b, "pin");
            case "/resendEmail":
            case "/sendLoginSMS":
            case "/resendAuthSMS": issuePin(user(b, "user_id")); return ok();
            case "/missedCallRequest": { User u = user(b, "user_id"); issuePin(u); return userResponse(u); }
            case "/getUser": return userResponse(user(b, "user_id"));
            case "/updateUser": return updateUser(b);
            case "/deleteUser": return deleteUser(b);
            case "/updatePushID": user(b, "user_id").pushId = str(b, "push_id"); return ok();
            case "/getGDPR": {
                User u = user(b, "user_id");
                return ok("gdpr", o("can_send_newsletter", u.gdpr[0], "can_send_service_end", u.gdpr[1], "can_send_push", u.gdpr[2],
                        "can_be_contacted_by_driver", u.gdpr[3]));
            }
            case "/applyGDPR": return applyGDPR(b);
            case "/requestCorporateAccount": {
                User u = user(b, "user_id");
                if (u.corporateRequested || u.corporateActive) throw fail("request-exists");
                u.corporateRequested = true;
                return ok();
            }
            case "/requestDriverEmployment": return requestDriverEmployment(b);
            case "/getGroups": return getGroups(b);
            case "/getContactsForCity": return getContactsForCity(b, base);
            case "/getTermsAndConditions": return pageResponse(b, "terms");
            case "/getFaq": return pageResponse(b, "faq");
            case "/getPraiseAndComplaintTypes": {
                group(num(b, "countries_groups_id"));
                JsonArray a = new JsonArray();
                list("complaint_types", num(b, "countries_groups_id")).forEach(a::add);
                return ok("data", a);
            }
            case "/logPraiseAndComplaint": return logPraiseAndComplaint(b);
            case "/versions/get": user(b, "user_id"); return ok("data", data.get("versions"));
            case "/getAvailableCars": return getAvailableCars(b, base);
            case "/geoCode": {
                double[] p = geo.geocode(str(b, "street"), str(b, "house_no"), str(b, "city"));
                return ok("lat", p[0], "lng", p[1]);
            }
            case "/autoCompleteStreetPOI": return ok("result", geo.search(num(b, "countries_groups_id"), str(b, "query")));
            case "/calculatePrice": return calculatePrice(b, base);
            case "/validateVoucher": {
                user(b, "user_id");
                if (voucher(num(b, "countries_groups_id"), str(b, "voucher")) == null) throw fail("invalid-voucher");
                return ok();
            }
            case "/registerService": return registerService(b);
            case "/getServiceStatus": return getServiceStatus(b, base);
            case "/cancelService": return cancelService(b);
            case "/getCancelReasons": {
                JsonArray a = new JsonArray();
                list("cancel_reasons", num(b, "countries_groups_id")).forEach(a::add);
                return ok("reasons", a);
            }
            case "/setCancelReason": return setCancelReason(b);
            case "/updatePickupLocation": return updatePickupLocation(b);
            case "/updateDestinations": return updateDestinations(b);
            case "/updatePaymentMethod": return updatePaymentMethod(b);
            case "/getShareLocationUrl": return getShareLocationUrl(b, base);
            case "/rateDriver": return rateDriver(b);
            case "/getActiveOrders": return getActiveOrders(b);
            case "/cancelOrder": return cancelOrder(b);
            case "/getMyServices": return getMyServices(b, base);
            case "/getServiceDetails": {
                Ride r = ride(user(b, "user_id"), b);
                if (!"FINISHED".equals(r.status)) throw fail("invalid-services_id");
                return ok("service", archiveJson(r, base));
            }
            case "/favoriteAdd": return favoriteAdd(b);
            case "/favoriteDelete": return favoriteDelete(b);
            case "/getCards": return ok("cards", cardsOf(user(b, "user_id")));
            case "/cardRemove": return cardRemove(b);
            case "/cardShare": return cardShare(b);
            case "/cardShareAccept": return cardShareAccept(b);
            case "/cardShareDecline": return cardShareDecline(b);
            case "/cardRemoveUser": return cardRemoveUser(b);
            case "/getCardProcessorCredentials": return cardProcessorCredentials(b);
            case "/monri/prepareTransaction": return monriPrepare(b);
            case "/vault/monri": return vaultMonri(b);
            case "/getAccountTransactionLog": {
                User u = user(b, "user_id");
                JsonArray a = new JsonArray();
                transactions.getOrDefault(u.id, List.of()).forEach(a::add);
                return ok("data", a);
            }
            case "/getLoyaltyPrograms": return getLoyaltyPrograms(b);
            case "/applyLoyaltyProgram": return applyLoyaltyProgram(b);
            case "/getPromotions": return getPromotions(b, base);
            case "/promotionClick": return logged("promotion-click", b);
            case "/getBanners": return getBanners(b, base);
            case "/logBannerView": return logged("banner-view", b);
            case "/logBannerClick": return logged("banner-click", b);
            default: return null;
        }
    }
}
