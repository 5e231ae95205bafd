/*
 * Part of the server replacement (see LocalServer): bookings (create, card booking, update, read
 * with paging and date filters, cancel, rating) with the status codes the app maps in
 * model/TripList.kt, and the receipt of a finished trip (a small PDF written here).
 */
package localserver;

import static localserver.LocalServer.arr;
import static localserver.LocalServer.error;
import static localserver.LocalServer.json;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.ok;
import static localserver.LocalServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

final class Bookings {

    static final List<String> OPEN = Arrays.asList("01", "02", "X1", "X2", "11", "12");
    static final List<String> PAYMENTS = Arrays.asList("1", "2", "3", "21", "24", "94");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static final class Booking {
        int id, userId, rating, preauthChecks;
        String status = "01", reference, firstname, lastname, mobile, country, email, message, ratingComment;
        String number, street, zipcode, city, depPlaceId, destination, destPlaceId, card, priceId, cab;
        double depLat, depLng, preauthAmount;
        Double destLat, destLng, price, driverLat, driverLng;
        List<String> specifics = new ArrayList<>();
        long callTime, preauthCreated;
        Long bookingTime, confirmed, approach, imminent, onSite, onBoard, dropped;
        Integer driverWaiting;
        String hubId, preauthStatus, paymentStatus; // card booking
    }

    static final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    private static int nextId;

    private Bookings() {
    }

    /** Past trips of the test account: airport (on account, rated), cancelled, station (in-app card 1001). */
    static void reset() {
        bookings.clear();
        nextId = 1;
        long day = 24 * 3600_000L, now = System.currentTimeMillis();
        seed(now - 20 * day, "ang-aeroport-angers-loire", "ang-rue-saint-aubin-12", "1", "Z1", "28", 5, "Chauffeur ponctuel, merci !");
        seed(now - 10 * day, "ang-gare-saint-laud", "ang-chu", "24", "31", null, 0, null);
        seed(now - 3 * day, "ang-place-du-ralliement", "ang-gare-saint-laud", "94", "Z1", "12", 0, null).card = "1001";
    }

    private static Booking seed(long time, String from, String to, String payment, String status, String cab, int rating, String comment) {
        Accounts.User u = Accounts.users.get(1);
        Geo.Place a = Geo.place(from), d = Geo.place(to);
        Booking b = new Booking();
        fill(b, obj("address", obj("number", a.number, "street", a.street, "zipCode", a.zipcode, "city", a.city, "latitude", a.lat,
                "longitude", a.lng, "placeId", a.placeId), "destination", d.name + ", " + d.city, "destinationLatitude", d.lat,
                "destinationLongitude", d.lng, "destinationPlaceId", d.placeId, "specifics", arr("22", "5", payment)), u);
        register(b, u).callTime = time - 3600_000L;
        b.bookingTime = time;
        b.confirmed = b.callTime + 60_000L;
        b.status = status;
        b.rating = rating;
        b.ratingComment = comment;
        if (cab != null) {
            b.cab = cab;
            b.approach = time - 600_000L;
            b.imminent = time - 120_000L;
            b.onSite = time;
            b.onBoard = time + 120_000L;
            b.dropped = b.onBoard + Geo.price(a.lat, a.lng, d.lat, d.lng, Instant.ofEpochMilli(time).atZone(Geo.PARIS)).duration * 1000;
            b.driverLat = d.lat;
            b.driverLng = d.lng;
            b.driverWaiting = 0;
            b.price = fare(b);
        }
        return b;
    }

    private static Booking register(Booking b, Accounts.User u) {
        b.id = nextId++;
        b.userId = u.id;
        b.reference = String.format("AAT-%06d", b.id);
        bookings.put(b.id, b);
        return b;
    }

    static boolean isOpen(Booking b) {
        return OPEN.contains(b.status);
    }

    static boolean hasOpenBookings(int userId) {
        return bookings.values().stream().anyMatch(b -> b.userId == userId && isOpen(b));
    }

    /** The price of a trip: its estimate, else the tariff for its distance at its time. */
    static double fare(Booking b) {
        if (b.priceId != null && Geo.estimates.containsKey(b.priceId)) return Geo.estimates.get(b.priceId).total;
        if (b.destLat == null || b.destLng == null) return Geo.MINIMUM;
        return Geo.price(b.depLat, b.depLng, b.destLat, b.destLng, Instant.ofEpochMilli(when(b)).atZone(Geo.PARIS)).total;
    }

    /** The status number the app derives, as model/TripList.kt maps it. */
    static int appStatus(Booking b) {
        switch (b.status) {
            case "0": return 0;
            case "01": case "X1": case "X2": return 1;
            case "02": return 2;
            case "11": case "12":
                return b.onBoard != null ? 9 : b.onSite != null ? 8 : b.imminent != null ? 7 : b.approach != null ? 6 : 5;
            case "Z1": case "Z2": return 10;
            case "SU": return 12;
            default: return 11;
        }
    }

    static long when(Booking b) {
        return b.bookingTime != null ? b.bookingTime : b.callTime;
    }

    static String iso(Long ms) {
        return ms == null ? null : LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), Geo.PARIS).format(ISO);
    }

    /** A booking as model/TripList.kt reads it, with model/Booking.kt's own names beside. */
    static JsonObject tripJson(Booking b) {
        Dispatch.Taxi t = Dispatch.byCab(b.cab);
        return obj("id", b.id, "status", b.status, "rating", b.rating, "ratingComment", b.ratingComment,
                "axygestId", b.reference, "mobile", b.mobile, "email", b.email, "price", b.price,
                "firstname", b.firstname, "lastname", b.lastname, "country", b.country,
                "number", b.number, "street", b.street, "zipcode", b.zipcode, "city", b.city,
                "departureLatitude", b.depLat, "departureLongitude", b.depLng, "departurePlaceId", b.depPlaceId,
                "destination", b.destination, "destinationLatitude", b.destLat, "destinationLongitude", b.destLng,
                "destinationPlaceId", b.destPlaceId, "specificIds", String.join(";", b.specifics),
                "arraySpecificIds", arr(b.specifics.toArray()), "message", b.message, "driverWaiting", b.driverWaiting,
                "bookingDatetime", iso(b.bookingTime), "callDatetime", iso(b.callTime), "confirmedDatetime", iso(b.confirmed),
                "approachDatetime", iso(b.approach), "imminentArrivalDatetime", iso(b.imminent),
                "onSiteDatetime", iso(b.onSite), "onBoardDatetime", iso(b.onBoard), "droppedDatetime", iso(b.dropped),
                "driverLatitude", b.driverLat, "driverLongitude", b.driverLng,
                "driverCode", t == null ? null : "Taxi " + t.cabId, "chaufCode", t == null ? null : t.driver,
                "brandCar", t == null ? null : t.brand, "modelCar", t == null ? null : t.model,
                "colorCar", t == null ? null : t.colour, "plate", t == null ? null : t.plate,
                // model/Booking.kt names (answer of POST ws/bookings, PUT ws/bookings/{id}, GET ws/bookings/validcb/{hubId})
                "userId", b.userId, "bookingConfirmedDatetime", iso(b.confirmed), "depLatitude", b.depLat,
                "depLongitude", b.depLng, "usr_firstname", b.firstname, "usr_lastname", b.lastname, "usr_mobile", b.mobile,
                "usr_country", b.country, "usr_email", b.email, "usr_message", b.message, "waitingForDriver", b.driverWaiting,
                "driverLat", b.driverLat, "driverLng", b.driverLng, "driverArrivalTime", b.driverWaiting == null
                        || !b.status.equals("11") ? null : iso(System.currentTimeMillis() + b.driverWaiting * 60_000L));
    }

    /** model/BookingCB.kt: the booking with its pre-authorisation. */
    private static JsonObject cbJson(Booking b) {
        JsonObject o = tripJson(b);
        for (Map.Entry<String, JsonElement> e : obj("hubId", b.hubId, "datePreauthCreation", iso(b.preauthCreated),
                "preauthRedirectUrl", LocalServer.SERVER_URL + "/payment/preauth/" + b.hubId,
                "preauthAmount", String.format(Locale.ROOT, "%.2f", b.preauthAmount), "preauthSecureMode", Payments.secureMode(b),
                "preauthStatus", b.preauthStatus, "paymentStatus", b.paymentStatus).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static LocalServer.Res controlGet(int id) {
        Booking b = bookings.get(id);
        return b == null ? error(404, "Course introuvable") : ok(b.hubId == null ? tripJson(b) : cbJson(b));
    }

    private static Booking find(String id) {
        return id.matches("\\d{1,9}") ? bookings.get(Integer.parseInt(id)) : null;
    }

    // ------------------------------------------------------------------ read (api/v1/bookings)

    /** GET api/v1/bookings: type=new|old|all, start/length paging, startDate "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" (Paris time). */
    static LocalServer.Res read(LocalServer.Req r) {
        Accounts.User u = Accounts.basic(r);
        if (u == null) return Accounts.unauthorized();
        String type = r.blank("type") ? "all" : r.p("type"), sd = r.p("startDate");
        long from;
        try {
            from = sd == null ? Long.MIN_VALUE : (sd.length() == 10 ? LocalDate.parse(sd).atStartOfDay()
                    : LocalDateTime.parse(sd.replace(' ', 'T'))).atZone(Geo.PARIS).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return error(400, "startDate illisible : " + sd);
        }
        List<Booking> all = new ArrayList<>(), found = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (b.userId == u.id && !(type.equals("new") && !isOpen(b) || type.equals("old") && isOpen(b))) all.add(b);
        }
        for (Booking b : all) if (when(b) >= from) found.add(b);
        Comparator<Booking> byDate = Comparator.comparingLong(Bookings::when);
        found.sort(type.equals("old") ? byDate.reversed() : byDate);
        int start = r.d("start") == null ? 0 : r.d("start").intValue(), length = r.d("length") == null ? found.size() : r.d("length").intValue();
        JsonArray page = arr();
        for (int i = Math.max(0, start); i < Math.min(found.size(), start + Math.max(0, length)); i++) page.add(tripJson(found.get(i)));
        return ok(obj("recordsTotal", all.size(), "recordsFiltered", found.size(), "bookings", page));
    }

    // ------------------------------------------------------------------ create / update (ws/bookings, ws/bookingscb)

    private static String str(JsonObject o, String... names) {
        for (String n : names) {
            JsonElement e = o == null ? null : o.get(n);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isBlank() && !e.getAsString().equals("null")) return e.getAsString().trim();
        }
        return null;
    }

    private static Double num(JsonObject o, String... names) {
        try {
            return str(o, names) == null ? null : Double.valueOf(str(o, names));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads a BookingRequest body into b; returns an error message, or null when it is valid. Names
     * read: address {city, street, number, zipCode, latitude, longitude, placeId}, date
     * ("yyyy-MM-dd HH:mm:ss", none = now), specifics [ids], destination, destinationLatitude,
     * destinationLongitude, destinationPlaceId, card, priceId, message, firstname, lastname, country,
     * mobile, email (a few other spellings are accepted too).
     */
    private static String fill(Booking b, JsonObject body, Accounts.User u) {
        if (body == null) return "Corps de requête JSON attendu";
        JsonObject addr = null;
        for (String n : new String[]{"address", "departure", "pickup"}) if (body.has(n) && body.get(n).isJsonObject()) addr = body.getAsJsonObject(n);
        Double lat = num(addr, "latitude", "lat"), lng = num(addr, "longitude", "lng");
        if (lat == null || lng == null) return "Adresse de départ manquante";
        if (!Geo.covered(lat, lng)) return "Adresse de départ hors de la zone desservie";
        b.number = str(addr, "number");
        b.street = str(addr, "street");
        b.zipcode = str(addr, "zipCode", "zipcode", "zip");
        b.city = str(addr, "city");
        b.depLat = lat;
        b.depLng = lng;
        b.depPlaceId = str(addr, "placeId");
        b.destination = str(body, "destination");
        b.destLat = num(body, "destinationLatitude");
        b.destLng = num(body, "destinationLongitude");
        b.destPlaceId = str(body, "destinationPlaceId");
        if (b.destination == null || b.destLat == null || b.destLng == null) return "Destination manquante";
        b.specifics.clear();
        for (String n : new String[]{"specifics", "specificIds", "specifs"}) {
            JsonElement spe = body.get(n);
            if (spe != null && spe.isJsonArray()) spe.getAsJsonArray().forEach(e -> b.specifics.add(e.getAsString()));
            else if (spe != null && spe.isJsonPrimitive()) b.specifics.addAll(Arrays.asList(spe.getAsString().split("[;,]")));
        }
        b.specifics.removeIf(String::isBlank);
        if (b.specifics.stream().filter(PAYMENTS::contains).count() != 1) return "Choisissez un moyen de paiement";
        if (b.specifics.contains("1") && !u.company) return "Paiement en compte non autorisé pour ce compte";
        String date = str(body, "date", "bookingDatetime", "datetime");
        try {
            b.bookingTime = date == null ? null : LocalDateTime.parse(date.replace(' ', 'T')).atZone(Geo.PARIS).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return "Date de réservation illisible : " + date;
        }
        if (b.bookingTime != null && b.bookingTime < System.currentTimeMillis() - 5 * 60_000L) return "La date de réservation est passée";
        b.firstname = Objects.requireNonNullElse(str(body, "firstname"), u.firstname);
        b.lastname = Objects.requireNonNullElse(str(body, "lastname"), u.lastname);
        b.mobile = Objects.requireNonNullElse(str(body, "mobile"), u.mobile);
        b.country = Objects.requireNonNullElse(str(body, "country"), u.country);
        b.email = Objects.requireNonNullElse(str(body, "email"), u.email);
        b.message = str(body, "message");
        b.card = str(body, "card");
        b.priceId = str(body, "priceId");
        b.price = Geo.estimates.containsKey(b.priceId) ? Geo.estimates.get(b.priceId).total : null;
        return null;
    }

    /** POST ws/bookings; POST ws/bookingscb (payment 94 with an active card: pre-authorisation). */
    static LocalServer.Res create(LocalServer.Req r, boolean cb) {
        Accounts.User u = Accounts.basic(r);
        if (u == null) return Accounts.unauthorized();
        Booking b = new Booking();
        String error = fill(b, r.json, u);
        if (error == null && cb != b.specifics.contains("94")) error = cb ? "Le paiement par carte dans l'application est attendu"
                : "Réservez par carte dans l'application";
        if (error == null && cb && !Payments.activeCard(u.id, b.card)) error = "Carte bancaire invalide";
        if (error != null) return status(400, error);
        register(b, u).callTime = System.currentTimeMillis();
        if (!cb) return ok(obj("statusCode", 200, "statusMessage", "Course enregistrée", "booking", tripJson(b)));
        Payments.preauthorize(b);
        return ok(obj("statusCode", 200, "statusMessage", "Course enregistrée, pré-autorisation en cours", "booking", cbJson(b)));
    }

    /** PUT ws/bookings/{id}: only while no taxi is assigned, and not for a card booking. */
    static LocalServer.Res update(LocalServer.Req r, String id) {
        Accounts.User u = Accounts.basic(r);
        if (u == null) return Accounts.unauthorized();
        Booking b = find(id), copy = new Booking();
        if (b == null) return status(400, "Course introuvable");
        if (b.userId != u.id) return status(403, "Cette course ne vous appartient pas");
        if (!b.status.equals("01") && !b.status.equals("02")) return status(403, "La course ne peut plus être modifiée");
        String error = fill(copy, r.json, u);
        if (error == null && (copy.specifics.contains("94") || b.hubId != null)) error = "Une course payée par carte ne peut pas être modifiée";
        if (error != null) return status(400, error);
        fill(b, r.json, u); // valid: read again into the booking itself
        return ok(obj("statusCode", 200, "statusMessage", "Course modifiée", "booking", tripJson(b)));
    }

    /** GET ws/bookings/{id}/delete-booking: 200 cancelled, 400 unknown, 403 not yours or too late. */
    static LocalServer.Res cancel(LocalServer.Req r, String id) {
        Accounts.User u = Accounts.basic(r);
        if (u == null) return Accounts.unauthorized();
        Booking b = find(id);
        if (b == null) return status(400, "Course introuvable");
        if (b.userId != u.id) return status(403, "Cette course ne vous appartient pas");
        if (!isOpen(b) || b.onBoard != null) return status(403, "La course ne peut plus être annulée");
        b.status = "31";
        Dispatch.release(b);
        if (b.hubId != null && !"SUCCEEDED".equals(b.paymentStatus)) b.paymentStatus = b.preauthStatus = "CANCELED";
        return status(200, "Course annulée");
    }

    /** POST ws/bookings/{id}/rating (form rate "4.0", comment): HTTP 200 only for a finished trip of yours. */
    static LocalServer.Res rate(LocalServer.Req r, String id) {
        Accounts.User u = Accounts.basic(r);
        if (u == null) return Accounts.unauthorized();
        Booking b = find(id);
        Double rate = r.d("rate");
        if (b == null || b.userId != u.id) return error(404, "Course introuvable");
        if (!b.status.startsWith("Z")) return error(400, "La course n'est pas terminée");
        if (rate == null || rate < 1 || rate > 5) return error(400, "Note entre 1 et 5 attendue");
        b.rating = (int) Math.round(rate);
        b.ratingComment = r.p("comment");
        return status(200, "Merci pour votre note");
    }

    // ------------------------------------------------------------------ receipt

    /** GET ws/akoscbuser/{usr}/booking/{id}/document/2: {document: base64 PDF} of a finished trip. */
    static LocalServer.Res receipt(LocalServer.Req r, String usr, String id, String docType) {
        Accounts.User u = Accounts.basic(r);
        if (u == null) return Accounts.unauthorized();
        if (!String.valueOf(u.id).equals(usr)) return json(403, obj("label", "error.cabuser.not_found"));
        Booking b = find(id);
        if (b == null || b.userId != u.id || !docType.equals("2") || !b.status.startsWith("Z")) return json(404, obj("label", "error.document.not_found"));
        double price = b.price == null ? fare(b) : b.price;
        String[] lines = {"Allo Angers Taxi - Place de la Gare, 49100 Angers", "", "REÇU DE COURSE " + b.reference,
                "Client : " + b.firstname + " " + b.lastname, "Date : " + iso(when(b)).replace('T', ' '),
                "Départ : " + (b.number == null ? "" : b.number + " ") + b.street + ", " + b.city,
                "Arrivée : " + (b.destination == null ? "-" : b.destination), "Taxi : " + (b.cab == null ? "-" : "Taxi " + b.cab),
                "Paiement : " + (b.specifics.contains("94") ? "Carte bancaire (application)" : b.specifics.contains("1")
                        ? "Paiement en compte" : "Paiement à bord"),
                String.format(Locale.FRENCH, "Montant TTC : %.2f EUR, dont TVA 10 %% : %.2f EUR", price, price / 11)};
        return ok(obj("document", Base64.getEncoder().encodeToString(pdf(lines)), "name", "receipt_" + b.id + ".pdf"));
    }

    /** A one-page PDF 1.4 with the lines in Helvetica (WinAnsi, so French accents print). */
    static byte[] pdf(String[] lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.writeBytes(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = out.size();
        out.writeBytes((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
