/*
 * Tests the payment screen that checkout opens: how it loads the cart's order, which methods it
 * enables, promo codes typed or kept from banners, order-line pages and a hotel cart. Expected
 * values such as order id, totals and line names are fetched from the server with
 * BookingSupport.get rather than hard-coded, so the assertions follow whatever order the server
 * holds. The promo helper finds its answer by comparing the snackbars present before and after a
 * request. Each test signs in and fills the cart itself, and the switches it sets are cleared
 * afterwards.
 */
package indonesia.flight;

import static indonesia.flight.PaymentSupport.addFlight;
import static indonesia.flight.PaymentSupport.checkout;
import static indonesia.flight.BookingSupport.get;
import static indonesia.flight.BookingSupport.prefs;
import static indonesia.flight.BookingSupport.idleUntil;
import static indonesia.flight.PaymentSupport.text;
import static indonesia.flight.PaymentSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CustomPaymentButtonView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The payment screen a cart's checkout opens: the order, the methods the server offers, promo codes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest {
    /**
     * JUnit applies only public rule fields.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Clears switches such as payment_unavailable and banner_auto, so they do not carry into later
     * tests.
     */
    @After
    public void switchesOff() throws Exception {
        StubServerRule.reset();
    }

    /**
     * Reads the detail line inside a method button, where a disabled method shows its notice.
     */
    static String detail(CustomPaymentButtonView b) { return ((TextView) b.findViewById(R.id.textViewDetail)).getText().toString(); }

    /**
     * Walks the whole window for TextViews carrying the snackbar text id. Old snackbars still in
     * the tree are included, so callers compare against an earlier call.
     */
    static java.util.List<TextView> snacks(PaymentActivity pay) {
        java.util.List<TextView> out = new java.util.ArrayList<>();
        for (TextView t : BookingSupport.find(pay.getWindow().getDecorView(), TextView.class))
            if (t.getId() == android.support.design.R.id.snackbar_text) out.add(t);
        return out;
    }

    /** Sends a code from the promo dialog; the text of the snackbar that answers. */
    static String promo(final PaymentActivity pay, String code) throws Exception {
        // A snapshot taken before the request, so the answer is found as whatever is new rather
        // than by its position.
        final java.util.List<TextView> before = snacks(pay);
        pay.findViewById(R.id.buttonPromoCode).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This holds once at least one snackbar absent from the snapshot exists and the progress
        // bar is hidden.
        idleUntil(() -> !before.containsAll(snacks(pay)) && !pay.findViewById(R.id.progressBar1).isShown());
        java.util.List<TextView> now = snacks(pay);
        now.removeAll(before);
        // If several new snackbars appear, only the first one left after removing the old ones is
        // returned.
        return now.get(0).getText().toString();
    }

    @Test
    public void checkoutShowsTheOrderAndTheMethodsAndRetriesAfterAnError() throws Exception {
        // The token has no flight yet, so opening the screen straight away shows the empty-cart
        // error with a retry button.
        token("budi@example.com");
        final PaymentActivity empty = PaymentSupport.open(false);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.buttonErrorLoad).getVisibility());
        assertEquals("Keranjang belanja kosong", text(empty, R.id.textViewErrorLoad));
        addFlight("budi@example.com");
        // Retrying after a flight is added must reload the screen. The wait ends when the methods
        // are enabled and loading has stopped.
        empty.findViewById(R.id.buttonErrorLoad).performClick();
        idleUntil(() -> empty.findViewById(R.id.customCreditCard).isEnabled() && !empty.findViewById(R.id.progressBar1).isShown());

        // The server then reports KlikBCA and Dompetku as unavailable, so those two buttons must
        // be disabled with the notice while the nine others stay enabled.
        StubServerRule.set("payment_unavailable", "klikbca,dompetku_plus");
        PaymentActivity pay = checkout();
        // The order is read with the current token, and its id, total without tax and first line
        // name must match the screen.
        JsonObject order = get("/order", "token", prefs().getString("Token", ""), "output", "json").getAsJsonObject("myorder");
        assertEquals(pay.getString(R.string.order_id, order.get("order_id").getAsString()), text(pay, R.id.textView_orderId));
        assertEquals(AppUtils2.formatPrice(order.get("total_without_tax").getAsDouble()), text(pay, R.id.tvHargaTotal));
        View row = ((LinearLayout) pay.findViewById(R.id.linearLayoutDetail)).getChildAt(0);
        assertEquals(order.getAsJsonArray("data").get(0).getAsJsonObject().get("order_name").getAsString(),
                ((TextView) row.findViewById(R.id.textViewFlightDestination)).getText().toString());
        for (int id : new int[] {R.id.customKlikBca, R.id.customDompetku}) {
            CustomPaymentButtonView off = (CustomPaymentButtonView) pay.findViewById(id);
            assertFalse(off.isEnabled());
            assertEquals("Tidak tersedia untuk pesanan ini", detail(off));
        }
        // The resource entry name becomes the failure message, so a failure names the button that
        // was not enabled.
        for (int id : new int[] {R.id.customCreditCard, R.id.customOnlineBTNDebit, R.id.customButtonTransfer, R.id.customVirtualAccount,
                R.id.customButtonJatis, R.id.customMandiriClickpay, R.id.customePayBRI, R.id.customCIMBClick, R.id.customBCAKlikPay})
            assertTrue(pay.getResources().getResourceEntryName(id), pay.findViewById(id).isEnabled());
    }

    /** How many banners a search tab of the main screen shows. */
    static int banners(TiketTabActivity main, Class<?> tab) {
        // Uses the first fragment of the given class that has a view. A missing adapter or no such
        // fragment counts as zero banners.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null) {
                android.support.v4.view.PagerAdapter a = ((android.support.v4.view.ViewPager) f.getView().findViewById(R.id.pagerBanner)).getAdapter();
                return a == null ? 0 : a.getCount();
            }
        return 0;
    }

    @Test
    public void promoCodeIsAppliedOrRefusedAndCanBeRemoved() throws Exception {
        token("budi@example.com");
        addFlight("budi@example.com");
        // The kept code is stored before the main screen opens, so the screen reads it on start.
        prefs().edit().putString("PromoCode", "DISKON10").commit(); // kept from its promo page, for flights and hotels alike
        final TiketTabActivity main = PaymentSupport.signedInCart();
        // each search tab drops a kept code that its banners lack
        idleUntil(() -> banners(main, FlightSearchFragment.class) == 2 && banners(main, indonesia.flight.hotel.home.HotelHomeFragment.class) == 2);
        final PaymentActivity pay = checkout(main);
        // The total is read before any promo so the discount can be checked against it.
        double total = get("/order", "token", prefs().getString("Token", ""), "output", "json").getAsJsonObject("myorder").get("total").getAsDouble();
        pay.findViewById(R.id.buttonPromoCode).performClick();
        // The dialog comes prefilled with the kept code and is dismissed without sending it.
        assertEquals("DISKON10", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextEmail)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A wrong code is refused. The accepted code is listed in upper case with its 50000
        // discount, the total drops by that amount, and the promo button hides while a promo is
        // applied.
        assertEquals("Kode promo tidak berlaku", promo(pay, "salah"));
        assertEquals(pay.getString(R.string.Tiket_PAYMENT_PROMO_DIALOG_SUKSES), promo(pay, "hemat50"));
        idleUntil(() -> ((LinearLayout) pay.findViewById(R.id.linearLayoutPromoPayment)).getChildCount() == 1);
        LinearLayout promos = (LinearLayout) pay.findViewById(R.id.linearLayoutPromoPayment);
        assertEquals("HEMAT50 (" + AppUtils2.formatPrice(50000.0) + ")", ((TextView) promos.getChildAt(0).findViewById(R.id.textViewPromo)).getText().toString());
        assertEquals(AppUtils2.formatPrice(total - 50000), text(pay, R.id.tvHargaTotal));
        assertEquals(View.GONE, pay.findViewById(R.id.buttonPromoCode).getVisibility());

        // Removing the promo shows the "success" toast, brings the button back and restores the
        // full total.
        promos.getChildAt(0).findViewById(R.id.imageViewFlightPromoCode).performClick();
        idleUntil(() -> pay.findViewById(R.id.buttonPromoCode).isShown());
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(AppUtils2.formatPrice(total), text(pay, R.id.tvHargaTotal));
    }

    @Test
    public void bannerPromoIsAppliedOnceByItself() throws Exception {
        token("budi@example.com");
        addFlight("budi@example.com");
        // With this switch, the server offers DISKON10 as a banner code. The app keeps it under
        // bannerAuto and applies it at checkout without being asked.
        StubServerRule.set("banner_auto", "DISKON10");
        TiketTabActivity main = PaymentSupport.signedInCart();
        idleUntil(() -> prefs().getString("bannerAuto", "").equals("DISKON10"));
        final PaymentActivity pay = PaymentSupport.checkout(main);
        idleUntil(() -> ((LinearLayout) pay.findViewById(R.id.linearLayoutPromoPayment)).getChildCount() == 1);
        LinearLayout promos = (LinearLayout) pay.findViewById(R.id.linearLayoutPromoPayment);
        assertTrue(((TextView) promos.getChildAt(0).findViewById(R.id.textViewPromo)).getText().toString().startsWith("DISKON10 ("));
        // once removed, the banner's code is not put back
        promos.getChildAt(0).findViewById(R.id.imageViewFlightPromoCode).performClick();
        idleUntil(() -> pay.findViewById(R.id.buttonPromoCode).isShown());
        // Gives pending work time to run before the server's order is checked for an empty promo
        // list, which shows that the code was not applied again.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, get("/order", "token", prefs().getString("Token", ""), "output", "json").getAsJsonObject("myorder").getAsJsonArray("promo").size());
    }

    @Test
    public void anOrderLineOpensItsPageAndOncePaidItsTicket() throws Exception {
        String token = token("budi@example.com");
        addFlight("budi@example.com");
        PaymentActivity pay = checkout();
        View row = ((LinearLayout) pay.findViewById(R.id.linearLayoutDetail)).getChildAt(0);
        // Tapping an order line starts the line's page. The same intent is built twice, before and
        // after payment, to compare what each page shows.
        row.performClick();
        Intent open = shadowOf(pay).getNextStartedActivity();
        final ViewPaidActivity unpaid = Robolectric.buildActivity(ViewPaidActivity.class, open).setup().get();
        idleUntil(() -> text(unpaid, R.id.textViewFlightTotalPrice).length() > 0);
        assertEquals("Jakarta - Denpasar", text(unpaid, R.id.textViewFlightDestination));
        assertTrue(text(unpaid, R.id.textViewAdultDetail).startsWith("Mr. Budi Santoso"));
        // An unpaid line offers no ticket to resend.
        assertEquals(View.GONE, unpaid.findViewById(R.id.buttonResendTicket).getVisibility());

        // paid by ClickPay, the line's page gives the booking code and the ticket
        for (com.google.gson.JsonElement m : get("/checkout/checkout_payment", "token", token, "output", "json").getAsJsonArray("available_payment"))
            if (m.getAsJsonObject().has("type") && m.getAsJsonObject().get("type").getAsString().equals("mandiri_clickpay"))
                new WebFetcher(m.getAsJsonObject().get("link").getAsString(), pay).get("&token=" + token + "&btn_booking=1&card_no=4616999900001111&token_response=1",
                        new java.util.HashMap<String, String>());
        // A fresh page from the same intent reloads the line's state and now shows a booking code
        // starting with BK.
        final ViewPaidActivity view = Robolectric.buildActivity(ViewPaidActivity.class, open).setup().get();
        idleUntil(() -> text(view, R.id.textViewBookCode).length() > 0);
        assertTrue(text(view, R.id.textViewBookCode).startsWith("BK"));
        view.findViewById(R.id.buttonResendTicket).performClick();
        idleUntil(() -> view.getString(R.string.suc_resend_Success).equals(ShadowToast.getTextOfLatestToast()));
        // Downloading queues exactly one request. Its file name ends with the route and .pdf and
        // contains no line break.
        view.findViewById(R.id.buttonDownloadTicket).performClick();
        DownloadManager downloads = (DownloadManager) view.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String pdf = ((org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(
                shadowOf(downloads).getRequest(0))).getDestination().getLastPathSegment();
        assertTrue(pdf, pdf.endsWith("Jakarta - Denpasar.pdf") && !pdf.contains("\n"));
    }

    @Test
    public void hotelStayIsShownAndPaidWithTheSessionToken() throws Exception {
        // A hotel cart is kept under the session's token, not the Token preference, and open(true)
        // reads it from the session.
        String token = BookingSupport.token();
        AnalyticsApplication.getInstance().getSession().setToken(token);
        // the first room of the first hotel in Bali, two nights for two, as the room list books it
        JsonObject hotel = get("/search/hotel", "token", token, "q", "bali", "startdate", BookingSupport.inDays(30), "night", "2", "room", "1", "adult", "2",
                "output", "json").getAsJsonObject("results").getAsJsonArray("result").get(0).getAsJsonObject();
        // Books the first room of the first hotel: the search gives the hotel's room list, and the
        // first room's bookUri is called with the token.
        java.util.Map<String, String> q = new java.util.HashMap<>();
        q.put("token", token);
        String rooms = new WebFetcher(hotel.get("business_uri").getAsString(), BookingSupport.app()).get("", q);
        String book = new com.google.gson.JsonParser().parse(rooms).getAsJsonObject().getAsJsonObject("results").getAsJsonArray("result").get(0)
                .getAsJsonObject().get("bookUri").getAsString();
        new WebFetcher(book, BookingSupport.app()).get("", q);
        PaymentActivity pay = PaymentSupport.open(true);
        View row = ((LinearLayout) pay.findViewById(R.id.linearLayoutDetail)).getChildAt(0);
        // The room line joins the counts with the app's strings plus a plural "s", for example one
        // room, two guests and two nights.
        assertEquals("1 " + pay.getString(R.string.hotel_fragment_home_room) + ", 2 " + pay.getString(R.string.hotel_fragment_home_guest) + "s, 2 "
                + pay.getString(R.string.malam) + "s", ((TextView) row.findViewById(R.id.textViewHotelRoom)).getText().toString());
        // Check-in shows the short day form of the date 30 days ahead that the search used.
        assertEquals(AppUtils2.formatShortDayDate(AppUtils2.parseDate(BookingSupport.inDays(30))), ((TextView) row.findViewById(R.id.tvDateCheckin)).getText().toString());

        pay.findViewById(R.id.customButtonJatis).performClick();
        final PaymentJatis atm = PaymentSupport.next(pay, PaymentJatis.class).get();
        idleUntil(() -> text(atm, R.id.tvHargaTotal).length() > 0);
        ((android.widget.CheckBox) atm.findViewById(R.id.checkBoxConfirm)).setChecked(true);
        atm.findViewById(R.id.buttonSelesaikanPemesanan).performClick();
        idleUntil(atm::isFinishing);
        PaymentSupport.next(atm, PaymentJatisConfirm.class);
        // After the ATM booking, the session token must be cleared.
        assertEquals("", AnalyticsApplication.getInstance().getSession().getToken());
        // Any single hit with category Purchase and action jatis makes this true, so the order of
        // the hits does not matter.
        boolean tracked = false;
        for (java.util.Map<String, String> hit : AnalyticsApplication.getInstance().getTracker().getHits())
            tracked |= "Purchase".equals(hit.get("&ec")) && "jatis".equals(hit.get("&ea"));
        assertTrue(tracked);
    }
}
