/*
 * Stand-in for the WIZI taxi backend's HTTP front (API_URL, http://127.0.0.1:18080), which cannot
 * be had. Every POST path of API.java goes to Backend; GET /static/, /pages/ and /share/ serve the
 * images, web pages and ride-share page whose URLs the backend hands out; POST /vault/torbero is
 * the TorbeRo vault callback (the payment gateway reports a vaulted card there). /_control/ paths
 * stand in for the drivers, the SMS/e-mail gateway and the push service, for tests and tries.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int DEFAULT_PORT = 18080;

    private final Object lock = new Object();
    private final Path dataFile;
    private Backend backend;

    private StubServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.backend = new Backend(loadData());
    }

    /** Starts the server on 127.0.0.1 (port from the first argument, default 18080) and blocks. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = create(port);
        server.start();
        System.out.println("stub backend listening on http://127.0.0.1:" + port + " (data " + findData() + ")");
        Thread.currentThread().join();
    }

    /**
     * Starts the server on 127.0.0.1:18080 with daemon threads unless something listens there
     * already. The bound port is the guard, so callers in other class loaders share one server.
     */
    public static void ensureStarted() {
        HttpServer server;
        try {
            server = create(DEFAULT_PORT);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread starter = new Thread(server::start, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static HttpServer create(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub;
        try {
            stub = new StubServer(findData());
        } catch (IOException | RuntimeException e) {
            server.stop(0);
            throw e;
        }
        server.createContext("/", stub::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    /** data.json: the stubserver.data system property, else stubs/server/data.json above the working or class directory. */
    private static Path findData() throws IOException {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return Paths.get(prop);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory is enough
        }
        for (Path start : starts)
            for (Path p = start; p != null; p = p.getParent())
                if (Files.isRegularFile(p.resolve("stubs/server/data.json"))) return p.resolve("stubs/server/data.json");
        throw new IOException("stubs/server/data.json not found (set -Dstubserver.data=...)");
    }

    private JsonObject loadData() throws IOException {
        return JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            try {
                if (path.startsWith("/static/")) {
                    // The JVM's URL.getContent() turns an image/png answer into an image source; the app casts it to a stream.
                    send(ex, 200, "application/octet-stream", png(query));
                    return;
                }
                if (path.startsWith("/pages/") || path.startsWith("/share/")) {
                    String html;
                    synchronized (lock) {
                        html = path.startsWith("/pages/") ? backend.page(intParam(query, "countries_groups_id"), path.substring(7))
                                : sharePage(path.substring(7));
                    }
                    if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject result;
                synchronized (lock) {
                    if (path.startsWith("/_control/")) {
                        result = control(path.substring(10), query);
                    } else if (path.equals("/vault/torbero")) {
                        result = torberoCallback(fields(body, query, ex.getRequestHeaders().getFirst("Content-Type")));
                    } else {
                        result = backend.handle(path, body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(), base);
                    }
                }
                if (result == null) send(ex, 404, "application/json; charset=utf-8", "{\"response\":\"not-found\"}".getBytes(StandardCharsets.UTF_8));
                else json(ex, result);
            } catch (Geo.Failure f) {
                JsonObject error = Backend.o("response", f.code);
                if (path.equals("/getCancelReasons")) error.add("reasons", new JsonArray());
                // The app reads codes from HTTP 200; the gateway's callback call needs a failing status.
                send(ex, path.equals("/vault/torbero") ? 400 : 200, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
            } catch (com.google.gson.JsonParseException | IllegalStateException e) {
                json(ex, Backend.o("response", "invalid-input"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Query or form parameters; a literal '+' stays '+' (phone numbers). */
    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k.replace("+", "%2B"), StandardCharsets.UTF_8), URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static int intParam(Map<String, String> q, String k) {
        try {
            return Integer.parseInt(q.getOrDefault(k, "0").trim());
        } catch (NumberFormatException e) {
            throw new Geo.Failure("invalid-input");
        }
    }

    /** A solid-colour placeholder PNG: ?c=RRGGBB&w=..&h=.. */
    private static byte[] png(Map<String, String> q) throws IOException {
        int w = Math.min(1024, Math.max(1, q.containsKey("w") ? intParam(q, "w") : 64));
        int h = Math.min(1024, Math.max(1, q.containsKey("h") ? intParam(q, "h") : 64));
        int rgb = Integer.parseInt(q.getOrDefault("c", "9e9e9e").replaceAll("[^0-9a-fA-F]", "0"), 16);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String sharePage(String token) {
        Backend.Ride r = backend.rideByShareToken(token);
        if (r == null) return null;
        JsonObject car = backend.carOf(r);
        String where = car == null ? "" : "<p>Car " + car.get("reg_plate").getAsString() + " at " + car.get("lat") + ", " + car.get("lng") + "</p>";
        return "<html><body><h1>Ride " + r.id + "</h1><p>" + r.status + "</p>" + where + "</body></html>";
    }

    // ---------------------------------------------------------------- TorbeRo vault callback

    /** JSON body, form body or query string of the callback. */
    private static JsonObject fields(String body, Map<String, String> query, String contentType) {
        JsonObject f = new JsonObject();
        query.forEach(f::addProperty);
        if (body.isBlank()) return f;
        if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
            params(body).forEach(f::addProperty);
        } else {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) f.add(e.getKey(), e.getValue());
        }
        return f;
    }

    private static String first(JsonObject f, String... keys) {
        for (String k : keys) if (!Backend.str(f, k).isBlank()) return Backend.str(f, k);
        return "";
    }

    private JsonObject torberoCallback(JsonObject f) {
        Backend.User u = backend.userById(first(f, "user_id", "external_id"));
        if (u == null || u.deleted) throw new Geo.Failure("invalid-user_id");
        String status = first(f, "status").toLowerCase();
        if (!status.isEmpty() && !status.equals("success") && !status.equals("approved")) throw new Geo.Failure("invalid-input");
        Backend.Card c = backend.addCard(u, first(f, "card_brand", "brand"), first(f, "masked_pan", "card_masked_pan"),
                first(f, "pan_token", "token"), "torbero");
        return Backend.ok("id", c.id);
    }

    // ---------------------------------------------------------------- control

    private Backend.User controlUser(Map<String, String> q) {
        Backend.User u = q.containsKey("user_id") ? backend.userById(q.get("user_id")) : backend.userByPhone(q.getOrDefault("phone", "").trim());
        if (u == null) throw new Geo.Failure("invalid-user_id");
        return u;
    }

    private JsonObject control(String name, Map<String, String> q) throws IOException {
        switch (name) {
            case "pin": {
                Backend.User u = controlUser(q);
                if (u.pin == null) throw new Geo.Failure("no-pin");
                return Backend.ok("user_id", u.id, "phone_number", u.phone, "pin", u.pin);
            }
            case "ride": {
                Backend.Ride r = backend.rideById(intParam(q, "services_id"));
                if (r == null) throw new Geo.Failure("invalid-services_id");
                return backend.moveRide(r, q.getOrDefault("status", ""), intParam(q, "cars_id"));
            }
            case "processor": {
                String p = q.getOrDefault("name", "").toLowerCase();
                if (!p.equals("monri") && !p.equals("torbero")) throw new Geo.Failure("invalid-input");
                backend.processor = p;
                return Backend.ok("processor", p.equals("torbero") ? "torbeRo" : "monri");
            }
            case "user": {
                Backend.User u = controlUser(q);
                if (q.containsKey("saldo")) {
                    backend.addTransaction(u, Double.parseDouble(q.get("saldo")), "topup",
                            backend.defaultGroup(u).get("countries_groups_id").getAsInt(), 0);
                }
                if (q.containsKey("points")) u.points = intParam(q, "points");
                if (q.containsKey("corporate")) {
                    u.corporateId = intParam(q, "corporate");
                    u.corporateActive = u.corporateId != 0;
                }
                if (q.containsKey("blacklisted")) u.blacklisted = intParam(q, "blacklisted") == 1;
                return Backend.ok("user_id", u.id, "saldo", u.saldo, "points", u.points, "corporate_account_id", u.corporateId,
                        "blacklisted", u.blacklisted);
            }
            case "pushes": {
                JsonArray a = new JsonArray();
                for (JsonObject p : backend.pushes) if (!q.containsKey("user_id") || Backend.str(p, "user_id").equals(q.get("user_id"))) a.add(p);
                return Backend.ok("pushes", a);
            }
            case "log": {
                JsonArray a = new JsonArray();
                for (JsonObject e : backend.log) if (!q.containsKey("kind") || Backend.str(e, "kind").equals(q.get("kind"))) a.add(e);
                return Backend.ok("log", a);
            }
            case "reset": {
                backend = new Backend(loadData());
                return Backend.ok("processor", backend.processor);
            }
            default:
                return null;
        }
    }
}
