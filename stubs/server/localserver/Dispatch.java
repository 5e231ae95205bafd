/*
 * A plain stand-in for the taxi dispatch behind the server replacement: a fleet of taxis around
 * Angers that move a little at each radar call, and the moves of a booking through its statuses
 * (confirmed, taxi assigned with its driver, car and ETA, approach, imminent arrival, on site, on
 * board, finished) that real dispatch would make. Nothing moves by itself: a test calls
 * POST /control/bookings/{id}/advance[?to=N] (N = the status the app reads: 2, 5 to 10, or 11 for a
 * cancellation by dispatch). The app sees the result through GET api/v1/bookings and the push
 * message it is given; no push is sent from here.
 */
package localserver;

import static localserver.LocalServer.arr;
import static localserver.LocalServer.error;
import static localserver.LocalServer.json;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.ok;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class Dispatch {

    static final String MAIN = "Allo Angers Taxi", PMR = "Taxis PMR Anjou";

    static final class Taxi {
        String cabId, company, brand, model, colour, plate, driver;
        double lat, lng, heading;
        Integer bookingId;
    }

    static final List<Taxi> fleet = new ArrayList<>();
    private static Random random;

    private Dispatch() {
    }

    static void reset() {
        fleet.clear();
        random = new Random(49100);
        String[] seed = {"07 Peugeot 508 noire GA-107-AT 47.4735 -0.5561", "12 Toyota Corolla grise GB-212-AT 47.4652 -0.5573",
                "15 Skoda Superb blanche GC-315-AT 47.4791 -0.5503", "21 Mercedes Classe_E noire GD-421-AT 47.4687 -0.5432",
                "23 Toyota Prius blanche GE-523-AT 47.4610 -0.5490", "28 Volkswagen Passat bleue GF-628-AT 47.4760 -0.5645",
                "31 Peugeot 5008 grise GG-731-AT 47.4838 -0.5590", "34 Renault Espace noire GH-834-AT 47.4571 -0.5612",
                "40 Kia Niro blanche GJ-940-AT 47.4702 -0.5343", "42 Tesla Model_3 noire GK-142-AT 47.4885 -0.5455",
                "51 Renault Trafic blanche GL-251-PA 47.4663 -0.5505", "53 Peugeot Traveller grise GM-353-PA 47.4809 -0.5358"};
        String[] drivers = {"Karim B.", "Sophie L.", "Marc T.", "Nadia R.", "Julien P.", "Claire M.",
                "Thomas G.", "Inès D.", "Paul V.", "Léa C.", "Yann F.", "Emma H."};
        for (int i = 0; i < seed.length; i++) {
            String[] f = seed[i].split(" ");
            Taxi t = new Taxi();
            t.cabId = f[0];
            t.company = f[4].endsWith("PA") ? PMR : MAIN;
            t.brand = f[1];
            t.model = f[2].replace('_', ' ');
            t.colour = f[3];
            t.plate = f[4];
            t.lat = Double.parseDouble(f[5]);
            t.lng = Double.parseDouble(f[6]);
            t.driver = drivers[i];
            t.heading = random.nextDouble() * 2 * Math.PI;
            fleet.add(t);
        }
    }

    static Taxi byCab(String cabId) {
        for (Taxi t : fleet) if (t.cabId.equals(cabId)) return t;
        return null;
    }

    /** Free taxis drive on 20 to 80 m, turning a little, and head back when 4 km out of the centre. */
    private static void move() {
        Geo.Point c = Geo.data.center;
        for (Taxi t : fleet) {
            if (t.bookingId != null) continue;
            if (Geo.distance(t.lat, t.lng, c.lat, c.lng) > 4000) t.heading = Math.atan2(c.lng - t.lng, c.lat - t.lat);
            t.heading += (random.nextDouble() - 0.5) * 0.8;
            double metres = 20 + random.nextDouble() * 60;
            t.lat += metres * Math.cos(t.heading) / 111_320.0;
            t.lng += metres * Math.sin(t.heading) / (111_320.0 * Math.cos(Math.toRadians(t.lat)));
        }
    }

    /** GET v2.0/radar: free taxis within radius (m); HTTP 200 when the point is in the covered zone, else 206. */
    static LocalServer.Res radar(LocalServer.Req r) {
        Double lat = r.d("latitude"), lng = r.d("longitude"), radius = r.d("radius");
        if (lat == null || lng == null) return json(400, obj("error", "latitude and longitude are required"));
        move();
        JsonArray a = arr();
        for (Taxi t : fleet) {
            if (t.bookingId == null && (radius == null || Geo.distance(lat, lng, t.lat, t.lng) <= radius)) {
                a.add(obj("cabId", t.cabId, "companyName", t.company, "latitude", t.lat, "longitude", t.lng));
            }
        }
        return json(Geo.covered(lat, lng) ? 200 : 206, a);
    }

    /** GET v2.0/groups/available: the groups with a free taxi within 10 km of a covered point, with their vehicles. */
    static LocalServer.Res available(LocalServer.Req r) {
        Double lat = r.d("latitude"), lng = r.d("longitude");
        if (lat == null || lng == null) return json(400, obj("error", "latitude and longitude are required"));
        JsonArray a = arr();
        String[] groups = {MAIN, PMR};
        for (int i = 0; i < groups.length; i++) {
            String g = groups[i];
            if (Geo.covered(lat, lng) && fleet.stream().anyMatch(t -> t.company.equals(g) && t.bookingId == null
                    && Geo.distance(lat, lng, t.lat, t.lng) <= 10000)) {
                a.add(obj("id", i + 1, "name", g, "specificities", i == 0
                        ? arr(obj("id", 22, "label", "Berline"), obj("id", 11, "label", "Break"), obj("id", 12, "label", "Monospace"))
                        : arr(obj("id", 4, "label", "PMR"), obj("id", 23, "label", "Van"))));
            }
        }
        return ok(a);
    }

    static double nearestFreeTaxiMetres(double lat, double lng) {
        return fleet.stream().filter(t -> t.bookingId == null).mapToDouble(t -> Geo.distance(lat, lng, t.lat, t.lng)).min().orElse(0);
    }

    static void release(Bookings.Booking b) {
        Taxi t = byCab(b.cab);
        if (t != null && Integer.valueOf(b.id).equals(t.bookingId)) t.bookingId = null;
    }

    // ------------------------------------------------------------------ booking moves

    /** One step on (to < 0), or steps until the app reads status "to"; answers the booking as GET api/v1/bookings shows it. */
    static LocalServer.Res advance(int id, int to) {
        Bookings.Booking b = Bookings.bookings.get(id);
        if (b == null) return error(404, "Course introuvable");
        if (b.hubId != null && !"SUCCEEDED".equals(b.paymentStatus)) return error(409, "Pré-autorisation non payée");
        if (to == 11) {
            if (!Bookings.isOpen(b)) return error(409, "Course déjà terminée");
            b.status = "A2";
            release(b);
            return ok(Bookings.tripJson(b));
        }
        if (to >= 0 && to != 2 && (to < 5 || to > 10)) return error(400, "Statut inconnu : " + to);
        do {
            String error = step(b);
            if (error != null) return json(409, obj("statusCode", 409, "statusMessage", error, "booking", Bookings.tripJson(b)));
        } while (to >= 0 && Bookings.appStatus(b) != to);
        return ok(Bookings.tripJson(b));
    }

    private static String step(Bookings.Booking b) {
        long now = System.currentTimeMillis();
        Taxi t = byCab(b.cab);
        switch (b.status) {
            case "01":
                if (b.bookingTime != null && b.bookingTime - now > 30 * 60_000L) {
                    b.status = "02";
                    b.confirmed = now;
                    return null;
                }
                return assign(b, now);
            case "02":
                return assign(b, now);
            case "11":
                if (b.approach == null) {
                    b.approach = now;
                    driveTowards(b, t, 0.5);
                } else if (b.imminent == null) {
                    b.imminent = now;
                    driveTowards(b, t, 0.8);
                } else if (b.onSite == null) {
                    b.onSite = now;
                    driveTowards(b, t, 1);
                } else {
                    b.onBoard = now;
                    b.status = "12";
                }
                return null;
            case "12":
                b.dropped = now;
                b.status = "Z1";
                if (t != null && b.destLat != null && b.destLng != null) {
                    t.lat = b.destLat;
                    t.lng = b.destLng;
                    b.driverLat = t.lat;
                    b.driverLng = t.lng;
                }
                b.driverWaiting = 0;
                if (b.price == null) b.price = Bookings.fare(b);
                release(b);
                return null;
            default:
                return "La course ne peut plus avancer (statut " + b.status + ")";
        }
    }

    /** The nearest free taxi (a wheelchair one when the booking asks for vehicle 4 or 23). */
    private static String assign(Bookings.Booking b, long now) {
        boolean pmr = b.specifics.contains("4") || b.specifics.contains("23");
        Taxi best = null;
        for (Taxi t : fleet) {
            if (t.bookingId != null || pmr && !t.company.equals(PMR)) continue;
            if (best == null || Geo.distance(b.depLat, b.depLng, t.lat, t.lng) < Geo.distance(b.depLat, b.depLng, best.lat, best.lng)) best = t;
        }
        if (best == null) return "Aucun taxi disponible";
        best.bookingId = b.id;
        b.cab = best.cabId;
        b.status = "11";
        if (b.confirmed == null) b.confirmed = now;
        driveTowards(b, best, 0);
        return null;
    }

    /** Puts the taxi a fraction of the way to the pick-up point and works out the ETA in minutes. */
    private static void driveTowards(Bookings.Booking b, Taxi t, double fraction) {
        if (t == null) return;
        t.lat += (b.depLat - t.lat) * fraction;
        t.lng += (b.depLng - t.lng) * fraction;
        b.driverLat = t.lat;
        b.driverLng = t.lng;
        double metres = Geo.distance(t.lat, t.lng, b.depLat, b.depLng);
        b.driverWaiting = fraction >= 1 ? 0 : (int) Math.max(1, Math.ceil(metres / (Geo.AVERAGE_KMH / 3.6) / 60));
    }
}
