package indonesia.flight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the booking, cart, sign-in and check-order tests share: the stand-in's answers, a token, waiting, views. */
final class BookingSupport {
    private BookingSupport() { }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /** A GET of the booking API path {@code path} (on the host the app's check_order URL names); the reply as JSON. */
    static JsonObject get(String path, String... kv) throws Exception {
        return new JsonParser().parse(fetch(path, kv)).getAsJsonObject();
    }

    static String fetch(String path, String... kv) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) q.put(kv[i], kv[i + 1]);
        return new WebFetcher(StubServerRule.appUrl("/check_order").replace("/check_order", path), app()).get("", q);
    }

    /** A token from the stand-in, stored where the search screen keeps it. */
    static String token() throws Exception {
        String token = get("/apiv1/payexpress", "method", "getToken", "secretkey", AppConstants.apiKey, "output", "json").get("token").getAsString();
        prefs().edit().putString("Token", token).commit();
        return token;
    }

    static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.pref_key), Context.MODE_PRIVATE);
    }

    static String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return String.format(Locale.US, "%tF", c);
    }

    /** The first flight of a search (which also tells the stand-in the passenger counts) whose airline matches. */
    static JsonObject searchFlight(String d, String a, String date, int adult, int child, int infant, String airlinePattern) throws Exception {
        JsonObject r = get("/search/flight", "token", prefs().getString("Token", ""), "d", d, "a", a, "date", date, "adult", "" + adult,
                "child", "" + child, "infant", "" + infant, "output", "json", "v", "5");
        for (com.google.gson.JsonElement f : r.getAsJsonObject("departures").getAsJsonArray("result")) {
            if (f.getAsJsonObject().get("airlines_name").getAsString().matches(airlinePattern)) return f.getAsJsonObject();
        }
        throw new AssertionError("no " + airlinePattern + " flight " + d + "-" + a + " on " + date);
    }

    /** Puts one flight in the token's cart, as the booking form does. */
    static void addToCart(JsonObject flight, String email) throws Exception {
        get("/order/add/flight", "token", prefs().getString("Token", ""), "flight_id", flight.get("flight_id").getAsString(), "output", "json",
                "conSalutation", "Mr", "conFirstName", "Budi Santoso", "conPhone", "0811111", "conEmailAddress", email,
                "adult", "1", "child", "0", "infant", "0", "titlea1", "Mr", "firstnamea1", "Budi Santoso", "lastnamea1", "");
    }

    /** The next screen started, from an activity or from the application context. */
    static android.content.Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next start of the given screen, passing over others (the main screen may open its tour first). */
    static android.content.Intent nextStarted(Class<?> screen) {
        for (android.content.Intent i = nextStarted(); i != null; i = nextStarted())
            if (screen.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 800 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ok = done.call();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", ok);
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** The shown texts under a view, joined by newlines. */
    static String texts(View root) {
        StringBuilder s = new StringBuilder();
        for (TextView t : find(root, TextView.class)) if (t.getVisibility() == View.VISIBLE) s.append(t.getText()).append('\n');
        return s.toString();
    }

    static View root(android.app.Activity a) { return a.findViewById(android.R.id.content); }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
}
