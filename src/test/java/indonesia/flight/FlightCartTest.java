/*
 * Tests the flight page of the main screen's cart tab against the StubServerRule server. openCart
 * builds TiketTabActivity with the cart extra and waits for a loaded flight page. cart digs that
 * page's view out of CartFragment by reflection, badge reads the cart tab's title, and toastAfter
 * taps something and waits for both a toast and a loaded cart. The single test puts two flights
 * and a promo on the server through BookingSupport and checks the rows, header and total against
 * the server's own order JSON. It then refreshes twice, removes the promo, deletes both orders and
 * follows the empty cart back to the flight tab.
 */
package indonesia.flight;

import static indonesia.flight.BookingSupport.addToCart;
import static indonesia.flight.BookingSupport.get;
import static indonesia.flight.BookingSupport.idleUntil;
import static indonesia.flight.BookingSupport.inDays;
import static indonesia.flight.BookingSupport.searchFlight;
import static indonesia.flight.BookingSupport.text;
import static indonesia.flight.BookingSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;

import indonesia.flight.util.AppUtils2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The flight cart in the main screen's cart tab: rows, passengers, promos, total, badge, removing things, the empty cart. */
@RunWith(RobolectricTestRunner.class)
public class FlightCartTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The main screen opened on the cart, as the booking form opens it, with the flight cart loaded. */
    static TiketTabActivity openCart() throws Exception {
        final TiketTabActivity main = Robolectric.buildActivity(TiketTabActivity.class,
                new Intent(BookingSupport.app(), TiketTabActivity.class).putExtra("cart", true)).setup().get();
        // cart(main) is null until a CartFragment is attached, so that check comes first. The wait
        // ends only once the flight page's android.R.id.empty view is not visible.
        idleUntil(() -> cart(main) != null && cart(main).findViewById(android.R.id.empty).getVisibility() != View.VISIBLE);
        return main;
    }

    /** The flight cart's view (the cart tab's first page). */
    static View cart(TiketTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // flightFragment is read from CartFragment with ReflectionHelpers. The first
            // CartFragment found is used, and null is returned when none is attached yet.
            if (f instanceof CartFragment) return ((Fragment) ReflectionHelpers.getField(f, "flightFragment")).getView();
        }
        return null;
    }

    static String badge(TiketTabActivity main) {
        // The cart tab's title carries the order count: it ends in "(2)" with two orders, and with
        // none it equals the plain tab name from R.array.main_tabs.
        return ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(TiketTabActivity.TAB_CART).getText().toString();
    }

    /** Waits for the toast an action ends with, and for the cart to load again. */
    static String toastAfter(TiketTabActivity main, View tapped) throws Exception {
        // Clearing the toast record makes getTextOfLatestToast null, so only a toast from this tap
        // can end the wait. The wait also needs the empty view hidden again, so the cart has
        // reloaded before anything is read.
        ShadowToast.reset();
        tapped.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && cart(main).findViewById(android.R.id.empty).getVisibility() != View.VISIBLE);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cartShowsOrdersAndPromoThenRemovesThemDownToTheEmptyCart() throws Exception {
        String token = BookingSupport.token();
        JsonObject go = searchFlight("CGK", "DPS", inDays(15), 1, 0, 0, ".*"), back = searchFlight("DPS", "CGK", inDays(18), 1, 0, 0, ".*");
        addToCart(go, "budi@example.com");
        addToCart(back, "budi@example.com");
        get("/order/addPromoCode", "token", token, "promo_code", "HEMAT50", "output", "json");

        final TiketTabActivity main = openCart();
        final View c = cart(main);
        assertEquals(TiketTabActivity.TAB_CART, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(badge(main).endsWith("(2)"));
        ListView list = (ListView) c.findViewById(R.id.listViewDetail);
        // The count is 3 because the list holds one header row and two order rows.
        assertEquals(3, list.getAdapter().getCount()); // the header and two orders
        // The expected order id and total come from the server's own order JSON, so the test does
        // not depend on fixed ids or prices.
        JsonObject cart = get("/order", "token", token, "output", "json").getAsJsonObject("myorder");
        String header = texts(list.getAdapter().getView(0, null, list));
        assertTrue(header, header.contains(main.getString(R.string.order_id, cart.get("order_id").getAsString())));
        // The header lists the promo code followed by its discount formatted by
        // AppUtils2.formatPrice, here 50000.
        assertTrue(header, header.contains("HEMAT50 (" + AppUtils2.formatPrice(50000d) + ")"));
        assertEquals(AppUtils2.formatPrice(cart.get("total_without_tax").getAsDouble()), text(c.findViewById(R.id.cvBotton), R.id.textViewTotalPrice));
        // Position 1 is the first order, the outbound flight added first, and its title is airline
        // name and flight number joined by a space.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(go.get("airlines_name").getAsString() + " " + go.get("flight_number").getAsString(), text(row, R.id.textViewFlightName));
        LinearLayout passengers = (LinearLayout) row.findViewById(R.id.linearLayoutPassenger);
        assertEquals(1, passengers.getChildCount());
        assertTrue(texts(passengers).contains("Budi Santoso"));

        // a row's flight details
        row.findViewById(R.id.linearLayoutFlightDetail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightTransitDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("fromCart", false));

        // pull to refresh loads the same cart again
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(c.findViewById(R.id.swipe_container), "mListener")).onRefresh();
        idleUntil(() -> !((SwipeRefreshLayout) c.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(3, list.getAdapter().getCount());
        // and so does the toolbar's Refresh item
        assertTrue(((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(99).isVisible());
        shadowOf(main).clickMenuItem(99);
        assertTrue(((SwipeRefreshLayout) c.findViewById(R.id.swipe_container)).isRefreshing());
        idleUntil(() -> !((SwipeRefreshLayout) c.findViewById(R.id.swipe_container)).isRefreshing());

        // remove the promo, then delete one order after its confirmation
        LinearLayout promos = (LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.linearLayoutPromo);
        assertEquals("success", toastAfter(main, promos.getChildAt(0).findViewById(R.id.imageViewFlightPromoCode)));
        assertEquals(0, get("/order", "token", token, "output", "json").getAsJsonObject("myorder").getAsJsonArray("promo").size());
        assertEquals(View.GONE, c.findViewById(R.id.textViewDiscount).getVisibility()); // no "discounts applied" note without a promo
        // the total still shows, now without the promo
        assertEquals(View.VISIBLE, c.findViewById(R.id.layoutTotalPrice).getVisibility());
        assertEquals(AppUtils2.formatPrice(get("/order", "token", token, "output", "json").getAsJsonObject("myorder").get("total_without_tax").getAsDouble()),
                text(c.findViewById(R.id.cvBotton), R.id.textViewTotalPrice));
        // Deleting asks for confirmation first, and only the dialog's positive button performs the
        // delete.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageViewFlightDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("success", toastAfter(main, confirm.getButton(AlertDialog.BUTTON_POSITIVE)));
        // One order remains, so the list holds the header plus one row and the badge ends in
        // "(1)".
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(badge(main), badge(main).endsWith("(1)"));

        // the last one goes too: the empty cart links back to the search tab
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageViewFlightDelete).performClick();
        // With the last order deleted, the page shows the empty-order text in linearLayoutError,
        // and the badge loses its count.
        toastAfter(main, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.Tiket_DETAIL_ORDER_KOSONG), text(c.findViewById(R.id.linearLayoutError), R.id.textViewInformation));
        assertEquals(main.getResources().getStringArray(R.array.main_tabs)[TiketTabActivity.TAB_CART], badge(main));
        c.findViewById(R.id.btnCari).performClick();
        // Idling the main looper lets the tab change finish before the selected tab is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TiketTabActivity.TAB_FLIGHT, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
    }
}
