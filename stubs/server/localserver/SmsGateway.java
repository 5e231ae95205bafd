/*
 * A plain stand-in for the SMS gateway and the mail sender of the server replacement: nothing is
 * sent, each message is written to the server's log (System.out) and kept here, so a test (or a
 * person reading the log) can read it: GET /control/sms?phone=... or ?userId=... (the last SMS and
 * its code), GET /control/mail?email=... (the last mail and its secret).
 */
package localserver;

import static localserver.LocalServer.error;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class SmsGateway {

    private record Message(boolean mail, String to, int userId, String code, String text) {
    }

    private static final List<Message> sent = new ArrayList<>();
    private static final Random random = new Random();

    private SmsGateway() {
    }

    static void reset() {
        sent.clear();
    }

    /** Sends a new 4-digit confirmation code to the phone and returns it. */
    static String sendCode(String phone, int userId) {
        String code = String.format("%04d", random.nextInt(10000));
        send(false, phone, userId, code, "Votre code de confirmation Allo Angers Taxi : " + code);
        return code;
    }

    static void send(boolean mail, String to, int userId, String code, String text) {
        sent.add(new Message(mail, to, userId, code, text));
        System.out.println((mail ? "[MAIL] à " : "[SMS] à ") + to + " (compte " + userId + ") : " + text);
    }

    /** Matches a phone with or without its dial code or leading zero: "+33612345678" ~ "0612345678". */
    static boolean samePhone(String a, String b) {
        if (a == null || b == null) return false;
        String x = a.replaceAll("[^0-9]", "").replaceFirst("^0+", ""), y = b.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        return !x.isEmpty() && (x.equals(y) || Math.min(x.length(), y.length()) >= 8 && (x.endsWith(y) || y.endsWith(x)));
    }

    private static Message last(boolean mail, String to, int userId) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            Message m = sent.get(i);
            if (m.mail() == mail && (to == null ? m.userId() == userId : mail ? m.to().equalsIgnoreCase(to) : samePhone(m.to(), to))) return m;
        }
        return null;
    }

    static String lastCode(String phone) {
        Message m = last(false, phone, -1);
        return m == null ? null : m.code();
    }

    static LocalServer.Res control(LocalServer.Req r, boolean mail) {
        String to = r.p(mail ? "email" : "phone");
        Message m = to != null ? last(mail, to, -1) : r.p("userId") != null ? last(mail, null, Integer.parseInt(r.p("userId"))) : null;
        if (m == null) return error(404, mail ? "Aucun mail" : "Aucun SMS");
        return ok(obj(mail ? "email" : "phone", m.to(), "userId", m.userId(), mail ? "secret" : "code", m.code(), "text", m.text()));
    }
}
