package indonesia.flight;

import static indonesia.flight.BookingSupport.get;
import static indonesia.flight.BookingSupport.idleUntil;
import static indonesia.flight.BookingSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the payment tests share: a cart on the stand-in, its checkout into the payment screen, waiting, web pages. */
final class PaymentSupport {
    private PaymentSupport() { }

    /** A fresh token with an empty cart, kept where the app keeps the flight token; the buyer signed in as email. */
    static String token(String email) throws Exception {
        String token = BookingSupport.token();
        prefs().edit().putString("emailLoginAddress", email).commit();
        return token;
    }

    /** Books a flight CGK-DPS in 20 days for one adult into the token's cart, as the booking form does. */
    static void addFlight(String email) throws Exception {
        BookingSupport.addToCart(BookingSupport.searchFlight("CGK", "DPS", BookingSupport.inDays(20), 1, 0, 0, ".*"), email);
    }

    /** A signed-in buyer taps checkout in the flight cart; the payment screen it opens, loaded. */
    static PaymentActivity checkout() throws Exception { return checkout(signedInCart()); }

    /** The main screen on the cart tab, its buyer signed in. */
    static TiketTabActivity signedInCart() throws Exception {
        get("/auth/dologinAPI", "token", prefs().getString("Token", ""), "username", android.util.Base64.encodeToString(new byte[128], 0), "password", "secret123");
        return FlightCartTest.openCart();
    }

    static PaymentActivity checkout(TiketTabActivity main) throws Exception {
        FlightCartTest.cart(main).findViewById(R.id.buttonCheckout).performClick();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = BookingSupport.nextStarted()) != null);
        assertEquals(PaymentActivity.class.getName(), next[0].getComponent().getClassName());
        return loaded(Robolectric.buildActivity(PaymentActivity.class, next[0]).setup().get());
    }

    static PaymentActivity loaded(final PaymentActivity pay) throws Exception {
        idleUntil(() -> !pay.findViewById(R.id.progressBar1).isShown());
        return pay;
    }

    /** The payment screen opened straight with the order /order gives (a hotel cart's is kept under the session's token). */
    static PaymentActivity open(boolean hotel) throws Exception {
        String token = hotel ? AnalyticsApplication.getInstance().getSession().getToken() : prefs().getString("Token", "");
        JsonObject order = get("/order", "token", token, "output", "json").getAsJsonObject("myorder");
        Intent i = new Intent(BookingSupport.app(), PaymentActivity.class).putExtra(PaymentActivity.EXTRA_HOTEL, hotel)
                .putExtra("myorder", hotel ? new Gson().fromJson(order, MyorderHotel.class) : (Parcelable) new Gson().fromJson(order, gSonMyOrder.class));
        return loaded(Robolectric.buildActivity(PaymentActivity.class, i).setup().get());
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
        return new WebFetcher(shadowOf(view).getLastLoadedUrl(), BookingSupport.app()).get("", new HashMap<String, String>());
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
