/*
 * A small replacement, for this build, of every server the app calls (booking API, hub, Places web
 * service, public IP, legal notices, card payment pages, Google Calendar events), on this machine
 * only. It runs in-process on the JDK's HTTP server at the address of BuildConfig.SERVER_URL and
 * keeps its state in memory.
 * The SMS gateway, the taxi dispatch and the card payment provider inside it are plain stand-ins
 * (SmsGateway, Dispatch, Payments); tests drive them through the /control/... calls below.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LocalServer {

    public static final String SERVER_URL = fr.alloangerstaxi.android.BuildConfig.SERVER_URL;
    static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");

    private static HttpServer server;
    private static ExecutorService executor;
    private static boolean seeded;

    private LocalServer() {
    }

    /** Starts the server once (daemon threads); later calls do nothing while it runs. */
    public static synchronized void start() {
        if (server != null) return;
        synchronized (LOCK) {
            if (!seeded) reset();
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(SERVER_URL).getPort()), 0);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", LocalServer::handle);
            // the server's dispatcher thread takes the daemon flag of the thread that starts it
            Thread starter = new Thread(s::start, "local-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("[server] à l'écoute sur " + SERVER_URL);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Impossible de démarrer le serveur sur " + SERVER_URL, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Puts every piece of state back to the seed data. */
    public static void reset() {
        synchronized (LOCK) {
            Geo.reset();
            SmsGateway.reset();
            Accounts.reset();
            Dispatch.reset();
            Payments.reset();
            Bookings.reset();
            Calendars.reset();
            seeded = true;
        }
    }

    // ------------------------------------------------------------------ accessors for tests

    /** The last SMS code sent to this phone ("+33612345678", "0612345678"...), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return SmsGateway.lastCode(phone);
        }
    }

    /** Whether an account holds this e-mail (confirmed or not). */
    public static boolean hasAccount(String email) {
        synchronized (LOCK) {
            return Accounts.byEmail(email) != null;
        }
    }

    /** The push id (sent with POST ws/subscribers or POST ws/subscribers/setMobileId) the server holds for this account, or null. */
    public static String mobileToken(String email) {
        synchronized (LOCK) {
            Accounts.User u = Accounts.byEmail(email);
            return u == null ? null : u.mobileToken;
        }
    }

    /**
     * Moves a booking on as dispatch would: one step (appStatus -1), or until the app reads that
     * status (2, 5 to 10, or 11 cancelled by dispatch). Answers the booking as GET api/v1/bookings
     * shows it (JSON), or {statusCode, statusMessage} when it cannot move.
     */
    public static String advanceBooking(int bookingId, int appStatus) {
        synchronized (LOCK) {
            return new String(Dispatch.advance(bookingId, appStatus).body(), StandardCharsets.UTF_8);
        }
    }

    /** The payment provider's answer for a pre-authorisation: only a test sets it paid. */
    public static boolean setPreauthPaid(String hubId) {
        synchronized (LOCK) {
            return Payments.setPaid(hubId);
        }
    }

    /** The events the Calendar API replacement keeps for this Google account (a JSON array). */
    public static String calendarEvents(String account) {
        synchronized (LOCK) {
            return Calendars.events(account).toString();
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static final class Req {
        String method;
        String[] seg;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json;
        HttpExchange ex;

        /** A parameter (query, form, multipart or top-level JSON field); "null" reads as null. */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.equals("null") ? null : v.trim();
        }

        boolean blank(String name) {
            return p(name) == null || p(name).isEmpty();
        }

        Double d(String name) {
            try {
                return Double.valueOf(p(name));
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** An answer: status, content type, body, and the Location of a redirect (or null). */
    record Res(int status, String type, byte[] body, String location) {
    }

    /** A JSON answer; members whose value is null are left out (Gson's default). */
    static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    static Res ok(JsonElement body) {
        return json(200, body);
    }

    static Res text(int status, String type, String body) {
        return new Res(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    /** HTTP 200 with {"statusCode": code, "statusMessage": message}, the way the ws/ calls answer. */
    static Res status(Object code, String message) {
        return ok(obj("statusCode", code, "statusMessage", message));
    }

    static Res error(int http, String message) {
        return json(http, obj("statusCode", http, "statusMessage", message));
    }

    /** A JSON object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(el(o));
        return a;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = parse(ex);
            synchronized (LOCK) {
                res = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = error(500, "Erreur interne : " + e);
        }
        if (res == null) res = error(404, "Ressource introuvable");
        if (res.location() != null) ex.getResponseHeaders().set("Location", res.location());
        if (res.type() != null) ex.getResponseHeaders().set("Content-Type", res.type());
        boolean empty = res.body().length == 0 || res.status() == 204;
        ex.sendResponseHeaders(res.status(), empty ? -1 : res.body().length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body());
            }
        }
        ex.close();
    }

    private static Res route(Req r) {
        String[] s = r.seg;
        String path = String.join("/", s), last = s.length == 0 ? "" : s[s.length - 1];
        if (s.length == 0) return Accounts.page("Allo Angers Taxi", "Réservez votre taxi à Angers avec l'application.");
        switch (s[0]) {
            case "reservation":
                return s.length < 3 ? null : s[1].equals("api") ? routeApi(r, s) : s[1].equals("ws") ? routeWs(r, s, last) : null;
            case "hub":
                if (path.equals("hub/protocol/openid-connect/token")) return Accounts.token(r);
                if (s.length < 3 || !s[1].equals("v2.0")) return null;
                if (!Accounts.bearerValid(r)) return json(401, obj("error", "invalid_token", "error_description", "Jeton absent ou expiré"));
                switch (path.substring("hub/v2.0/".length())) {
                    case "radar": return Dispatch.radar(r);
                    case "estimates/price": return Geo.estimate(r);
                    case "groups/available": return Dispatch.available(r);
                    case "gis/nearbysearch": return Geo.gisNearby(r);
                    case "bookings/poi": return Geo.poi(r);
                    default: return null;
                }
            case "maps":
                // Only the JSON form of Places Nearby Search is served; the path with the xml
                // output form, which Google's web service also offers, falls through to the 404
                // answer.
                return path.equals("maps/api/place/nearbysearch/json") ? Geo.placesNearby(r) : null;
            case "ip":
                return text(200, "text/plain", r.ex.getRemoteAddress().getAddress().getHostAddress());
            case "legal":
                return Accounts.page("Mentions légales", "Éditeur : Allo Angers Taxi, Place de la Gare, 49100 Angers.</p>"
                        + "<p>Les données de réservation servent uniquement à l'exécution des courses.");
            case "payment":
                return Payments.route(r, s);
            case "control":
                return routeControl(r, s);
            case "calendar":
                return Calendars.insert(r, s);
            default:
                return null;
        }
    }

    // /reservation/api/v1/...
    private static Res routeApi(Req r, String[] s) {
        switch (s.length < 4 ? "" : s[3]) {
            case "user":
                return Accounts.resetPassword(r);
            case "favorites":
                if (s.length == 4 && r.method.equals("GET")) return Accounts.favorites(r);
                if (s.length == 4 && r.method.equals("POST")) return Accounts.addFavorite(r);
                return s.length == 5 && r.method.equals("DELETE") ? Accounts.deleteFavorite(r, s[4]) : null;
            case "bookings":
                return Bookings.read(r);
            default:
                return null;
        }
    }

    // /reservation/ws/...
    private static Res routeWs(Req r, String[] s, String last) {
        switch (s[2]) {
            case "subscribers":
                if (s.length == 3) return Accounts.signUp(r);
                switch (last) {
                    case "login": return Accounts.login(r);
                    case "checksmscode": return Accounts.checkSms(r);
                    case "sendsmscode": return Accounts.resendSms(r);
                    case "setMobileId": return Accounts.setMobileId(r);
                    case "delete": return Accounts.delete(r);
                    default: return null;
                }
            case "legalNotices":
                return ok(obj("statusCode", 200, "url", SERVER_URL + "/legal"));
            case "misc":
                return Accounts.specifics(r);
            case "addresses":
                if (s.length == 3) return r.method.equals("GET") ? Accounts.addresses(r) : Accounts.saveAddress(r);
                return s.length == 4 && r.method.equals("DELETE") ? Accounts.deleteAddress(r, s[3]) : null;
            case "bookingscb":
                return Bookings.create(r, true);
            case "bookings":
                if (s.length == 3) return Bookings.create(r, false);
                if (s.length == 5 && s[3].equals("validcb")) return Payments.validCb(r, s[4]);
                if (s.length == 4 && r.method.equals("PUT")) return Bookings.update(r, s[3]);
                if (s.length == 5 && last.equals("delete-booking")) return Bookings.cancel(r, s[3]);
                return s.length == 5 && last.equals("rating") ? Bookings.rate(r, s[3]) : null;
            default:
                return Payments.routeWs(r, s);
        }
    }

    // /control/...: the calls of the stand-ins (SMS gateway, dispatch, payment provider) and of the state
    private static Res routeControl(Req r, String[] s) {
        String path = String.join("/", s);
        if (path.equals("control/reset")) {
            reset();
            return status(200, "État remis aux données initiales");
        }
        if (path.equals("control/sms") || path.equals("control/mail")) return SmsGateway.control(r, s[1].equals("mail"));
        if (path.matches("control/bookings/\\d+")) return Bookings.controlGet(Integer.parseInt(s[2]));
        if (path.matches("control/bookings/\\d+/advance")) {
            return Dispatch.advance(Integer.parseInt(s[2]), r.d("to") == null ? -1 : r.d("to").intValue());
        }
        if (path.matches("control/preauth/[^/]+/paid")) {
            return Payments.setPaid(s[2]) ? ok(obj("statusCode", 200, "hubId", s[2], "paymentStatus", "SUCCEEDED"))
                    : error(404, "Pré-autorisation inconnue");
        }
        return null;
    }

    // ------------------------------------------------------------------ request parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase();
        String raw = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        r.seg = raw.isEmpty() ? new String[0] : Arrays.stream(raw.split("/+")).map(LocalServer::decode).toArray(String[]::new);
        parseForm(ex.getRequestURI().getRawQuery(), r.params);

        byte[] body = ex.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        if (body.length == 0) return r;
        if (type.toLowerCase().contains("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            return r;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                r.json = e.isJsonObject() ? e.getAsJsonObject() : obj("data", e);
                for (Map.Entry<String, JsonElement> m : r.json.entrySet()) {
                    if (m.getValue().isJsonPrimitive()) r.params.put(m.getKey(), m.getValue().getAsString());
                }
                return r;
            } catch (RuntimeException ignored) {
                // not JSON after all: read as a form below
            }
        }
        parseForm(text, r.params);
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data: text fields go to params, file parts to files (by field name). */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the round trip
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(sep < 0 ? "" : part.substring(0, sep));
            if (!name.find()) continue;
            String content = part.substring(sep + 4);
            byte[] bytes = (content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, sep).toLowerCase().contains("filename=")) r.files.put(name.group(1), bytes);
            else r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
