/*
 * Part of the server replacement (see LocalServer): the place data of /places.json, distances,
 * the covered zone, the price estimate with its route (a straight line, as a Google encoded
 * polyline), and the nearby searches: the Places web service shape (/maps/api/...), the hub's GIS
 * search and its pick-up points (POI).
 */
package localserver;

import static localserver.LocalServer.arr;
import static localserver.LocalServer.json;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.ok;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Geo {

    static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    // tariff: pick-up charge, price per km by day and by night (19h-7h and Sundays), minimum fare
    static final double PICK_UP = 2.60, PER_KM_DAY = 1.21, PER_KM_NIGHT = 1.81, MINIMUM = 7.30;
    // airport trips from or to town (within 8 km of the centre) are sold at a flat rate
    static final double AIRPORT_FLAT_DAY = 45.0, AIRPORT_FLAT_NIGHT = 55.0;
    static final double AVERAGE_KMH = 35.0;

    static final class Point {
        String name;
        double lat, lng, radiusKm;
    }

    static final class Place {
        String placeId, name, number, street, zipcode, city;
        double lat, lng;
        List<String> types = new ArrayList<>();
        List<Point> pickupPoints = new ArrayList<>();

        String vicinity() {
            return (number == null || number.isEmpty() ? "" : number + " ") + street + ", " + city;
        }
    }

    static final class Data {
        String city;
        Point center, coverage;
        List<Place> places = new ArrayList<>();
    }

    static final class Estimate {
        String id;
        double total, low, high, approach, ride;
        long distance, duration;
        boolean flat;
    }

    static Data data;
    static final Map<String, Estimate> estimates = new HashMap<>();
    private static int nextEstimate;

    private Geo() {
    }

    static void reset() {
        if (data == null) {
            try (Reader in = new InputStreamReader(Geo.class.getResourceAsStream("/places.json"), StandardCharsets.UTF_8)) {
                data = new Gson().fromJson(in, Data.class);
            } catch (Exception e) {
                throw new IllegalStateException("places.json illisible", e);
            }
        }
        estimates.clear();
        nextEstimate = 1;
    }

    static Place place(String placeId) {
        for (Place p : data.places) if (p.placeId.equals(placeId)) return p;
        return null;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean covered(double lat, double lng) {
        return distance(lat, lng, data.coverage.lat, data.coverage.lng) <= data.coverage.radiusKm * 1000;
    }

    private static boolean near(double lat, double lng, String type, double metres) {
        return data.places.stream().anyMatch(p -> p.types.contains(type) && distance(lat, lng, p.lat, p.lng) <= metres);
    }

    // ------------------------------------------------------------------ price estimate (POST v2.0/estimates/price)

    static LocalServer.Res estimate(LocalServer.Req r) {
        Double lat1 = r.d("pickupLatitude"), lng1 = r.d("pickupLongitude");
        Double lat2 = r.d("destinationLatitude"), lng2 = r.d("destinationLongitude");
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return json(400, obj("error", "pickup and destination coordinates are required"));
        }
        ZonedDateTime when = ZonedDateTime.now(PARIS);
        try {
            if (r.p("departureDate") != null) when = OffsetDateTime.parse(r.p("departureDate")).atZoneSameInstant(PARIS);
        } catch (RuntimeException ignored) {
            // an unreadable date prices the trip for now
        }
        Estimate e = price(lat1, lng1, lat2, lng2, when);
        e.id = "est-" + nextEstimate++;
        estimates.put(e.id, e);
        return ok(obj("id", e.id, "totalAmount", e.total, "approachAmount", e.approach, "rideAmount", e.ride,
                "flatRateAmount", e.flat ? e.total : null, "pickUpAmount", PICK_UP, "distance", e.distance,
                "duration", e.duration, "lowPriceRange", e.low, "highPriceRange", e.high,
                "displayType", e.flat ? "FLAT_RATE" : "RANGE",
                "display", e.flat ? euros(e.total) : euros(e.low) + " - " + euros(e.high),
                "path", straightPolyline(lat1, lng1, lat2, lng2)));
    }

    /** The tariff: by distance (day or night rate, approach of the nearest free taxi when leaving now), or flat to/from the airport. */
    static Estimate price(double lat1, double lng1, double lat2, double lng2, ZonedDateTime when) {
        boolean night = when.getHour() < 7 || when.getHour() >= 19 || when.getDayOfWeek() == DayOfWeek.SUNDAY;
        double perKm = night ? PER_KM_NIGHT : PER_KM_DAY;
        double metres = distance(lat1, lng1, lat2, lng2);
        Estimate e = new Estimate();
        e.distance = Math.round(metres);
        e.duration = Math.round(metres / (AVERAGE_KMH / 3.6));
        long ahead = when.toEpochSecond() - System.currentTimeMillis() / 1000;
        if (ahead > -15 * 60 && ahead < 15 * 60) e.approach = round2(Dispatch.nearestFreeTaxiMetres(lat1, lng1) / 1000 * perKm);
        e.ride = round2(metres / 1000 * perKm);
        boolean inTown1 = distance(lat1, lng1, data.center.lat, data.center.lng) <= 8000;
        boolean inTown2 = distance(lat2, lng2, data.center.lat, data.center.lng) <= 8000;
        e.flat = near(lat1, lng1, "airport", 500) && inTown2 || near(lat2, lng2, "airport", 500) && inTown1;
        if (e.flat) {
            e.total = e.low = e.high = night ? AIRPORT_FLAT_NIGHT : AIRPORT_FLAT_DAY;
        } else {
            e.total = round2(Math.max(MINIMUM, PICK_UP + e.approach + e.ride));
            e.low = Math.max(MINIMUM, Math.floor(e.total * 0.95));
            e.high = Math.ceil(e.total * 1.15);
        }
        return e;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** "45 €", "7,30 €" */
    static String euros(double v) {
        return String.format(Locale.FRENCH, v % 1 == 0 ? "%.0f €" : "%.2f €", v);
    }

    /** A straight route as a Google encoded polyline, one point about every 500 m. */
    static String straightPolyline(double lat1, double lng1, double lat2, double lng2) {
        int steps = (int) Math.max(1, Math.min(50, distance(lat1, lng1, lat2, lng2) / 500));
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (int i = 0; i <= steps; i++) {
            long lat = Math.round((lat1 + (lat2 - lat1) * i / steps) * 1e5);
            long lng = Math.round((lng1 + (lng2 - lng1) * i / steps) * 1e5);
            encode(lat - prevLat, sb);
            encode(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        long s = v < 0 ? ~(v << 1) : v << 1;
        while (s >= 0x20) {
            sb.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        sb.append((char) (s + 63));
    }

    // ------------------------------------------------------------------ nearby searches

    private static String fold(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Places within radius of the point, matching the type and the keyword, nearest first. */
    static List<Place> nearby(double lat, double lng, double radius, String type, String keyword) {
        List<Place> found = new ArrayList<>();
        for (Place p : data.places) {
            if (distance(lat, lng, p.lat, p.lng) > radius) continue;
            if (type != null && !type.isEmpty() && !p.types.contains(type)) continue;
            if (keyword != null && !keyword.isBlank()
                    && !fold(p.name + " " + p.street + " " + String.join(" ", p.types)).contains(fold(keyword.trim()))) continue;
            found.add(p);
        }
        found.sort(Comparator.comparingDouble(p -> distance(lat, lng, p.lat, p.lng)));
        return found;
    }

    /** A place in the Google nearby-search shape ("place_id") or the hub's GIS shape ("placeId"). */
    private static JsonObject placeJson(Place p, String idKey) {
        return obj(idKey, p.placeId, "name", p.name, "vicinity", p.vicinity(), "geometry", obj("location", obj("lat", p.lat, "lng", p.lng)),
                "types", arr(p.types.toArray()));
    }

    /** Google Places web service, nearby search: /maps/api/place/nearbysearch/json?key=&location=lat,lng&radius=... */
    static LocalServer.Res placesNearby(LocalServer.Req r) {
        // Any non-blank key is taken here, while the Places web service checks the key and denies
        // a request whose key it does not accept.
        if (r.blank("key")) return ok(obj("status", "REQUEST_DENIED", "error_message", "You must use an API key", "results", arr()));
        String[] loc = r.blank("location") ? new String[0] : r.p("location").split(",");
        JsonArray results = arr();
        try {
            // Matches come nearest first and all in one list, while the Places web service ranks
            // by prominence unless rankby=distance is asked and gives at most twenty results a
            // page with a next_page_token for more.
            for (Place p : nearby(Double.parseDouble(loc[0]), Double.parseDouble(loc[1]), Math.min(50000, Double.parseDouble(r.p("radius"))),
                    r.p("type"), r.p("keyword"))) results.add(placeJson(p, "place_id"));
        } catch (RuntimeException e) {
            return ok(obj("status", "INVALID_REQUEST", "results", arr()));
        }
        return ok(obj("status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results));
    }

    /** GET v2.0/gis/nearbysearch?latitude=&longitude=&radius=&type=&keyword= (PlaceModel(JSONObject) shape). */
    static LocalServer.Res gisNearby(LocalServer.Req r) {
        Double lat = r.d("latitude"), lng = r.d("longitude"), radius = r.d("radius");
        if (lat == null || lng == null) return json(400, obj("error", "latitude and longitude are required"));
        JsonArray a = arr();
        for (Place p : nearby(lat, lng, radius == null ? 5000 : radius, r.p("type"), r.p("keyword"))) a.add(placeJson(p, "placeId"));
        return ok(a);
    }

    /** GET v2.0/bookings/poi?latitude=&longitude=&placeId=: the place's pick-up points, else the points of interest within 300 m. */
    static LocalServer.Res poi(LocalServer.Req r) {
        Double lat = r.d("latitude"), lng = r.d("longitude");
        Place at = r.blank("placeId") ? null : place(r.p("placeId"));
        if (at == null && (lat == null || lng == null)) return json(400, obj("error", "latitude and longitude are required"));
        JsonArray a = arr();
        if (at != null) {
            for (Point pt : at.pickupPoints) a.add(obj("name", pt.name, "vicinity", at.vicinity(), "city", at.city, "lat", pt.lat, "lng", pt.lng));
            lat = at.lat;
            lng = at.lng;
        }
        if (a.size() > 0) return ok(a);
        for (Place p : nearby(lat, lng, 300, "point_of_interest", null)) {
            if (p != at) a.add(obj("name", p.name, "vicinity", p.vicinity(), "city", p.city, "lat", p.lat, "lng", p.lng));
        }
        return ok(a);
    }
}
