/*
 * A plain stand-in for the card payment provider behind the server replacement, with the API's
 * in-app card calls around it: the card user and its cards (ws/akoscbuser..., ws/cards...,
 * ws/card/{id}/confirm), the provider's card tokenisation (POST /payment/cardregistration/{id},
 * answering "data=..." or "errorCode=..."), its 3-D Secure page (GET /payment/3ds/{cardId}: HTTP 302
 * to the redirect URL given to POST ws/card/{id}/confirm, the card becomes ACTIVE) and the
 * pre-authorisation of a card booking, in secure mode above 30 EUR (its page
 * GET /payment/preauth/{hubId} sends the holder back to the app). A pre-authorisation stays unpaid:
 * GET ws/bookings/validcb/{hubId} answers "412" (pending) a few times, then "402" (refused); only a
 * test's own call POST /control/preauth/{hubId}/paid sets it paid, and the same GET then answers
 * "200" with the booking.
 */
package localserver;

import static localserver.LocalServer.arr;
import static localserver.LocalServer.json;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.ok;
import static localserver.LocalServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Payments {

    /** Pending answers ("412") that GET ws/bookings/validcb/{hubId} gives before an unpaid pre-authorisation is refused. */
    static final int PREAUTH_PENDING_CHECKS = 3;
    static final double SECURE_MODE_ABOVE = 30.0;
    /** Where the pre-authorisation page sends the holder back: the address agreed with the app. */
    static final String PREAUTH_RETURN_URL = fr.calnofen.allexi.utils.Variables.AKOSCB.PREAUTH.REDIRECT_PREAUTH_URL_VALUE;

    static final class CardUser {
        int userId;
        Long birthDate;
        String nationality, country, addressLine1, addressLine2 = "", zip, city, docStatus, refusedReason, refusedMessage;
    }

    static final class Card {
        String id, alias, type, state = "REGISTRATION_STARTED", lastDigits, accessKey, registrationData, token, redirectUrl;
        int userId;
        Long expiration;
        boolean preferred;
    }

    static final Map<Integer, CardUser> cardUsers = new HashMap<>();
    static final Map<String, Card> cards = new LinkedHashMap<>();
    private static int nextCard;

    private Payments() {
    }

    /** The test account is a card user (documents accepted) with one ACTIVE preferred VISA, id "1001". */
    static void reset() {
        cardUsers.clear();
        cards.clear();
        nextCard = 1001;
        CardUser cu = newCardUser(1, day("1985-04-12"), "FR", "FR");
        cu.addressLine1 = "12 Rue Saint-Aubin";
        cu.zip = "49100";
        cu.city = "Angers";
        cu.docStatus = "ACCEPTED";
        Card c = newCard(1, "VISA", "Visa perso");
        c.state = "ACTIVE";
        c.lastDigits = "4242";
        c.expiration = endOfMonth("1230");
        c.preferred = true;
    }

    private static Long day(String yyyyMmDd) {
        return LocalDate.parse(yyyyMmDd).atStartOfDay(Geo.PARIS).toInstant().toEpochMilli();
    }

    private static Long endOfMonth(String mmyy) {
        YearMonth ym = YearMonth.of(2000 + Integer.parseInt(mmyy.substring(2)), Integer.parseInt(mmyy.substring(0, 2)));
        return ym.atEndOfMonth().atTime(23, 59, 59).atZone(Geo.PARIS).toInstant().toEpochMilli();
    }

    private static CardUser newCardUser(int userId, Long birthDate, String nationality, String country) {
        CardUser cu = new CardUser();
        cu.userId = userId;
        cu.birthDate = birthDate;
        cu.nationality = nationality;
        cu.country = country;
        cardUsers.put(userId, cu);
        return cu;
    }

    private static Card newCard(int userId, String type, String alias) {
        Card c = new Card();
        c.id = String.valueOf(nextCard++);
        c.userId = userId;
        c.type = type;
        c.alias = alias;
        c.accessKey = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        c.registrationData = UUID.randomUUID().toString();
        cards.put(c.id, c);
        return c;
    }

    static boolean isRegistered(int userId) {
        return cardUsers.containsKey(userId);
    }

    static boolean activeCard(int userId, String cardId) {
        Card c = cardId == null ? null : cards.get(cardId);
        return c != null && c.userId == userId && c.state.equals("ACTIVE");
    }

    static void forget(int userId) {
        cardUsers.remove(userId);
        cards.values().removeIf(c -> c.userId == userId);
    }

    private static LocalServer.Res label(int http, String label, String... field) {
        return json(http, obj("label", label, "fieldName", field.length == 0 ? null : field[0]));
    }

    /** The AkoscbUser the app reads (answer of POST ws/akoscbuser/{usr}/browser-info and .../update). */
    static JsonObject userJson(CardUser cu) {
        JsonArray list = arr();
        for (Card c : cards.values()) {
            if (c.userId == cu.userId) list.add(obj("id", c.id, "alias", c.alias, "lastDigits", c.lastDigits,
                    "expirationDate", c.expiration, "type", c.type, "state", c.state, "preferredCard", c.preferred));
        }
        return obj("blocked", false, "cards", list, "birthDate", cu.birthDate, "nationality", cu.nationality,
                "country", cu.country, "addressLine1", cu.addressLine1, "addressLine2", cu.addressLine2, "zip", cu.zip,
                "city", cu.city, "akosCbRequestBirthDate", cu.birthDate == null ? null : Bookings.iso(cu.birthDate).substring(0, 10),
                "documents", obj("status", cu.docStatus, "refusedReason", cu.refusedReason, "refusedMessage", cu.refusedMessage));
    }

    // ------------------------------------------------------------------ routes

    /** ws/akoscbuser..., ws/cards..., ws/card/{id}/confirm (Basic). */
    static LocalServer.Res routeWs(LocalServer.Req r, String[] s) {
        if (!s[2].equals("akoscbuser") && !s[2].equals("cards") && !s[2].equals("card")) return null;
        Accounts.User u = Accounts.basic(r);
        if (u == null) return Accounts.unauthorized();
        if (s[2].equals("akoscbuser")) {
            if (s.length == 3 && r.method.equals("POST")) return register(r, u, true);
            if (s.length == 8 && s[4].equals("booking") && s[6].equals("document")) return Bookings.receipt(r, s[3], s[5], s[7]);
            if (s.length != 5) return null;
            CardUser cu = cardUsers.get(u.id);
            if (!s[3].equals(String.valueOf(u.id))) return label(403, "error.cabuser.not_found");
            if (cu == null) return label(404, "error.cabuser.not_found");
            if (s[4].equals("browser-info")) return ok(userJson(cu)); // the browser details only matter to a real 3-D Secure
            return s[4].equals("update") ? update(r, cu) : null;
        }
        if (s[2].equals("card")) return s.length == 5 && s[4].equals("confirm") ? confirm(r, u, s[3]) : null;
        if (s.length == 3 && r.method.equals("POST")) return register(r, u, false);
        Card c = s.length > 3 ? cards.get(s[3]) : null;
        if (c == null || c.userId != u.id) return label(403, "error.card.not_found");
        if (s.length == 4 && r.method.equals("DELETE")) return delete(c);
        return s.length == 5 && s[4].equals("preferredCard") ? prefer(c) : null;
    }

    /** /payment/...: the provider's own pages. */
    static LocalServer.Res route(LocalServer.Req r, String[] s) {
        if (s.length == 3 && s[1].equals("cardregistration")) return tokenize(r, s[2]);
        // The 3-D Secure page asks the holder for nothing: a card in NOT_VERIFIED goes straight to
        // ACTIVE and the browser is redirected at once, whereas real 3-D Secure makes the holder
        // pass the issuing bank's check first.
        if (s.length == 3 && s[1].equals("3ds")) return secure3d(s[2]);
        Bookings.Booking b = s.length == 3 && s[1].equals("preauth") ? byHub(s[2]) : null;
        if (b == null) return null;
        // In secure mode the pre-authorisation page likewise redirects to the app without any
        // authentication step by the holder.
        if (secureMode(b) && "WAITING".equals(b.paymentStatus)) {
            // the holder authenticated, back to the app; the bank's answer comes later (GET ws/bookings/validcb/{hubId})
            return new LocalServer.Res(302, "text/html; charset=utf-8", "<html><body>Redirection</body></html>".getBytes(StandardCharsets.UTF_8),
                    PREAUTH_RETURN_URL);
        }
        return Accounts.page("Pré-autorisation", String.format("Pré-autorisation de %s pour la course %s : %s.", Geo.euros(b.preauthAmount),
                b.reference, "SUCCEEDED".equals(b.paymentStatus) ? "acceptée" : "en attente de la banque"));
    }

    // ------------------------------------------------------------------ identity, cards

    /** POST ws/akoscbuser/{usr}/update, multipart: address, birth date, country, nationality, and cniRecto + cniVerso or passport. */
    private static LocalServer.Res update(LocalServer.Req r, CardUser cu) {
        for (String f : new String[]{"addressLine1", "zip", "city", "country", "nationality", "birthDate"}) {
            if (r.blank(f)) return label(400, "error.NotNull", f);
        }
        Long birth;
        try {
            birth = day(r.p("birthDate"));
        } catch (RuntimeException e) {
            return label(400, "error.Size", "birthDate");
        }
        boolean recto = r.files.containsKey("cniRecto"), verso = r.files.containsKey("cniVerso"), passport = r.files.containsKey("passport");
        if (recto != verso && !passport) return label(400, "error.document.not_found");
        cu.addressLine1 = r.p("addressLine1");
        cu.addressLine2 = r.blank("addressLine2") ? "" : r.p("addressLine2");
        cu.zip = r.p("zip");
        cu.city = r.p("city");
        cu.country = r.p("country");
        cu.nationality = r.p("nationality");
        cu.birthDate = birth;
        if (recto || passport) {
            cu.docStatus = "BUSY";
            cu.refusedReason = cu.refusedMessage = null;
        }
        return ok(userJson(cu));
    }

    /** POST ws/akoscbuser (first card, with birthDate, nationality, country) or ws/cards; json {type, alias}. */
    private static LocalServer.Res register(LocalServer.Req r, Accounts.User u, boolean firstCard) {
        if (!isRegistered(u.id) && !firstCard) return label(400, "error.cabuser.not_found");
        if (!isRegistered(u.id)) {
            if (r.blank("nationality") || r.blank("country")) return label(400, "error.NotNull", "country");
            try {
                newCardUser(u.id, day(r.p("birthDate")), r.p("nationality"), r.p("country"));
            } catch (RuntimeException e) {
                return label(400, "error.NotNull", "birthDate");
            }
        }
        if (!"VISA".equals(r.p("type")) && !"MASTERCARD".equals(r.p("type"))) return label(400, "error.NotNull", "type");
        Card c = newCard(u.id, r.p("type"), r.blank("alias") ? "Ma carte" : r.p("alias"));
        return ok(obj("id", c.id, "cardRegistrationUrl", LocalServer.SERVER_URL + "/payment/cardregistration/" + c.id,
                "registrationData", c.registrationData, "accessKey", c.accessKey));
    }

    /** POST /payment/cardregistration/{id} (provider): form accessKeyRef, data, cardNumber, cardExpirationDate (MMYY), cardCvx; plain text answer. */
    private static LocalServer.Res tokenize(LocalServer.Req r, String id) {
        Card c = cards.get(id);
        String number = r.blank("cardNumber") ? "" : r.p("cardNumber").replaceAll("\\s", ""), exp = r.blank("cardExpirationDate") ? "" : r.p("cardExpirationDate");
        String error = null;
        if (c == null || !c.state.equals("REGISTRATION_STARTED") || !c.accessKey.equals(r.p("accessKeyRef"))
                || !c.registrationData.equals(r.p("data"))) {
            error = "09101";
        } else if (!luhn(number) || c.type.equals("VISA") != number.startsWith("4")
                || c.type.equals("MASTERCARD") && !number.matches("5[1-5].*|2[2-7].*")) {
            error = "02625";
        } else if (!exp.matches("(0[1-9]|1[0-2])\\d\\d") || endOfMonth(exp) < System.currentTimeMillis()) {
            error = "02626";
        } else if (r.blank("cardCvx") || !r.p("cardCvx").matches("\\d{3,4}")) {
            error = "02627";
        }
        if (error != null) {
            if (c != null && c.state.equals("REGISTRATION_STARTED")) c.state = "REGISTRATION_FAILED";
            return LocalServer.text(200, "text/plain", "errorCode=" + error);
        }
        c.lastDigits = number.substring(number.length() - 4);
        c.expiration = endOfMonth(exp);
        c.token = UUID.randomUUID().toString().replace("-", "");
        return LocalServer.text(200, "text/plain", "data=" + c.token);
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    /** POST ws/card/{id}/confirm: form registrationData (the provider's answer, as is), redirectUrl; answers the 3-D Secure page. */
    private static LocalServer.Res confirm(LocalServer.Req r, Accounts.User u, String id) {
        Card c = cards.get(id);
        if (c == null || c.userId != u.id) return label(403, "error.card.not_found");
        if (!c.state.equals("REGISTRATION_STARTED")) return label(400, "error.card.invalid_state");
        String data = r.blank("registrationData") ? "" : r.p("registrationData").replaceFirst("^data=", "");
        if (c.token == null || !c.token.equals(data)) {
            c.state = "REGISTRATION_FAILED";
            return label(400, "error.mango.error.generic");
        }
        if (r.blank("redirectUrl") || !r.p("redirectUrl").matches("https?://.+")) return label(400, "error.NotNull", "redirectUrl");
        c.redirectUrl = r.p("redirectUrl");
        c.state = "NOT_VERIFIED";
        return ok(obj("card3DSConfirmationUrl", LocalServer.SERVER_URL + "/payment/3ds/" + c.id + "?redirectUrl="
                + URLEncoder.encode(c.redirectUrl, StandardCharsets.UTF_8)));
    }

    /** 3-D Secure (provider): the holder is authenticated, the card becomes ACTIVE, back to the app's URL. */
    private static LocalServer.Res secure3d(String id) {
        Card c = cards.get(id);
        if (c == null || !c.state.equals("NOT_VERIFIED")) return LocalServer.text(409, "text/html", "<html><body>Aucune vérification en attente</body></html>");
        c.state = "ACTIVE";
        c.preferred = cards.values().stream().noneMatch(o -> o.userId == c.userId && o.preferred);
        return new LocalServer.Res(302, "text/html; charset=utf-8", "<html><body>Redirection</body></html>".getBytes(StandardCharsets.UTF_8),
                c.redirectUrl);
    }

    /** DELETE ws/cards/{id}: 200 deleted; 403 {label} when unknown or used by a trip to come. */
    private static LocalServer.Res delete(Card c) {
        if (Bookings.bookings.values().stream().anyMatch(b -> c.id.equals(b.card) && Bookings.isOpen(b))) return label(403, "error.card.in_use");
        cards.remove(c.id);
        if (c.preferred) cards.values().stream().filter(o -> o.userId == c.userId && o.state.equals("ACTIVE")).findFirst().ifPresent(o -> o.preferred = true);
        return ok(obj("statusCode", 200));
    }

    /** POST ws/cards/{id}/preferredCard: the preferred card, which must be ACTIVE. */
    private static LocalServer.Res prefer(Card c) {
        if (!c.state.equals("ACTIVE")) return label(403, "error.card.inactive");
        for (Card o : cards.values()) if (o.userId == c.userId) o.preferred = o == c;
        return ok(obj("statusCode", 200));
    }

    // ------------------------------------------------------------------ pre-authorisation

    /** Strong authentication (3-D Secure) is asked above the low-value amount exempted from it. */
    static boolean secureMode(Bookings.Booking b) {
        return b.preauthAmount > SECURE_MODE_ABOVE;
    }

    static void preauthorize(Bookings.Booking b) {
        Geo.Estimate e = Geo.estimates.get(b.priceId);
        b.hubId = UUID.randomUUID().toString();
        b.preauthCreated = System.currentTimeMillis();
        b.preauthAmount = e != null ? e.high : 30.0;
        b.preauthStatus = "CREATED";
        b.paymentStatus = "WAITING";
    }

    private static Bookings.Booking byHub(String hubId) {
        return Bookings.bookings.values().stream().filter(b -> hubId.equals(b.hubId)).findFirst().orElse(null);
    }

    static boolean setPaid(String hubId) {
        Bookings.Booking b = byHub(hubId);
        if (b == null) return false;
        b.preauthStatus = b.paymentStatus = "SUCCEEDED";
        if (b.status.equals("0")) b.status = "01";
        return true;
    }

    /** GET ws/bookings/validcb/{hubId}: "200" + booking once paid; "412" while pending; "402" refused after the pending checks. */
    static LocalServer.Res validCb(LocalServer.Req r, String hubId) {
        Accounts.User u = Accounts.basic(r);
        if (u == null) return Accounts.unauthorized();
        Bookings.Booking b = byHub(hubId);
        if (b == null || b.userId != u.id) return status("404", "Pré-autorisation inconnue");
        if ("SUCCEEDED".equals(b.paymentStatus)) {
            return ok(obj("statusCode", "200", "statusMessage", "Pré-autorisation acceptée", "booking", Bookings.tripJson(b)));
        }
        if ("WAITING".equals(b.paymentStatus) && ++b.preauthChecks <= PREAUTH_PENDING_CHECKS) return status("412", "Pré-autorisation en attente");
        if ("WAITING".equals(b.paymentStatus)) {
            b.preauthStatus = b.paymentStatus = "FAILED";
            b.status = "0";
        }
        return ok(obj("statusCode", "402", "statusMessage", "Pré-autorisation refusée", "label", "error.mango.transaction.user_not_completed"));
    }
}
