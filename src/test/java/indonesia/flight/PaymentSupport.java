package indonesia.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import indonesia.flight.gson.gSOnOrderDetailUsed;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the payment tests share: a cart on the stand-in, its checkout into the payment screen, waiting, web pages. */
final class PaymentSupport {
    private PaymentSupport() { }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static SharedPreferences prefs() { return app().getSharedPreferences(app().getString(R.string.pref_key), Context.MODE_PRIVATE); }

    /** A GET of the app's own URL that ends with {@code ending}; the reply as JSON. */
    static JsonObject get(String ending, String... kv) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) q.put(kv[i], kv[i + 1]);
        return new JsonParser().parse(new WebFetcher(StubServerRule.appUrl(ending), app()).get("", q)).getAsJsonObject();
    }

    /** A fresh token with an empty cart, kept where the app keeps the flight token; the buyer signed in as email. */
    static String token(String email) throws Exception {
        String token = get("/apiv1/payexpress", "method", "getToken", "secretkey", AppConstants.apiKey, "output", "json").get("token").getAsString();
        prefs().edit().putString("Token", token).putString("emailLoginAddress", email).commit();
        return token;
    }

    /** Books the first flight CGK-DPS in 20 days for one adult into the token's cart, as the booking form does. */
    static void addFlight(String email) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 20);
        String token = prefs().getString("Token", "");
        JsonObject r = get("/search/flight", "token", token, "d", "CGK", "a", "DPS", "date", String.format(Locale.US, "%tF", c),
                "adult", "1", "child", "0", "infant", "0", "output", "json", "v", "5");
        JsonElement flight = r.getAsJsonObject("departures").getAsJsonArray("result").get(0);
        get("/order/add/flight", "token", token, "flight_id", flight.getAsJsonObject().get("flight_id").getAsString(), "output", "json",
                "conSalutation", "Mr", "conFirstName", "Budi Santoso", "conPhone", "0811111", "conEmailAddress", email,
                "adult", "1", "child", "0", "infant", "0", "titlea1", "Mr", "firstnamea1", "Budi Santoso", "lastnamea1", "");
    }

    /** The cart's checkout: the order as /order gives it, handed to the payment screen as the cart does. */
    static PaymentActivity checkout() throws Exception {
        String json = new WebFetcher(StubServerRule.appUrl("/order"), app()).get("", map("token", prefs().getString("Token", ""), "output", "json"));
        gSOnOrderDetailUsed order = new Gson().fromJson(json, gSOnOrderDetailUsed.class);
        Intent i = new Intent(app(), PaymentActivity.class).putExtra("myorder", order.myorder).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, i).setup().get();
        idleUntil(() -> !pay.findViewById(R.id.progressBar1).isShown());
        return pay;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    /** The main screen that {@code from} opened after a payment: it asks for the check-order tab. */
    static void opensCheckOrder(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(TiketTabActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("checkorder", false));
    }

    /** The order's state as check order gives it. */
    static String status(String orderId, String email) throws Exception {
        return get("/check_order", "order_id", orderId, "email", email, "secretkey", AppConstants.apiKey, "output", "json")
                .getAsJsonObject("result").get("payment_status").getAsString();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** Presses a button of the dialog that is up. */
    static void press(int which) {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** What the web view shows now: the page at the address it loaded last, fetched as the view would. */
    static String page(WebView view) throws Exception {
        return new WebFetcher(shadowOf(view).getLastLoadedUrl(), app()).get("", new HashMap<String, String>());
    }

    /**
     * Taps the link with this text on the page the view shows. The app's client sees the address first; a page that
     * sends the browser on (a refresh) goes to the client again, as a gateway's return does.
     */
    static void tap(WebView view, String link) throws Exception {
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(link) + "</a>").matcher(page(view));
        assertTrue(link + " not on the page", m.find());
        String url = m.group(1);
        while (url != null) {
            String before = shadowOf(view).getLastLoadedUrl();
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
            shadowOf(Looper.getMainLooper()).idle();
            if (before.equals(shadowOf(view).getLastLoadedUrl())) return; // the app kept the address to itself
            Matcher on = Pattern.compile("http-equiv=\"refresh\" content=\"0; url=([^\"]+)\"").matcher(page(view));
            url = on.find() ? on.group(1) : null;
        }
    }
}
