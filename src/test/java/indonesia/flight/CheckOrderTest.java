/*
 * Tests checking orders under Robolectric against the StubServerRule server. Helpers make real
 * orders on the server, a flight put in the cart and then paid by card or booked for ATM payment,
 * or a hotel stay checked out by a guest, and keep() writes the device's record of an order with a
 * backdated add time and an optional saved answer. Tests then look orders up from the main
 * screen's tab or the drawer's CheckOrderActivity, follow them to CheckOrderListDetailActivity and
 * its e-ticket buttons, and check how the recent and full histories prune, recheck and delete the
 * kept records.
 */
package indonesia.flight;

import static indonesia.flight.BookFlightTest.type;
import static indonesia.flight.BookingSupport.addToCart;
import static indonesia.flight.BookingSupport.get;
import static indonesia.flight.BookingSupport.idleUntil;
import static indonesia.flight.BookingSupport.inDays;
import static indonesia.flight.BookingSupport.nextStarted;
import static indonesia.flight.BookingSupport.searchFlight;
import static indonesia.flight.BookingSupport.text;
import static indonesia.flight.BookingSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import indonesia.flight.data.Order;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Check order: by e-mail and order id (main screen's tab, drawer's screen), the recent and full history, the e-ticket actions. */
@RunWith(RobolectricTestRunner.class)
public class CheckOrderTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void switchesOff() throws Exception {
        // Clears switches such as check_order_down that a test turned on.
        StubServerRule.reset();
    }

    /** A booked flight's order id: paid by card, or waiting for an ATM payment. */
    static String order(String email, boolean paid) throws Exception {
        // The token is fetched first because addToCart and the cart read both use the one it
        // stores.
        String token = BookingSupport.token();
        addToCart(searchFlight("CGK", "UPG", inDays(40), 1, 0, 0, ".*"), email);
        String id = get("/order", "token", token, "output", "json").getAsJsonObject("myorder").get("order_id").getAsString();
        // pay=1 on the card result marks the order paid; the other call books it and leaves it
        // waiting for payment.
        if (paid) BookingSupport.fetch("/checkout/pay/creditcard/result", "order_id", id, "pay", "1");
        else get("/checkout/pay/jatis", "order_id", id, "token", token, "btn_booking", "1", "output", "json");
        return id;
    }

    /** A hotel stay's order id, booked by a guest and waiting for an ATM payment. */
    static String hotelOrder(String email) throws Exception {
        String token = BookingSupport.token(), date = inDays(30);
        // The label lets a successful add leave both loops at once. Each hotel's room ids are
        // tried as its id plus -0, -1 and -2 until one answers with diagnostic status 200.
        search:
        for (com.google.gson.JsonElement h : get("/search/hotel", "token", token, "q", "bali", "startdate", date, "night", "1", "room", "1", "adult", "2")
                .getAsJsonObject("results").getAsJsonArray("result")) {
            for (int k = 0; k < 3; k++) {
                if (get("/order/add/hotel", "token", token, "room_id", h.getAsJsonObject().get("id").getAsString() + "-" + k, "startdate", date,
                        "night", "1", "room", "1", "adult", "2").getAsJsonObject("diagnostic").get("status").getAsString().equals("200")) break search;
            }
        }
        get("/checkout/checkout_customer", "token", token, "salutation", "Mr", "firstName", "Joko", "emailAddress", email, "phone", "0813", "saveContinue", "2");
        // The cart's order id, read after the guest checkout.
        String id = get("/order", "token", token, "output", "json").getAsJsonObject("myorder").get("order_id").getAsString();
        get("/checkout/pay/jatis", "order_id", id, "token", token, "btn_booking", "1", "output", "json");
        return id;
    }

    /** The order as the payment screen keeps it on the device, added {@code hours} ago. */
    static void keep(String email, String id, int hours, String json) {
        // saveRecord adds the row for this e-mail and id; the update then backdates add_time and
        // sets output_json, where null means no saved answer. E.g. hours 80 moves it back
        // 288,000,000 ms; the L keeps the product a long.
        TicketDatabaseHelper db = new TicketDatabaseHelper(BookingSupport.app());
        AppUtils2.saveRecord(BookingSupport.app(), email, 0, id);
        db.getDatabase().execSQL("update ms_order set add_time = ?, output_json = ? where order_id = ?",
                new Object[]{AppUtils2.formatDateTime(new java.util.Date(System.currentTimeMillis() - hours * 3600000L)), json, id});
    }

    static TiketTabActivity openTab() throws Exception {
        // The checkorder extra opens the main screen on its check-order tab, which tab() finds as
        // the CheckOrderFragment among its fragments; tab() gives null when none is attached.
        TiketTabActivity main = Robolectric.buildActivity(TiketTabActivity.class,
                new Intent(BookingSupport.app(), TiketTabActivity.class).putExtra("checkorder", true)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    static View tab(TiketTabActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CheckOrderFragment) return f.getView();
        return null;
    }

    static CheckOrderListDetailActivity detail(Intent opened) throws Exception {
        final CheckOrderListDetailActivity detail = Robolectric.buildActivity(CheckOrderListDetailActivity.class, opened).setup().get();
        // Ready once the detail card shows and the list has at least one row, so the order's
        // answer has arrived and been drawn.
        idleUntil(() -> detail.findViewById(R.id.cardViewDetail).getVisibility() == View.VISIBLE
                && ((ListView) detail.findViewById(R.id.listView1)).getAdapter().getCount() > 0);
        return detail;
    }

    @Test
    public void checksAPaidOrderAndUsesItsETicket() throws Exception {
        String id = order("rina@example.com", true);
        // Kept with no saved answer, so the later check must fetch and store one, as checked
        // below.
        keep("rina@example.com", id, 1, null);
        TiketTabActivity main = openTab();
        View tab = tab(main);
        type(tab, R.id.editTextEmail, "rina@example.com");
        // The id is typed with a leading # and the detail screen still gets the bare id.
        type(tab, R.id.editTextOrderId, "#" + id);
        tab.findViewById(R.id.buttonCheckOrder).performClick();
        final Intent[] opened = new Intent[1];
        // The one-element array lets the lambda hand out the found intent; nextStarted(class)
        // passes over other screens started first.
        idleUntil(() -> (opened[0] = nextStarted(CheckOrderListDetailActivity.class)) != null);
        assertEquals(id, opened[0].getStringExtra("order_id"));
        assertTrue(new TicketDatabaseHelper(main).getOrdersById(id).get(0).output_json.contains("\"payment_status\":\"paid\""));

        CheckOrderListDetailActivity detail = detail(opened[0]);
        // The server's own answer, which the detail screen's texts are compared with.
        JsonObject result = get("/check_order", "order_id", id, "email", "rina@example.com", "secretkey", "k", "output", "json").getAsJsonObject("result");
        assertEquals(id, text(detail.findViewById(R.id.cardViewDetail), R.id.tvIdPesanan));
        assertEquals(AppUtils2.formatPrice(result.get("total_customer_price").getAsDouble()), text(detail.findViewById(R.id.cardViewDetail), R.id.tvHargaTotal));
        TextView status = (TextView) detail.findViewById(R.id.textViewStatus);
        assertEquals("PAID", status.getText().toString());
        // A paid status is shown green, an unpaid one red in the next test.
        assertEquals(Color.parseColor("#218c29"), status.getCurrentTextColor());
        ListView rows = (ListView) detail.findViewById(R.id.listView1);
        // The row is built straight from the adapter, with no layout of the list needed.
        View row = rows.getAdapter().getView(0, null, rows);
        JsonObject line = result.getAsJsonArray("order__cart_detail").get(0).getAsJsonObject();
        assertEquals(line.getAsJsonObject("detail").get("booking_code").getAsString(), text(row, R.id.textViewBookCode));
        assertTrue(texts(row.findViewById(R.id.linearLayoutPassenger)).contains("Budi Santoso"));

        // resend the e-ticket, open the flight's details, download after the storage permission
        ShadowToast.reset();
        // The toasts were reset first, so the latest toast can only come from this resend.
        row.findViewById(R.id.buttonResendTicket).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.suc_resend_Success), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.textViewDetailDepart).performClick();
        Intent flight = nextStarted(FlightTransitDetailActivity.class);
        assertTrue(flight.getBooleanExtra("fromCheckOrder", false));
        // The download first asks for storage permission; the test grants it and delivers the
        // result to the activity itself.
        row.findViewById(R.id.buttonDownloadTicket).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued; its id is not known, so ids 0 to 2 are tried.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request ticket = null;
        for (long i = 0; ticket == null && i < 3; i++) ticket = shadowOf(downloads).getRequest(i);
        // The request goes to the line's print_uri with output=json and the stored token appended.
        assertEquals(line.get("print_uri").getAsString() + "&output=json&token=" + BookingSupport.prefs().getString("Token", ""),
                shadowOf(ticket).getUri().toString());
    }

    @Test
    public void unknownOrderAndServerFailureShowTheirMessagesAndAnUnpaidHotelStayIsRed() throws Exception {
        String id = hotelOrder("joko@example.com");
        // this time from the drawer's check-order screen
        TiketTabActivity home = Robolectric.buildActivity(TiketTabActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        int item = java.util.Arrays.asList(home.getResources().getStringArray(R.array.drawer_items)).indexOf("Check Order");
        drawer.performItemClick(drawer.getChildAt(item), item, item);
        CheckOrderActivity main = Robolectric.buildActivity(CheckOrderActivity.class, nextStarted(CheckOrderActivity.class)).setup().get();
        final View tab = main.findViewById(R.id.main_frame_layout);
        type(tab, R.id.editTextEmail, "joko@example.com");
        // An order id the server does not know gives its not-found message in the error card.
        type(tab, R.id.editTextOrderId, "999999");
        tab.findViewById(R.id.buttonCheckOrder).performClick();
        idleUntil(() -> tab.findViewById(R.id.cardViewDetailError).getVisibility() == View.VISIBLE && text(tab, R.id.textViewError).length() > 0);
        assertEquals("Pesanan tidak ditemukan", text(tab, R.id.textViewError));

        // The server now fails check_order, so the tab shows the connection-error text; the
        // re-enabled button shows the request has ended.
        StubServerRule.set("check_order_down", "1");
        type(tab, R.id.editTextOrderId, id);
        tab.findViewById(R.id.buttonCheckOrder).performClick();
        idleUntil(() -> tab.findViewById(R.id.buttonCheckOrder).isEnabled() && text(tab, R.id.textViewError).length() > 0);
        assertEquals(main.getString(R.string.err_connectionError), text(tab, R.id.textViewError));

        // Back to normal answers before opening the detail screen directly with order_id and email
        // extras.
        StubServerRule.reset();
        CheckOrderListDetailActivity detail = detail(new Intent(main, CheckOrderListDetailActivity.class)
                .putExtra("order_id", id).putExtra("email", "joko@example.com"));
        TextView status = (TextView) detail.findViewById(R.id.textViewStatus);
        assertEquals("WAITING PAYMENT", status.getText().toString());
        // An unpaid order's status reads WAITING PAYMENT in red.
        assertEquals(Color.RED, status.getCurrentTextColor());
        ListView rows = (ListView) detail.findViewById(R.id.listView1);
        JsonObject stay = get("/check_order", "order_id", id, "email", "joko@example.com", "secretkey", "k", "output", "json")
                .getAsJsonObject("result").getAsJsonArray("order__cart_detail").get(0).getAsJsonObject();
        // A hotel row shows the order name as room type and the check-out date through
        // reformatDateFull.
        assertEquals(stay.get("order_name").getAsString(), text(rows.getAdapter().getView(0, null, rows), R.id.textViewRoomType));
        assertEquals(AppUtils2.reformatDateFull(stay.getAsJsonObject("detail").get("checkout").getAsString()),
                text(rows.getAdapter().getView(0, null, rows), R.id.textViewCheckOut));
        // no e-ticket to resend before it is paid
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.buttonResendTicket).getVisibility());
    }

    @Test
    public void historyDropsStaleUnpaidOrdersRechecksYoungOnesAndDeletesOnLongPress() throws Exception {
        // Seven kept rows: the waiting order 10 hours old with no answer, 5001 unpaid at 80 hours,
        // 5002 paid at 200 hours, and 6000 to 6003 paid at 20 to 23 hours.
        String waiting = order("dewi@example.com", false);
        keep("dewi@example.com", waiting, 10, null);
        keep("dewi@example.com", "5001", 80, null); // unpaid and older than 72 hours
        keep("dewi@example.com", "5002", 200, "{\"result\":{\"payment_status\":\"paid\"}}");
        for (int i = 0; i < 4; i++) keep("dewi@example.com", "600" + i, 20 + i, "{\"result\":{\"payment_status\":\"paid\"}}");

        TiketTabActivity main = openTab();
        View tab = tab(main);
        RecyclerView recent = (RecyclerView) tab.findViewById(R.id.recyclerViewOrder);
        // The recent list shows five rows; opening the tab already deleted 5001, unpaid and past
        // 72 hours, while 5002, paid yet older, stays.
        assertEquals(5, recent.getAdapter().getItemCount());
        final TicketDatabaseHelper db = new TicketDatabaseHelper(main);
        assertEquals(0, db.getOrdersById("5001").size());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.textViewHistoryOrder).getVisibility());

        tab.findViewById(R.id.textViewHistoryOrder).performClick();
        Intent all = nextStarted(CheckOrderListActivity.class);
        CheckOrderListActivity history = Robolectric.buildActivity(CheckOrderListActivity.class, all).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recyclerViewOrder);
        // The full history lists all six rows left.
        assertEquals(6, list.getAdapter().getItemCount());
        final String id = waiting;
        // The young waiting order, kept with no answer, is rechecked and its new answer stored.
        idleUntil(() -> db.getOrdersById(id).get(0).output_json != null);
        assertTrue(db.getOrdersById(id).get(0).output_json.contains("waiting_payment"));

        // Measured and laid out by hand so the RecyclerView creates its child views for the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        View first = list.getChildAt(0);
        // substring(1) drops the character shown before the id.
        String firstId = ((TextView) first.findViewById(R.id.order_id)).getText().toString().substring(1);
        first.performLongClick();
        // The long press asks for confirmation naming that id; confirming removes it from both the
        // list and the database, leaving five of each.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(sure).getMessage().toString().contains(firstId));
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(5, list.getAdapter().getItemCount());
        List<Order> left = db.getAllOrders();
        assertEquals(5, left.size());
        for (Order o : left) assertTrue(!o.order_id.equals(firstId));
    }
}
