// Part of the server stand-in: booking area (the newsletter list that checkout sign-in subscribes the buyer to).
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Subscribers per list id, kept while the stand-in runs. */
final class BookingApi {
    private BookingApi() { }

    static final Map<String, String> SUBSCRIBERS = new ConcurrentHashMap<>();

    static void register() {
        // a newsletter service's subscribe call: a form POST of name, email, list and boolean=true; it answers in plain text
        StubServer.route("/v2/newsletter/subscribe", r -> {
            String email = r.get("email", "").toLowerCase();
            if (r.get("list", "").isEmpty()) return "No list ID passed.";
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[a-z]+")) return "Invalid email address.";
            SUBSCRIBERS.put(email, r.get("list") + " " + r.get("name", ""));
            return "1";
        });
    }
}
