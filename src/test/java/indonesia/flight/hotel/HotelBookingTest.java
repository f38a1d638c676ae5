/*
 * Drives the hotel flow under Robolectric against the stub server: a hotel's detail page and its
 * sub-screens, the room list and its reloads, the booking form, and the hotel part of the cart
 * tab. The helpers build on one another: hotelPage searches Bali and opens a hotel, and rooms
 * opens its room list. detail() reads the hotel page the app saved in its session, and the tests
 * use it as the expected data. detail() and freestRoom therefore give meaningful results only
 * after a page has loaded. bookedEarlier books a room and adds a promo code through direct
 * WebFetcher calls, so the cart tests start from a filled cart. Server switches are cleared after
 * each test.
 */
package indonesia.flight.hotel;

import static indonesia.flight.hotel.HotelSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;

import indonesia.flight.PaymentActivity;
import indonesia.flight.R;
import indonesia.flight.StubServerRule;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.hotel.DatumOrderHotel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonHotelOrderModel;
import indonesia.flight.hotel.home.HotelFragment;
import indonesia.flight.hotel.home.HotelOptionDialogFragment;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.ui.TouchImageView;
import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** A hotel picked in the search: its page and sub-screens, its rooms, booking one, and the hotel cart. */
@RunWith(RobolectricTestRunner.class)
public class HotelBookingTest {
    /**
     * Starts the stub server before each test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Clears the stub server's switches, such as hotel_page_error or cart_expire_minutes, so one
     * test's failure mode does not reach the next.
     */
    @After
    public void switchesOff() throws Exception {
        StubServerRule.reset();
    }

    /** From the launcher: search Bali and open the second hotel of the list, once its page has loaded. */
    static HotelDetailActivity hotelPage() throws Exception {
        // Reuses the search helper of HotelSearchTest for the Bali search; row 1 is the second
        // hotel, while the error test below taps row 0.
        HotelSearchListActivity list = HotelSearchTest.searchList("Bali");
        tap(row(HotelSearchTest.hotelList(list), 1).findViewById(R.id.card_view));
        final HotelDetailActivity page = follow(list, HotelDetailActivity.class);
        // Waiting for the content layout ensures the page has loaded before any field or detail()
        // is read.
        waitFor(() -> page.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * Read afresh on each call, so after a reload of the rooms it returns the newer page, for
     * example the one with three nights.
     */
    static gSonHotelDetailModel detail() { return AnalyticsApplication.getInstance().getSession().getHotelDetail(); }

    /** The page's "choose room" list, once its rooms are shown. */
    static HotelListBookActivity rooms(HotelDetailActivity page) {
        // Opens the room list from the page and returns the screen it started.
        tap(page.findViewById(R.id.btnChooseRoom));
        return follow(page, HotelListBookActivity.class);
    }

    static RecyclerView roomList(HotelListBookActivity book) { return (RecyclerView) book.findViewById(R.id.airport_list); }

    /** The room with the most rooms left, so that a booking of it goes through. */
    static int freestRoom() {
        // Linear scan that keeps the first index with the most rooms left; ties keep the earlier
        // room, so counts 2, 5, 5 give index 1. room_available is parsed as an int on each
        // comparison, so a non-numeric value throws NumberFormatException.
        int best = 0;
        for (int i = 1; i < detail().results.result.size(); i++)
            if (Integer.parseInt(detail().results.result.get(i).room_available) > Integer.parseInt(detail().results.result.get(best).room_available)) best = i;
        return best;
    }

    /**
     * Compares the page's fields with the session's hotel detail, then checks the map marker and
     * the banner's automatic turn.
     */
    @Test
    public void hotelPageShowsTheHotel() throws Exception {
        HotelDetailActivity page = hotelPage();
        gSonHotelDetailModel d = detail();
        assertEquals(d.breadcrumb.business_name, text(page, R.id.header_view_title));
        // The banner starts on photo 1 of 4.
        assertEquals("1/4", text(page, R.id.tvPage));
        // The see-all label is the resource text followed by the photo count in brackets and an
        // arrow.
        assertEquals(app().getString(R.string.hotel_see_all_photo) + "(4)  >", text(page, R.id.tvSeePhoto));
        // The star rating string is parsed to float and must match the bar exactly, with zero
        // tolerance.
        assertEquals(Float.parseFloat(d.breadcrumb.star_rating), ((RatingBar) page.findViewById(R.id.ratingHotel)).getRating(), 0);
        // The review text is the average over 5.0 with a leading space; an average of 4.5 would
        // read " (4.5/5.0)".
        assertEquals(" (" + d.tripadvisor_avg_rating.avg_rating + "/5.0)", text(page, R.id.tvReview));
        assertEquals(d.general.address, text(page, R.id.tvAddress));
        assertTrue(((RecyclerView) page.findViewById(R.id.tvRoomDetail)).getAdapter().getItemCount() > 0);
        String nearby = text(page, R.id.tvNerby);
        // The nearby line must name the first attraction with a distance in km and must not list
        // the hotel itself as an attraction.
        assertTrue(nearby, nearby.contains(d.nearby_attractions.nearby_attraction.get(0).business_name + " (") && nearby.contains("km)")
                && !nearby.contains(d.breadcrumb.business_name + " ("));
        assertEquals("Check in 14:00 | Checkout 12:00", text(page, R.id.tvCheckin));
        // The per-night price shown is the lowest room price, a minimum taken from
        // Double.MAX_VALUE down; prices 450000 and 380000 give 380000 before formatPrice.
        double lowest = Double.MAX_VALUE;
        for (gSonHotelDetailModel.Result r : d.results.result) lowest = Math.min(lowest, Double.parseDouble(r.price));
        assertEquals(AppUtils2.formatPrice(lowest), text(page, R.id.tvPricePerday));
        SupportMapFragment map = (SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-slot array lets the lambda hand the map out; the callback has run once the looper
        // idles.
        final GoogleMap[] google = new GoogleMap[1];
        map.getMapAsync(m -> google[0] = m);
        idle();
        assertEquals(d.breadcrumb.business_name, google[0].getMarkers().get(0).getTitle());
        // the banner turns a page every six seconds
        ViewPager banner = (ViewPager) page.findViewById(R.id.pagerBanner);
        waitFor(() -> banner.getCurrentItem() == 1);
        assertEquals("2/4", text(page, R.id.tvPage));
    }

    /**
     * A failed page load offers retry, and the retry succeeds once the switch is cleared. A hotel
     * the server does not know instead offers a new search, and that button closes the page.
     */
    @Test
    public void hotelPageErrorsOfferRetryOrANewSearch() throws Exception {
        // Makes the stub server fail hotel page requests.
        StubServerRule.set("hotel_page_error", "1");
        HotelSearchListActivity list = HotelSearchTest.searchList("Bali");
        tap(row(HotelSearchTest.hotelList(list), 0).findViewById(R.id.card_view));
        final HotelDetailActivity page = follow(list, HotelDetailActivity.class);
        waitFor(() -> page.findViewById(R.id.buttonError).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.err_connectionError), text(page, R.id.textViewError));
        assertEquals(app().getString(R.string.retry), text(page, R.id.buttonError));
        StubServerRule.reset();
        // The same page's retry button reloads without reopening the screen.
        tap(page.findViewById(R.id.buttonError));
        waitFor(() -> page.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);

        // a hotel the search no longer finds offers to change the search
        gSonHotelItem gone = new gSonHotelItem();
        gone.id = "999999";
        gone.name = "Hotel Hilang";
        final HotelDetailActivity missing = open(HotelDetailActivity.class, new Intent(app(), HotelDetailActivity.class)
                .putExtra(HotelDetailActivity.fromHome, true).putExtra("DataHotel", gone));
        waitFor(() -> missing.findViewById(R.id.buttonError).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.hotel_room_empty), text(missing, R.id.textViewError));
        assertEquals(app().getString(R.string.change_search), text(missing, R.id.buttonError));
        tap(missing.findViewById(R.id.buttonError));
        assertTrue(missing.isFinishing());
    }

    /**
     * Checks the lists behind the facilities, property-location and nearby buttons, the reviews
     * web page, the photo grid, the preview's counter, and pinch zoom.
     */
    @Test
    public void facilitiesReviewsAndPhotos() throws Exception {
        HotelDetailActivity page = hotelPage();
        gSonHotelDetailModel d = detail();
        tap(page.findViewById(R.id.btnSeeDetailFacilities));
        HotelDetailListDetailActivity facilities = follow(page, HotelDetailListDetailActivity.class);
        StickyListHeadersListView rows = (StickyListHeadersListView) facilities.findViewById(R.id.airport_list);
        // One row per available facility.
        assertEquals(d.avail_facilities.avail_facilitiy.size(), rows.getAdapter().getCount());
        assertEquals(d.avail_facilities.avail_facilitiy.get(0).facility_name, text(rows.getAdapter().getView(0, null, rows.getWrappedList()), R.id.tvFacilities));
        tap(page.findViewById(R.id.btnSeeDetailPropertyLocation));
        rows = (StickyListHeadersListView) follow(page, HotelDetailListDetailActivity.class).findViewById(R.id.airport_list);
        // Property location shows one row more than the addinfo entries, so addinfo item 2 sits at
        // row 3.
        assertEquals(1 + d.addinfos.addinfo.size(), rows.getAdapter().getCount());
        assertEquals(d.addinfos.addinfo.get(2), text(rows.getAdapter().getView(3, null, rows.getWrappedList()), R.id.tvDescription_content));
        tap(page.findViewById(R.id.tvShowNerby));
        rows = (StickyListHeadersListView) follow(page, HotelDetailListDetailActivity.class).findViewById(R.id.airport_list);
        // Nearby rows follow the attraction list one to one, so row 2 is attraction 2.
        assertEquals(d.nearby_attractions.nearby_attraction.get(2).business_name, text(rows.getAdapter().getView(2, null, rows.getWrappedList()), R.id.tvFacilities));

        tap(page.findViewById(R.id.btnSeeDetailReview));
        HotelTripAdvisorActivity reviews = follow(page, HotelTripAdvisorActivity.class);
        // The reviews screen loads the TripAdvisor URL from the hotel detail.
        assertEquals(d.tripadvisor_avg_rating.url, shadowOf((android.webkit.WebView) reviews.findViewById(R.id.webView)).getLastLoadedUrl());

        // a banner photo opens the photo grid, a tile the full-screen preview
        ViewPager banner = (ViewPager) page.findViewById(R.id.pagerBanner);
        // instantiateItem returns the fragment for banner page 0, whose view holds the tappable
        // photo.
        View photo = ((android.support.v4.app.Fragment) banner.getAdapter().instantiateItem(banner, 0)).getView();
        tap(photo.findViewById(R.id.imgView));
        HotelImageListActivity grid = follow(page, HotelImageListActivity.class);
        RecyclerView tiles = (RecyclerView) grid.findViewById(R.id.recyclerViewImage);
        assertEquals(4, tiles.getAdapter().getItemCount());
        tap(row(tiles, 2).findViewById(R.id.layout_image));
        HotelImagePreviewActivity preview = follow(grid, HotelImagePreviewActivity.class);
        assertEquals(d.all_photo.photo.get(2).photo_type, text(preview, R.id.tvName));
        // The counter is position plus one, a space, a slash and the total, so the third tile
        // gives "3 /4".
        assertEquals("3 /4", text(preview, R.id.tvTotal));
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pagerBanner);
        // Moving back to page 0 updates the counter once the looper has run.
        pager.setCurrentItem(0);
        idle();
        assertEquals("1 /4", text(preview, R.id.tvTotal));
        // two fingers spread apart zoom the photo in
        TouchImageView image = (TouchImageView) ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // Value 0 of the 3x3 image matrix is the horizontal scale; it is read before and after the
        // pinch.
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        float fitted = m[0];
        pinch(image, 180, 400); // wider than the smallest span a pinch needs (27 mm)
        image.getImageMatrix().getValues(m);
        // Spreading the fingers from 180 to 400 pixels must raise the scale above 1.5 times the
        // fitted one.
        assertTrue("scale " + m[0] + " from " + fitted, m[0] > 1.5f * fitted);
    }

    /** Two fingers placed {@code from} pixels apart and spread to {@code to} pixels. */
    static void pinch(View v, int from, int to) {
        // The second pointer gets id 1 so that the two fingers are told apart in every event.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        long t = android.os.SystemClock.uptimeMillis();
        // Eleven steps, 20 ms apart. The gap grows linearly from 180 to 400 (180, 202, 224 … 400)
        // with the two fingers centred on x 200, y 300.
        for (int step = 0; step <= 10; step++) {
            int gap = from + (to - from) * step / 10;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = 200 - gap / 2; a.y = 300; b.x = 200 + gap / 2; b.y = 300;
            a.pressure = b.pressure = a.size = b.size = 1;
            // Step 0 puts the second finger down, with pointer index 1 in the action bits, just
            // after a one-finger ACTION_DOWN; later steps move both fingers.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[]{props[0]},
                    new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
            // The down time stays t for the whole gesture while the event time advances, as in a
            // single continuous touch.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /**
     * Checks that the room list matches the hotel detail and reloads for a new stay length. It
     * also checks that sharing the list includes the rooms and that a room's page leads to the
     * booking form.
     */
    @Test
    public void roomsFollowTheStayAndOpenTheirDetail() throws Exception {
        final HotelListBookActivity book = rooms(hotelPage());
        gSonHotelDetailModel d = detail();
        assertEquals(d.results.result.size(), roomList(book).getAdapter().getItemCount());
        View first = row(roomList(book), 0);
        assertEquals(d.results.result.get(0).room_name, text(first, R.id.tvHotelName));
        assertEquals(AppUtils2.formatPrice(Double.parseDouble(d.results.result.get(0).price)), text(first, R.id.tvPricePerday));
        // The Wifi label must show exactly when the room's facilities mention Wifi.
        assertEquals(app().getString(R.string.hotel_free_wifi).equals(text(first, R.id.tvWifi)), d.results.result.get(0).room_facility.contains("Wifi"));

        // three nights instead of two: the rooms are asked for again
        tap(book.findViewById(R.id.layout_Duration));
        // The stay dialog is found by its fragment tag; option row 2 sets three nights.
        HotelOptionDialogFragment nights = (HotelOptionDialogFragment) book.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        RecyclerView options = (RecyclerView) nights.getDialog().findViewById(R.id.listView_duration);
        tap(row(options, 2).findViewById(R.id.item_row));
        tap(nights.getDialog().findViewById(R.id.btnSelect));
        // Waits until the reload has filled the list again and hidden the empty view.
        waitFor(() -> roomList(book).getAdapter().getItemCount() > 0 && book.findViewById(android.R.id.empty).getVisibility() == View.GONE);
        assertEquals("3 " + app().getString(R.string.malam) + "s", text(book, R.id.tvDuration));
        assertEquals(d.results.result.size(), roomList(book).getAdapter().getItemCount());
        // The session now holds the reloaded page, whose URI carries night=3.
        assertTrue(detail().breadcrumb.business_uri.contains("night=3"));

        // Clicking item 99 ends in a chooser; earlier clicks queued other intents, so started
        // activities are drained until the chooser comes up.
        shadowOf(book).clickMenuItem(99);
        Intent chooser;
        do chooser = shadowOf(book).getNextStartedActivity(); while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text lists room names, each followed by a line break.
        assertTrue(shared, shared.contains(d.results.result.get(1).room_name + "\n"));

        tap(row(roomList(book), 1).findViewById(R.id.layout));
        HotelDetailRoomActivity room = follow(book, HotelDetailRoomActivity.class);
        assertEquals(AppUtils2.formatPrice(Double.parseDouble(d.results.result.get(1).price)), text(room, R.id.tvPricePerday));
        // The room page's photo counter starts at 1 of 2.
        assertEquals("1/2", text(room, R.id.tvPage));
        StickyListHeadersListView about = (StickyListHeadersListView) room.findViewById(R.id.hotel_list);
        assertEquals(d.results.result.get(1).room_description, text(about.getAdapter().getView(0, null, about.getWrappedList()), R.id.tvdesctiption));
        tap(room.findViewById(R.id.btnChooseRoom));
        // Choosing the room starts the booking form.
        started(room, AddOrderHotelActivity.class);
    }

    /**
     * A failed reload shows the error views, and a later successful reload with another stay
     * length hides them again.
     */
    @Test
    public void roomsComeBackAfterAFailedReload() throws Exception {
        final HotelListBookActivity book = rooms(hotelPage());
        StubServerRule.set("hotel_page_error", "1");
        pickNights(book, 1);
        waitFor(() -> book.findViewById(R.id.buttonError).getVisibility() == View.VISIBLE);
        StubServerRule.reset();
        pickNights(book, 2);
        waitFor(() -> roomList(book).getAdapter().getItemCount() > 0);
        assertVisible(false, book.findViewById(R.id.textViewError));
        assertVisible(false, book.findViewById(R.id.buttonError));
    }

    /**
     * Opens the stay dialog, picks the option at index and confirms it, which reloads the rooms.
     */
    static void pickNights(HotelListBookActivity book, int index) {
        tap(book.findViewById(R.id.layout_Duration));
        HotelOptionDialogFragment nights = (HotelOptionDialogFragment) book.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        tap(row((RecyclerView) nights.getDialog().findViewById(R.id.listView_duration), index).findViewById(R.id.item_row));
        tap(nights.getDialog().findViewById(R.id.btnSelect));
    }

    /**
     * Books a room through the form's checks and then finds the stay in the hotel cart with its
     * price as the total. It also checks two edge cases: sharing with no hotel page in the
     * session, and an order reply that lacks the stay.
     */
    @Test
    public void bookingARoomEndsInTheHotelCart() throws Exception {
        final HotelListBookActivity book = rooms(hotelPage());
        // Books the room with the most left so that the server does not refuse it for lack of
        // rooms.
        int k = freestRoom();
        gSonHotelDetailModel.Result room = detail().results.result.get(k);
        tap(row(roomList(book), k).findViewById(R.id.btnChooseRoom));
        final AddOrderHotelActivity order = follow(book, AddOrderHotelActivity.class);
        assertEquals(room.room_name, text(order, R.id.tvHotelRoomName));
        // the search form's stay: one night from tomorrow, one room
        assertEquals("1 " + app().getString(R.string.malam), text(order, R.id.tvDuration));
        // Check-out is two days ahead: check-in tomorrow plus one night.
        assertEquals(AppUtils2.formatDayMonthYear(inDays(2)), text(order, R.id.tvDateCheckout));
        assertEquals(AppUtils2.formatPrice(Double.parseDouble(room.price)), text(order, R.id.tvHargaTotal));

        // the form's checks
        tap(order.findViewById(R.id.buttonOrder));
        // With every field empty, the name field is flagged first, and its error also uses the
        // hotel_email_err text.
        assertEquals(app().getString(R.string.hotel_email_err), ((EditText) order.findViewById(R.id.editText_NAMA_DEPAN)).getError());
        ((EditText) order.findViewById(R.id.editText_NAMA_DEPAN)).setText("Budi Santoso");
        ((EditText) order.findViewById(R.id.editText_INFO_Email)).setText("budi@example");
        tap(order.findViewById(R.id.buttonOrder));
        assertEquals(app().getString(R.string.hotel_email_err), ((EditText) order.findViewById(R.id.editText_INFO_Email)).getError());
        ((EditText) order.findViewById(R.id.editText_INFO_Email)).setText("budi@example.com");
        ((EditText) order.findViewById(R.id.editText_INFO_KONTAK_NO_TELP)).setText("081234567890");
        tap(order.findViewById(R.id.buttonOrder));
        // The form closes only after the order reply has come back.
        waitFor(order::isFinishing);
        Intent main = started(order, TiketTabActivity.class);
        // The main screen opens on the cart with the hotel payment part selected.
        assertTrue(main.getBooleanExtra("cart", false) && main.getBooleanExtra("payment_hotel", false));
        // The contact name is remembered in preferences for later forms.
        assertEquals("Budi Santoso", prefs().getString("ConFullName", ""));

        HotelFragment cart = cart(launch(main));
        View line = cartRow(cart, 0);
        assertEquals(detail().breadcrumb.business_name, text(line, R.id.textViewHotelName));
        assertTrue(text(line, R.id.textViewRoomName).startsWith(room.room_name));
        // no promo yet: the total shows
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.layoutTotalPrice).getVisibility());
        assertEquals(AppUtils2.formatPrice(Double.parseDouble(room.price)), text(cart.getView(), R.id.textViewTotalPrice));

        // with no hotel page in the session (the app restarted), share does nothing
        AnalyticsApplication.getInstance().getSession().setHotelDetail(null);
        // Reopened from the same intent after the session lost its hotel page.
        AddOrderHotelActivity again = open(AddOrderHotelActivity.class, order.getIntent());
        assertTrue(shadowOf(again).clickMenuItem(99));
        // an order reply without the stay ends in an error, not an endless loading dialog
        AddOrderHotelActivity.OrderTask none = again.new OrderTask();
        none.result = new Gson().fromJson("{\"diagnostic\":{\"status\":\"200\"}}", gSonHotelOrderModel.class);
        none.handleResult(null);
        assertEquals(app().getString(R.string.err_connectionError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A room booked earlier (through its bookUri, as the booking screen does) with the hotel promo code added. */
    static void bookedEarlier() throws Exception {
        // The session token and JSON output go with each request; the promo call adds promo_code
        // to the same map.
        HashMap<String, String> q = new HashMap<>();
        q.put("token", AnalyticsApplication.getInstance().getSession().getToken());
        q.put("output", "json");
        // Builds the hotel page URL on the host of the app's hotel search URL: uid=1011, two
        // nights, one room, two adults, check-in five days ahead.
        String uri = StubServerRule.appUrl("/search/hotel").replace("/search/hotel", "/hotel/indonesia/x?uid=1011&night=2&room=1&adult=2&startdate="
                + AppUtils2.formatDate(inDays(5)));
        gSonHotelDetailModel d = new Gson().fromJson(new WebFetcher(uri, app()).get("", q), gSonHotelDetailModel.class);
        // Stored in the session so that freestRoom, which reads detail(), picks from this page.
        AnalyticsApplication.getInstance().getSession().setHotelDetail(d);
        // Fetching the room's bookUri puts that room in the cart, the same way the booking screen
        // does.
        new WebFetcher(d.results.result.get(freestRoom()).bookUri, app()).get("", q);
        q.put("promo_code", "HOTELASIK");
        new WebFetcher(StubServerRule.appUrl("/search/hotel").replace("/search/hotel", "/order/addPromoCode"), app()).get("", q);
    }

    /** The cart tab's hotel list, once it shows the stays. */
    static HotelFragment cart(TiketTabActivity tab) throws Exception {
        // Switches to the cart tab and then waits until the list shows more entries than its
        // header views.
        tab.selectTab(TiketTabActivity.TAB_CART);
        final HotelFragment cart = find(tab.getSupportFragmentManager(), HotelFragment.class);
        final ListView list = (ListView) cart.getView().findViewById(R.id.listViewDetail);
        waitFor(() -> cart.getView().findViewById(android.R.id.empty).getVisibility() == View.GONE
                && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return cart;
    }

    static View cartRow(HotelFragment cart, int i) {
        ListView list = (ListView) cart.getView().findViewById(R.id.listViewDetail);
        // Adapter positions include the list's header views, so row i is at i plus their count.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static DatumOrderHotel stay(HotelFragment cart) {
        ListView list = (ListView) cart.getView().findViewById(R.id.listViewDetail);
        // The first stay's data item, taken at the first position after the headers.
        return (DatumOrderHotel) list.getItemAtPosition(list.getHeaderViewsCount());
    }

    /**
     * Checks the stay's details, promo and tab count in the cart, then deletes the promo, checks
     * out to payment, and deletes the stay after a confirmation.
     */
    @Test
    public void hotelCartShowsTheStayDeletesAndChecksOut() throws Exception {
        launch(new Intent());
        bookedEarlier();
        final TiketTabActivity tab = launch(new Intent().putExtra("cart", true).putExtra("payment_hotel", true));
        final HotelFragment cart = cart(tab);
        View v = cart.getView();
        View line = cartRow(cart, 0);
        // Matches the booking from bookedEarlier: one room, two adults, two nights.
        assertEquals("1 Room, 2 Guests, 2 " + app().getString(R.string.malam) + "s", text(line, R.id.textViewDescription));
        assertEquals(AppUtils2.formatShortDayDate(inDays(5)), text(line, R.id.textViewCheckIn));
        // Check-out is two nights after the check-in five days ahead.
        assertEquals(AppUtils2.formatShortDayDate(inDays(7)), text(line, R.id.textViewCheckOut));
        assertTrue(text(line, R.id.textViewHotelExp).startsWith("(" + app().getString(R.string.Tiket_DETAIL_ORDER_KADALUARSA)));
        assertTrue(text(v, R.id.textView_orderId).length() > 0);
        // One promo row: the code added in bookedEarlier.
        assertEquals(1, ((android.view.ViewGroup) v.findViewById(R.id.linearLayoutPromo)).getChildCount());
        assertVisible(true, v.findViewById(R.id.textViewDiscount));
        // The cart tab's title carries the number of stays in brackets.
        assertEquals(app().getResources().getStringArray(R.array.main_tabs)[2] + " (1)",
                ((android.support.design.widget.TabLayout) tab.findViewById(R.id.tabs)).getTabAt(2).getText());

        // the promo is deleted, then the cart goes to payment
        tap(v.findViewById(R.id.linearLayoutPromo).findViewById(R.id.imageViewFlightPromoCode));
        waitFor(() -> ((android.view.ViewGroup) cart.getView().findViewById(R.id.linearLayoutPromo)).getChildCount() == 0
                && cart.getView().findViewById(R.id.buttonCheckout).isEnabled());
        assertVisible(false, v.findViewById(R.id.textViewDiscount));
        tap(v.findViewById(R.id.buttonCheckout));
        // Checkout starts payment for a result, so the test waits until that intent is queued.
        waitFor(() -> shadowOf(tab).peekNextStartedActivityForResult() != null);
        Intent pay = started(tab, PaymentActivity.class);
        assertTrue(pay.getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false));

        // the stay itself is deleted after a confirmation, over https even when its link comes as http
        stay(cart).delete_uri = stay(cart).delete_uri.replace("https://", "http://");
        tap(cartRow(cart, 0).findViewById(R.id.imageViewFlightDelete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // Deleting the only stay leaves the empty hotel cart message.
        waitFor(() -> cart.getView().findViewById(R.id.textViewInformation).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.Tiket_DETAIL_ORDER_HOTEL_KOSONG), text(cart.getView(), R.id.textViewInformation));
    }

    /**
     * A stay whose expiry time has passed is marked expired, and checking it out is refused with a
     * warning. A booking for more guests than one room holds stops with the server's reason.
     */
    @Test
    public void expiredStaysAndAFullRoomAreRefused() throws Exception {
        launch(new Intent());
        bookedEarlier();
        // A zero-minute expiry makes the booked stay count as already expired.
        StubServerRule.set("cart_expire_minutes", "0");
        final TiketTabActivity tab = launch(new Intent().putExtra("cart", true).putExtra("payment_hotel", true));
        HotelFragment cart = cart(tab);
        View line = cartRow(cart, 0);
        assertEquals("(" + app().getString(R.string.err_OrderExpired) + ")", text(line, R.id.textViewHotelExp));
        // An expired stay shows its delete text.
        assertVisible(true, line.findViewById(R.id.textViewHotelDelete));
        stay(cart).detail = null; // a stay without its detail shows no dates
        assertEquals("", text(cartRow(cart, 0), R.id.textViewCheckIn));
        ShadowToast.reset();
        // Checkout of a cart with an expired stay ends in a warning toast rather than payment.
        tap(cart.getView().findViewById(R.id.buttonCheckout));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.Tiket_DETAIL_ORDER_EXP_WARNING), ShadowToast.getTextOfLatestToast());
        StubServerRule.reset();

        // five guests do not fit one room: the booking stops with the server's reason
        final HotelListBookActivity book = rooms(hotelPage());
        // The guest dialog shares the stay dialog's tag and list id; option row 4 sets five
        // guests.
        tap(book.findViewById(R.id.layout_Guest));
        HotelOptionDialogFragment guests = (HotelOptionDialogFragment) book.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        tap(row((RecyclerView) guests.getDialog().findViewById(R.id.listView_duration), 4).findViewById(R.id.item_row));
        tap(guests.getDialog().findViewById(R.id.btnSelect));
        waitFor(() -> roomList(book).getAdapter().getItemCount() > 0 && book.findViewById(android.R.id.empty).getVisibility() == View.GONE);
        // freestRoom reads the page reloaded for five guests.
        tap(row(roomList(book), freestRoom()).findViewById(R.id.btnChooseRoom));
        final AddOrderHotelActivity order = follow(book, AddOrderHotelActivity.class);
        ((EditText) order.findViewById(R.id.editText_NAMA_DEPAN)).setText("Budi Santoso");
        ((EditText) order.findViewById(R.id.editText_INFO_Email)).setText("budi@example.com");
        ((EditText) order.findViewById(R.id.editText_INFO_KONTAK_NO_TELP)).setText("081234567890");
        tap(order.findViewById(R.id.buttonOrder));
        // past the loading dialog to the answer's
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        // The server's reason is shown verbatim, not as a string resource.
        assertEquals("Jumlah tamu melebihi kapasitas kamar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused booking leaves the form open.
        assertTrue(!order.isFinishing());
    }
}
