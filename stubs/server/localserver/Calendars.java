/*
 * Part of the server replacement (see LocalServer): a replacement of the Google Calendar API's
 * events.insert, the one call the app makes (POST /calendar/v3/calendars/primary/events). It keeps
 * each event (summary, location, description, start and end with their time zone) for its account
 * and answers it with its id and htmlLink. Only a request carrying a Bearer token of the host-side
 * stand-in of Google Play services' sign-in is taken: "agenda." and the account's name in URL-safe
 * Base64; the account is the one it names.
 */
package localserver;

import static localserver.LocalServer.json;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Calendars {

    private static final Map<String, JsonArray> events = new HashMap<>();

    private Calendars() {
    }

    static void reset() {
        events.clear();
    }

    static JsonArray events(String account) {
        return events.getOrDefault(account, new JsonArray());
    }

    // POST calendar/v3/calendars/primary/events
    static LocalServer.Res insert(LocalServer.Req r, String[] s) {
        if (!String.join("/", s).equals("calendar/v3/calendars/primary/events") || !r.method.equals("POST")) return null;
        String h = r.ex.getRequestHeaders().getFirst("Authorization"), account = null;
        try {
            if (h != null && h.startsWith("Bearer agenda.")) account = new String(Base64.getUrlDecoder().decode(h.substring(14)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // not a token of the sign-in stand-in
        }
        if (account == null) return json(401, obj("error", obj("code", 401, "message", "Jeton absent ou invalide")));
        JsonObject event = new JsonObject();
        for (String k : new String[] {"summary", "location", "description", "start", "end"}) {
            // Whatever of these fields the body lacks is simply left out and the event is still
            // stored and answered, unlike the Google Calendar API, which rejects an insert without
            // start or end with HTTP 400.
            if (r.json.has(k)) event.add(k, r.json.get(k));
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        event.addProperty("id", id);
        event.addProperty("htmlLink", LocalServer.SERVER_URL + "/calendar/event?eid=" + id);
        events.computeIfAbsent(account, a -> new JsonArray()).add(event);
        return ok(event);
    }
}
