/*
 * Part of the server replacement (see LocalServer): accounts (sign-up, SMS code check, login,
 * password reset, deletion, push id), the Basic credentials and the hub's tokens, favourites,
 * billing addresses, and the company's form specifics, settings and information.
 */
package localserver;

import static localserver.LocalServer.arr;
import static localserver.LocalServer.error;
import static localserver.LocalServer.json;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.ok;
import static localserver.LocalServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Accounts {

    static final int MAX_SMS = 5, MAX_WRONG_CODES = 3, TOKEN_SECONDS = 300, REFRESH_SECONDS = 1800;

    static final class User {
        int id, smsSent, wrongCodes;
        String email, password, firstname, lastname, mobile, country, language, smsCode;
        String mobileType, mobileToken, companyName, subscriberCode, serviceCode;
        boolean active, company;
    }

    static final class Favorite {
        int id, userId;
        String placeId, name, number, street, city, zipcode;
        double lat, lng;
    }

    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<Integer, Favorite> favorites = new LinkedHashMap<>();
    /** Billing addresses by id, each with its owner's id under "userId" (left out when listed). */
    static final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
    private static final Map<String, Long> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private static int nextUserId, nextFavoriteId, nextAddressId;

    private Accounts() {
    }

    static void reset() {
        users.clear();
        favorites.clear();
        addresses.clear();
        accessTokens.clear();
        refreshTokens.clear();
        nextUserId = 1;
        nextFavoriteId = 1;
        nextAddressId = 1;
        User u = newUser("test@example.com", "Jean", "Dupont", "612345678", "+33", "fr");
        u.password = "Test1234";
        u.active = u.company = true;
        u.companyName = "Anjou Conseil";
        u.subscriberCode = "AC-0001";
        u.serviceCode = "DIR";
        for (String[] f : new String[][]{{"ang-rue-saint-aubin-12", "Maison"}, {"ang-chu", "Travail"}}) {
            Geo.Place p = Geo.place(f[0]);
            addFavorite(u.id, p.placeId, f[1], p.number, p.street, p.city, p.zipcode, p.lat, p.lng);
        }
    }

    // ------------------------------------------------------------------ credentials

    static User byEmail(String email) {
        for (User u : users.values()) if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static User check(String login, String password) {
        User u = byEmail(login);
        return u != null && u.active && u.password != null && u.password.equals(password) ? u : null;
    }

    /** The active account named by "Authorization: Basic base64(login:password)", or null. */
    static User basic(LocalServer.Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String cred = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = cred.indexOf(':');
            return colon < 0 ? null : check(cred.substring(0, colon), cred.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static LocalServer.Res unauthorized() {
        return error(401, "Vous devez être authentifié");
    }

    static boolean bearerValid(LocalServer.Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        Long exp = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? accessTokens.get(h.substring(7).trim()) : null;
        return exp != null && exp > System.currentTimeMillis();
    }

    /** POST protocol/openid-connect/token: the hub's OpenID Connect token endpoint (client_credentials, refresh_token, password). */
    static LocalServer.Res token(LocalServer.Req r) {
        String grant = r.p("grant_type") == null ? "" : r.p("grant_type");
        long now = System.currentTimeMillis();
        // Only the presence of client_id is checked here, plus the presence of client_secret for
        // client_credentials; their values are never compared. An OpenID Connect provider
        // authenticates the client before it issues tokens for a client_credentials grant.
        if (r.blank("client_id") || grant.equals("client_credentials") && r.blank("client_secret")) {
            return json(401, obj("error", "invalid_client", "error_description", "client_id ou client_secret manquant"));
        }
        if (grant.equals("refresh_token")) {
            // A refresh token is not tied to the client that got it, so any client_id may redeem
            // it. OAuth 2.0 requires the server to check that a refresh token was issued to the
            // client presenting it.
            Long exp = r.p("refresh_token") == null ? null : refreshTokens.remove(r.p("refresh_token"));
            if (exp == null || exp < now) return json(400, obj("error", "invalid_grant", "error_description", "Jeton de rafraîchissement invalide"));
        } else if (grant.equals("password")) {
            if (check(r.p("username"), r.p("password")) == null) return json(401, obj("error", "invalid_grant", "error_description", "Identifiants invalides"));
        } else if (!grant.equals("client_credentials")) {
            return json(400, obj("error", "unsupported_grant_type"));
        }
        accessTokens.values().removeIf(e -> e < now);
        refreshTokens.values().removeIf(e -> e < now);
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, now + TOKEN_SECONDS * 1000L);
        refreshTokens.put(refresh, now + REFRESH_SECONDS * 1000L);
        return ok(obj("access_token", access, "expires_in", TOKEN_SECONDS, "refresh_token", refresh,
                "refresh_expires_in", REFRESH_SECONDS, "token_type", "Bearer"));
    }

    // ------------------------------------------------------------------ ws/subscribers..., password reset

    /** model/User.kt; a company account pays on account (deferredPayment 1) every day, all day. */
    static JsonObject userJson(User u) {
        JsonArray hours = u.company ? arr(obj("id", 1, "start", "00:00:00", "end", "23:59:59")) : arr();
        int c = u.company ? 1 : 0;
        JsonObject profile = obj("id", 2 - c, "name", u.company ? "Entreprise" : "Particulier", "companyDeferredPayment", c,
                "affectedDeferredPaymentByManager", c, "deferredPayment", c, "allowedDays", 15, "timetables", obj("items", hours));
        return obj("usr_id", u.id, "role", "subscriber", "status", u.active ? 1 : 0, "usr_title", "",
                "usr_firstname", u.firstname, "usr_lastname", u.lastname, "usr_email", u.email,
                "usr_mobile", u.mobile, "usr_country", u.country, "usr_optin", 0, "cmp_name", u.companyName,
                "subscriber_code", u.subscriberCode, "service_code", u.serviceCode,
                "isAkosCBUser", Payments.isRegistered(u.id), "profile", profile, "config", obj("akosCBEnabled", true));
    }

    /** POST ws/subscribers/login: form email, password, language; HTTP 401 on wrong credentials. */
    static LocalServer.Res login(LocalServer.Req r) {
        User u = check(r.p("email"), r.params.get("password"));
        if (u == null) return error(401, "E-mail ou mot de passe invalide");
        if (!r.blank("language")) u.language = r.p("language");
        return ok(obj("statusCode", 200, "statusMessage", "Connexion réussie", "subscriber", userJson(u)));
    }

    /** POST ws/subscribers: sign-up without password; sends the SMS code. Status codes are strings ("400.1"...). */
    static LocalServer.Res signUp(LocalServer.Req r) {
        String email = r.p("email"), country = r.p("country");
        String mobile = r.p("mobile") == null ? "" : r.p("mobile").replaceAll("[\\s.\\-]", "").replaceFirst("^0", "");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status("400.1", "Adresse e-mail incorrecte");
        if (r.blank("firstname")) return status("400.3", "Prénom manquant");
        if (r.blank("lastname")) return status("400.4", "Nom manquant");
        if (!mobile.matches("\\d{6,15}")) return status("400.5", "Numéro de mobile incorrect");
        User u = byEmail(email);
        if (u != null && u.active) return status("400.6", "Un compte existe déjà avec cette adresse e-mail");
        if (country == null || !country.matches("\\+\\d{1,4}")) return status("400.7", "Indicatif incorrect");
        if (u != null && u.smsSent >= MAX_SMS) return status("403", "Limite d'envoi de SMS atteinte");
        if (u != null) users.remove(u.id); // an account never confirmed is replaced, its SMS count kept
        int sent = u == null ? 0 : u.smsSent;
        u = newUser(email, r.p("firstname"), r.p("lastname"), mobile, country, r.p("language"));
        u.smsSent = sent;
        u.mobileType = r.p("mobileType");
        u.mobileToken = r.p("mobileToken");
        sendCode(u);
        return ok(obj("statusCode", "200", "statusMessage", "Compte créé, code envoyé par SMS", "id", u.id));
    }

    private static void sendCode(User u) {
        u.smsSent++;
        u.wrongCodes = 0;
        u.smsCode = SmsGateway.sendCode(u.country + u.mobile, u.id);
    }

    private static User newUser(String email, String firstname, String lastname, String mobile, String country, String language) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.firstname = firstname;
        u.lastname = lastname;
        u.mobile = mobile;
        u.country = country;
        u.language = language;
        users.put(u.id, u);
        return u;
    }

    private static User userById(String id) {
        return id != null && id.matches("\\d{1,9}") ? users.get(Integer.parseInt(id)) : null;
    }

    /**
     * POST ws/subscribers/checksmscode: form userId, password, smsCode; sets the password and
     * activates the account. A refused code answers 403, the refusal the app reads
     * (ConfirmSmsActivity knows 200, 400 and 403).
     */
    static LocalServer.Res checkSms(LocalServer.Req r) {
        User u = userById(r.p("userId"));
        if (u == null) return status(400, "Identifiant utilisateur incorrect");
        if (u.wrongCodes < MAX_WRONG_CODES && (u.smsCode == null || !u.smsCode.equals(r.p("smsCode")))) u.wrongCodes++;
        else if (u.wrongCodes < MAX_WRONG_CODES) {
            if (r.params.get("password") == null || r.params.get("password").isEmpty()) return status(400, "Mot de passe manquant");
            u.password = r.params.get("password");
            u.active = true;
            u.smsCode = null;
            return status(200, "Compte activé");
        }
        return u.wrongCodes >= MAX_WRONG_CODES ? status(403, "Nombre d'essais dépassé, demandez un nouveau code")
                : status(403, "Code SMS incorrect");
    }

    /** POST ws/subscribers/sendsmscode: form phone (with dial code), userId; sends a new code, to the new number if it changed. */
    static LocalServer.Res resendSms(LocalServer.Req r) {
        User u = userById(r.p("userId"));
        String phone = r.p("phone") == null ? "" : r.p("phone").replaceAll("[\\s.\\-]", "");
        if (u == null) return status(400, "Identifiant utilisateur incorrect");
        if (!phone.matches("\\+?\\d{6,18}")) return status(400, "Numéro de téléphone vide ou incorrect");
        if (u.smsSent >= MAX_SMS) return status(403, "Limite d'envoi de SMS atteinte");
        if (!SmsGateway.samePhone(phone, u.country + u.mobile)) {
            if (phone.startsWith(u.country)) u.mobile = phone.substring(u.country.length()).replaceFirst("^0", "");
            else if (phone.startsWith("+")) {
                u.country = "";
                u.mobile = phone;
            } else u.mobile = phone.replaceFirst("^0", "");
        }
        sendCode(u);
        return status(200, "SMS envoyé");
    }

    /** GET api/v1/user/resetting-password: a new temporary password, sent by mail (to the log, and GET /control/mail?email=). */
    static LocalServer.Res resetPassword(LocalServer.Req r) {
        User u = byEmail(r.p("email"));
        if (u == null || !u.active) return status(404, "Aucun compte pour cette adresse e-mail");
        u.password = "Mdp" + (100000 + new Random().nextInt(900000));
        SmsGateway.send(true, u.email, u.id, u.password, "Votre mot de passe a été réinitialisé. Nouveau mot de passe : " + u.password);
        return status(200, "Un message vous a été envoyé par mail");
    }

    /** POST ws/subscribers/setMobileId: the device's push id (Basic; form mobileType, mobileToken). */
    static LocalServer.Res setMobileId(LocalServer.Req r) {
        User u = basic(r);
        if (u == null) return unauthorized();
        if (r.blank("mobileToken")) return status(400, "mobileToken manquant");
        u.mobileType = r.blank("mobileType") ? "firebase" : r.p("mobileType");
        u.mobileToken = r.p("mobileToken");
        return status(200, "Identifiant de notification enregistré");
    }

    /** POST ws/subscribers/delete: form email, password. HTTP 401 wrong password, 409 while a trip is to come or running. */
    static LocalServer.Res delete(LocalServer.Req r) {
        User u = check(r.p("email"), r.params.get("password"));
        if (u == null) return error(401, "Mot de passe incorrect");
        if (Bookings.hasOpenBookings(u.id)) return error(409, "Des courses sont en cours ou à venir");
        users.remove(u.id);
        favorites.values().removeIf(f -> f.userId == u.id);
        addresses.values().removeIf(a -> a.get("userId").getAsInt() == u.id);
        Bookings.bookings.values().removeIf(b -> b.userId == u.id);
        Payments.forget(u.id);
        return status(200, "Compte supprimé");
    }

    // ------------------------------------------------------------------ favourites (api/v1/favorites)

    static LocalServer.Res favorites(LocalServer.Req r) {
        User u = basic(r);
        if (u == null) return unauthorized();
        JsonArray a = arr();
        for (Favorite f : favorites.values()) {
            if (f.userId == u.id) a.add(favoriteJson(f));
        }
        return ok(a);
    }

    /** A favourite as GET api/v1/favorites lists it. */
    private static JsonObject favoriteJson(Favorite f) {
        return obj("id", f.id, "placeId", f.placeId, "name", f.name, "number", f.number, "street", f.street,
                "city", f.city, "zipcode", f.zipcode, "latitude", f.lat, "longitude", f.lng);
    }

    private static Favorite addFavorite(int userId, String placeId, String name, String number, String street, String city,
                                        String zip, double lat, double lng) {
        Favorite f = new Favorite();
        f.id = nextFavoriteId++;
        f.userId = userId;
        f.placeId = placeId;
        f.street = street == null ? "" : street;
        f.name = name == null || name.isEmpty() ? f.street : name;
        f.number = number == null ? "" : number;
        f.city = city == null ? "" : city;
        f.zipcode = zip == null ? "" : zip;
        f.lat = lat;
        f.lng = lng;
        favorites.put(f.id, f);
        return f;
    }

    /** POST api/v1/favorites: {code: 1 added (with the favourite as the list shows it), 2 a favourite already at this address, 3 this place already, 0 not found}. */
    static LocalServer.Res addFavorite(LocalServer.Req r) {
        User u = basic(r);
        if (u == null) return unauthorized();
        Double lat = r.d("latitude"), lng = r.d("longitude");
        if (r.blank("placeId") || lat == null || lng == null || lat.isNaN() || lng.isNaN() || lat == 0 && lng == 0) {
            return ok(obj("code", 0, "message", "Lieu introuvable"));
        }
        for (Favorite f : favorites.values()) {
            if (f.userId != u.id) continue;
            if (f.placeId.equals(r.p("placeId"))) return ok(obj("code", 3, "message", "Ce lieu est déjà un favori", "id", f.id));
            if (Geo.distance(f.lat, f.lng, lat, lng) < 20) return ok(obj("code", 2, "message", "Un favori existe déjà à cette adresse", "id", f.id));
        }
        Favorite f = addFavorite(u.id, r.p("placeId"), r.p("name"), r.p("number"), r.p("street"), r.p("city"), r.p("zipcode"), lat, lng);
        JsonObject added = favoriteJson(f);
        added.addProperty("code", 1);
        added.addProperty("message", "Favori ajouté");
        return ok(added);
    }

    /** DELETE api/v1/favorites/{id}: HTTP 204 when deleted. */
    static LocalServer.Res deleteFavorite(LocalServer.Req r, String id) {
        User u = basic(r);
        if (u == null) return unauthorized();
        Favorite f = favorites.get(id.matches("\\d{1,9}") ? Integer.parseInt(id) : -1);
        if (f == null || f.userId != u.id) return error(404, "Favori introuvable");
        favorites.remove(f.id);
        return new LocalServer.Res(204, null, new byte[0], null);
    }

    // ------------------------------------------------------------------ billing addresses (ws/addresses)

    /** GET: the user's addresses {id, company, street_number, address, postal_code, city}. */
    static LocalServer.Res addresses(LocalServer.Req r) {
        User u = basic(r);
        if (u == null) return unauthorized();
        JsonArray list = arr();
        for (JsonObject a : addresses.values()) {
            if (a.get("userId").getAsInt() != u.id) continue;
            JsonObject listed = a.deepCopy();
            listed.remove("userId");
            list.add(listed);
        }
        return ok(list);
    }

    /**
     * POST {parameters: {name_or_company, street_number, address, postal_code, city, email, phone}}:
     * a new address, or with id_client the update of that address.
     */
    static LocalServer.Res saveAddress(LocalServer.Req r) {
        User u = basic(r);
        if (u == null) return unauthorized();
        JsonObject p = r.json == null || !r.json.has("parameters") ? new JsonObject() : r.json.getAsJsonObject("parameters");
        for (String field : new String[]{"address", "postal_code", "city"}) {
            if (!p.has(field) || p.get(field).getAsString().isBlank()) return status(400, "Champ manquant : " + field);
        }
        JsonObject a;
        if (p.has("id_client")) {
            a = ownAddress(u, p.get("id_client").getAsString());
            if (a == null) return error(404, "Adresse introuvable");
        } else {
            a = obj("id", String.valueOf(nextAddressId), "userId", u.id);
            addresses.put(nextAddressId++, a);
        }
        a.addProperty("company", p.has("name_or_company") ? p.get("name_or_company").getAsString() : "");
        a.addProperty("street_number", p.has("street_number") ? p.get("street_number").getAsString() : "");
        for (String field : new String[]{"address", "postal_code", "city"}) a.addProperty(field, p.get(field).getAsString());
        return status(200, "Adresse enregistrée");
    }

    /** DELETE ws/addresses/{id}: HTTP 204 when deleted. */
    static LocalServer.Res deleteAddress(LocalServer.Req r, String id) {
        User u = basic(r);
        if (u == null) return unauthorized();
        JsonObject a = ownAddress(u, id);
        if (a == null) return error(404, "Adresse introuvable");
        addresses.values().remove(a);
        return new LocalServer.Res(204, null, new byte[0], null);
    }

    /** The address with this id when it is one of the user's, else null. */
    private static JsonObject ownAddress(User u, String id) {
        JsonObject a = addresses.get(id.matches("\\d{1,9}") ? Integer.parseInt(id) : -1);
        return a == null || a.get("userId").getAsInt() != u.id ? null : a;
    }

    // ------------------------------------------------------------------ form specifics (ws/misc/formspecifics)

    /** GET ws/misc/formspecifics: payments, vehicles, passengers, constraints, settings (service all day) and the company. */
    static LocalServer.Res specifics(LocalServer.Req r) {
        JsonObject list = obj(
                "spe1", values(24, "Paiement à bord", 21, "Espèces", 3, "CB à bord", 2, "American Express",
                        94, "CB dans l'application", 1, "Paiement en compte"),
                "spe2", values(22, "Berline", 11, "Break", 12, "Monospace", 23, "Van", 4, "PMR"),
                "spe3", values(5, "1 à 3 passagers", 6, "4 passagers", 7, "5 passagers", 8, "6 passagers",
                        9, "7 passagers", 10, "8 passagers"),
                "spe4", values(14, "animaux", 13, "RMQ", 20, "med", 30, "clim", 31, "aero"),
                "spe5", values());
        JsonObject settings = obj("destinationRequired", true, "estimatePrice", true, "poiList", true,
                "multiGroups", false, "showPath", true, "showArrivalTime", true,
                "keyword_airport", "aéroport", "keyword_train_station", "gare",
                "heureservicedebut", "00:00", "heureservicefin", "23:59", "fleet_position_enabled", true,
                "activationCompteParSMS", true);
        JsonObject informations = obj("name", "Allo Angers Taxi", "address", "Place de la Gare, 49100 Angers",
                "description", "<p>Taxis d'Angers et de son agglomération, 24 h/24 et 7 j/7.</p>"
                        + "<p>Gares, aéroport, hôpitaux : réservez à l'avance ou commandez tout de suite.</p>",
                "phone", "+33261910000", "mail", "contact@alloangerstaxi.example", "site", LocalServer.SERVER_URL + "/");
        return ok(obj("statusCode", 200, "deferredOption", "1", "defaultPaymentOption", "24", "defaultVehicleOption", "22",
                "messageEndBooking", "Merci d'avoir voyagé avec Allo Angers Taxi !",
                "settings", settings, "informations", informations, "list", list));
    }

    private static JsonObject values(Object... idLabel) {
        JsonArray a = arr();
        for (int i = 0; i + 1 < idLabel.length; i += 2) a.add(obj("id", idLabel[i], "label", idLabel[i + 1]));
        return obj("values", a);
    }

    static LocalServer.Res page(String title, String text) {
        return LocalServer.text(200, "text/html", "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }
}
