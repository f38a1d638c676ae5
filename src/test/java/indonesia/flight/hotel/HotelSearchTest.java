/*
 * Robolectric tests that drive the hotel search tab against a stub server. They cover the home
 * form, the destination picker, the calendar, the result list, sort, filter, near me, share and
 * map. Shared helpers (pickDestination, searchList, rowOf, cell) build the common paths. When one
 * screen starts another, the test keeps the Intent it asked with, opens that screen itself, and
 * hands its result intent back through shadowOf(...).receiveResult. Tests share state through the
 * stub server's static settings, the "stub.location" system property and the app's preferences.
 * The first two are cleared after every test.
 */
package indonesia.flight.hotel;

import static indonesia.flight.hotel.HotelSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.edmodo.rangebar.RangeBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import indonesia.flight.DatePickerActivity;
import indonesia.flight.R;
import indonesia.flight.SortActivity;
import indonesia.flight.StubServerRule;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.adapter2.HotelListAdapter;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonHotelSearch;
import indonesia.flight.hotel.home.HotelHomeFragment;
import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The hotel search tab: the form, the destination and date pickers, the result list, sort, filter, near me, share and map. */
@RunWith(RobolectricTestRunner.class)
public class HotelSearchTest {
    /**
     * A stub server for each test; settings changed with StubServerRule.set are static, so they
     * are undone in noLocation rather than with the rule.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Runs after every test so that a location set by the near-me tests, or a switched-off hotel
     * config, cannot leak into the next test.
     */
    @After
    public void noLocation() throws Exception {
        System.clearProperty("stub.location");
        StubServerRule.reset();
    }

    /** Types into the destination picker and picks the row with the given label. */
    static void pickDestination(TiketTabActivity tab, HotelHomeFragment home, String typed, String label) throws Exception {
        // Tapping the destination field makes the tab start the autocomplete screen; the Intent it
        // asked with is kept so the result can be paired with it.
        tap(home.getView().findViewById(R.id.editTextSearchHotel));
        Intent asked = started(tab, HotelAutocompleteActivity.class);
        final HotelAutocompleteActivity picker = open(HotelAutocompleteActivity.class, asked);
        ((EditText) picker.findViewById(R.id.editTextFilter)).setText(typed);
        final StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.airport_list);
        // Waiting for the progress bar to be gone as well as for the row ensures the click lands
        // on the finished list, not one that is still refreshing.
        waitFor(() -> rowOf(list, label) >= 0 && picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The row index is looked up again at click time, and the click goes to the wrapped
        // ListView because the sticky-header view only wraps it.
        list.getWrappedList().performItemClick(null, rowOf(list, label), 0);
        // Hands the picker's result back to the tab as an OK result, which is how the home form
        // learns the chosen destination.
        shadowOf(tab).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Linear scan for an exact label match, returning -1 when absent; each adapter item is cast to
     * gSonHotelSearch.Result, so any other item type fails with a ClassCastException.
     */
    static int rowOf(StickyListHeadersListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(((gSonHotelSearch.Result) list.getAdapter().getItem(i)).label)) return i;
        return -1;
    }

    /** From the launcher: the hotel tab's search for a place, up to the first page of the result list. */
    static HotelSearchListActivity searchList(String place) throws Exception {
        TiketTabActivity tab = launch(new Intent());
        HotelHomeFragment home = hotelTab(tab);
        // The typed text is the lowercased place and the row label repeats it, e.g. "Bali" types
        // "bali" and picks "Bali, Bali".
        pickDestination(tab, home, place.toLowerCase(), place + ", " + place);
        tap(home.getView().findViewById(R.id.buttonCari));
        final HotelSearchListActivity list = follow(tab, HotelSearchListActivity.class);
        // Waits for either a first page or the error text, so a search that finds nothing still
        // returns rather than timing out.
        waitFor(() -> adapter(list).getItemCount() > 0 || list.findViewById(R.id.textViewError).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * All three accessors below reach the list through this RecyclerView, so a change of its id
     * affects every list test.
     */
    static RecyclerView hotelList(Activity list) { return (RecyclerView) list.findViewById(R.id.listViewDepaturer); }

    static HotelListAdapter adapter(Activity list) { return (HotelListAdapter) hotelList(list).getAdapter(); }

    static List<gSonHotelItem> hotels(Activity list) { return adapter(list).getItems(); }

    @Test
    public void homeFormRestoresTheLastSearchAndShowsBanners() throws Exception {
        Date date = inDays(10);
        // Saves a last search: duration 2 and guest 1 are spinner positions, not counts, and
        // "NOPE" is a promo code that no banner carries.
        prefs().edit().putString("hotel_name", "Bali").putInt("hotel_duration", 2).putInt("hotel_guest", 1).putInt("hotel_room", 0)
                .putLong("hotel_date", date.getTime()).putString("PromoCode", "NOPE").commit();
        HotelHomeFragment home = hotelTab(launch(new Intent()));
        final View form = home.getView();

        assertEquals("Bali", text(form, R.id.editTextSearchHotel));
        assertEquals(AppUtils2.formatFullDate(date), text(form, R.id.editTextDateHotel));
        assertEquals(2, ((Spinner) form.findViewById(R.id.spinnerHotelDuration)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinnerHotelGuest)).getSelectedItemPosition());
        // With duration position 2 the check-out label is three days after check-in; position 0
        // below gives one day, so the nights are the position plus one.
        assertEquals("(" + AppUtils2.formatDayNamePlusDays(date, 3) + ")", text(form, R.id.tvDateCheckout));
        // the check-out label follows the nights
        ((Spinner) form.findViewById(R.id.spinnerHotelDuration)).setSelection(0);
        // Lets the spinner's selection listener run before the label is read.
        idle();
        assertEquals("(" + AppUtils2.formatDayNamePlusDays(date, 1) + ")", text(form, R.id.tvDateCheckout));

        final ViewPager banners = (ViewPager) form.findViewById(R.id.pagerBanner);
        // Banners come from the server asynchronously, so the pager is polled until its adapter
        // holds the two stubbed pages.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        assertVisible(true, form.findViewById(R.id.linearLayoutBanner));
        // a promo code that no banner carries any more is forgotten
        assertEquals("", prefs().getString("PromoCode", ""));
    }

    @Test
    public void destinationAndCheckInDateArePicked() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        HotelHomeFragment home = hotelTab(tab);
        pickDestination(tab, home, "bali", "Bali, Bali");
        assertEquals("Bali", text(home.getView(), R.id.editTextSearchHotel));

        // the next time the picker opens, "near you" comes first and then the past pick
        tap(home.getView().findViewById(R.id.editTextSearchHotel));
        final HotelAutocompleteActivity picker = follow(tab, HotelAutocompleteActivity.class);
        final StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.airport_list);
        // At least two rows are needed: the near-you entry and the earlier pick.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals(app().getString(R.string.hotel_fragment_home_hotel_near_you), ((gSonHotelSearch.Result) list.getAdapter().getItem(0)).label);
        assertEquals("Bali, Bali", ((gSonHotelSearch.Result) list.getAdapter().getItem(1)).label);
        // typed text is coloured in the server's matches
        ((EditText) picker.findViewById(R.id.editTextFilter)).setText("jak");
        waitFor(() -> rowOf(list, "Jakarta, DKI Jakarta") > 0);
        View row = list.getAdapter().getView(rowOf(list, "Jakarta, DKI Jakarta"), null, list.getWrappedList());
        Spanned label = (Spanned) ((android.widget.TextView) row.findViewById(R.id.textViewRowHotel)).getText();
        // Takes the first ForegroundColorSpan; spanning 0 to 3 means exactly the typed "jak" at
        // the start of "Jakarta" is coloured.
        ForegroundColorSpan span = label.getSpans(0, label.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, label.getSpanStart(span));
        assertEquals(3, label.getSpanEnd(span));

        // check-in date from the calendar
        tap(home.getView().findViewById(R.id.editTextDateHotel));
        Intent asked = started(tab, DatePickerActivity.class);
        DatePickerActivity calendar = open(DatePickerActivity.class, asked);
        Date date = inDays(12);
        CalendarPickerView pickerView = (CalendarPickerView) calendar.findViewById(R.id.calendar_view);
        // Scrolls the calendar so the month holding the date is laid out before its cell is
        // searched for.
        pickerView.scrollToDate(date);
        cell(pickerView, date).performClick();
        shadowOf(tab).receiveResult(asked, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        assertEquals(AppUtils2.formatFullDate(date), text(home.getView(), R.id.editTextDateHotel));
        // No duration was saved in this test, so check-out is one day after the picked date.
        assertEquals("(" + AppUtils2.formatDayNamePlusDays(date, 1) + ")", text(home.getView(), R.id.tvDateCheckout));
    }

    /** The day's cell: within the next month, the first selectable cell of that day number is the date's. */
    static CalendarCellView cell(View root, Date date) {
        // Collects every calendar cell in layout order, so earlier months come before later ones.
        List<CalendarCellView> cells = new ArrayList<>();
        collect(root, cells);
        // Day of month without padding, e.g. "5" rather than "05", to match the cell text.
        String day = new java.text.SimpleDateFormat("d").format(date);
        for (CalendarCellView c : cells)
            if (c.isCurrentMonth() && c.isSelectable() && c.getDayOfMonthTextView().getText().toString().replaceAll("\\D.*", "").equals(day)) return c;
        // Fails the test rather than returning null when no cell matches.
        throw new AssertionError("no cell for " + date);
    }

    static void collect(View v, List<CalendarCellView> out) {
        // Depth-first walk: a cell is added before its children are visited, so nested cells are
        // also found.
        if (v instanceof CalendarCellView) out.add((CalendarCellView) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void hotelPickOpensItsPageAndAreaPickOpensTheList() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        HotelHomeFragment home = hotelTab(tab);
        // A single hotel is picked here instead of an area, and search then opens that hotel's
        // page directly.
        pickDestination(tab, home, "harmoni bali", "Harmoni Bali Resort");
        tap(home.getView().findViewById(R.id.buttonCari));
        final HotelDetailActivity page = follow(tab, HotelDetailActivity.class);
        // The page loads asynchronously; its content layout only becomes visible once the detail
        // data is in.
        waitFor(() -> page.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        assertEquals("Harmoni Bali Resort", text(page, R.id.header_view_title));

        // The same form is reused for a second pick, which must replace the first destination.
        pickDestination(tab, home, "yogya", "Yogyakarta, DI Yogyakarta");
        tap(home.getView().findViewById(R.id.buttonCari));
        HotelSearchListActivity list = follow(tab, HotelSearchListActivity.class);
        assertEquals("Yogyakarta", text(list, R.id.header_view_title));
    }

    @Test
    public void resultListShowsHotelsAndLoadsMoreOnScroll() throws Exception {
        final HotelSearchListActivity list = searchList("Bali");
        // The stubbed first page holds five hotels.
        assertEquals(5, adapter(list).getItemCount());
        gSonHotelItem first = hotels(list).get(0);
        View card = row(hotelList(list), 0);
        assertEquals(first.name, text(card, R.id.textViewHotelName));
        // A delta of 0 means the rating bar must show star_rating exactly.
        assertEquals(Float.parseFloat(first.star_rating), ((RatingBar) card.findViewById(R.id.ratingHotel)).getRating(), 0);
        assertEquals(AppUtils2.formatPrice(Double.parseDouble(first.price)), text(card, R.id.tvNormalPrice));
        assertVisible(true, card.findViewById(R.id.ivTopHotel));
        // the hotel on a discount shows its old price struck through and a PROMO badge
        int promo = 0;
        while (!hotels(list).get(promo).promo_name.startsWith("Diskon")) promo++;
        View promoCard = row(hotelList(list), promo);
        assertEquals("PROMO", text(promoCard, R.id.textviewPromo));
        assertEquals(AppUtils2.formatPrice(Double.parseDouble(hotels(list).get(promo).oldprice)), text(promoCard, R.id.tvGimmickPrice));
        // The availability text is empty exactly when room_available is 8 or more, e.g. 3 rooms
        // shows a text and 10 shows none.
        assertTrue(text(card, R.id.tvRoomAvailable).isEmpty() == Integer.parseInt(first.room_available) >= 8);
        // The item is changed in place and row 0 is rebound, so the adapter's handling of a
        // non-numeric count is what is checked.
        first.room_available = ""; // a count that is not a number shows no text
        adapter(list).notifyItemChanged(0);
        assertEquals("", text(row(hotelList(list), 0), R.id.tvRoomAvailable));

        // scrolling to the end asks for the next page
        hotelList(list).scrollToPosition(4);
        // Scrolling past the last of the five rows triggers the load of the next page.
        hotelList(list).scrollBy(0, 1000);
        // The second page brings the count from 5 to 8; the later check makes sure no null entry
        // is left among the items.
        waitFor(() -> adapter(list).getItemCount() == 8 && hotels(list).get(7) != null);
        assertTrue(!hotels(list).contains(null));
    }

    @Test
    public void sortAndFilterReloadTheListAndMarkTheirButtons() throws Exception {
        final HotelSearchListActivity list = searchList("Bali");
        tap(list.findViewById(R.id.btntSort));
        Intent sortAsked = started(list, SortActivity.class);
        SortActivity sort = open(SortActivity.class, sortAsked);
        ((android.widget.ListView) sort.findViewById(R.id.listViewSort)).performItemClick(null, 4, 4); // price, lowest first
        shadowOf(list).receiveResult(sortAsked, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        // The sort reloads from the first page, so the list is polled until its five hotels are
        // back.
        waitFor(() -> adapter(list).getItemCount() == 5 && hotels(list).get(0) != null);
        // Each price must be no higher than the next one, i.e. ascending order.
        for (int i = 1; i < 5; i++)
            assertTrue(Double.parseDouble(hotels(list).get(i - 1).price) <= Double.parseDouble(hotels(list).get(i).price));
        // A sort in effect turns the sort label red.
        assertEquals(app().getResources().getColor(R.color.fab_color_button_red), ((android.widget.TextView) list.findViewById(R.id.tvSort)).getCurrentTextColor());

        tap(list.findViewById(R.id.btntFilter));
        Intent asked = started(list, HotelFilterActivity.class);
        HotelFilterActivity filter = open(HotelFilterActivity.class, asked);
        tap(filter.findViewById(R.id.checkBoxPool));
        tap(filter.findViewById(R.id.layoutStar4));
        ((RangeBar) filter.findViewById(R.id.rangebarprice)).setThumbIndices(0, 3);
        assertEquals("IDR 1.500.000", text(filter, R.id.tvPriceMax));
        tap(filter.findViewById(R.id.btnApply));
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> adapter(list).getItemCount() > 0 && !hotels(list).contains(null)); // a short list asks for a next page at once
        for (gSonHotelItem h : hotels(list)) {
            // Only 4-star hotels may remain, and each must list a pool and cost at most 1,500,000.
            assertEquals("4", h.star_rating);
            assertTrue(h.hotel_facilities.contains("pool") && Double.parseDouble(h.price) <= 1500000);
        }
        assertEquals(app().getResources().getColor(R.color.fab_color_button_red), ((android.widget.TextView) list.findViewById(R.id.tvFilter)).getCurrentTextColor());

        // the filter screen opens with what was applied; Reset clears it and Close leaves it unsaved
        filter = open(HotelFilterActivity.class, new Intent());
        assertTrue(((android.widget.CheckBox) filter.findViewById(R.id.checkBoxPool)).isChecked());
        // The 4-star button's enabled state is what marks that star level as chosen.
        assertTrue(filter.findViewById(R.id.btnStar4).isEnabled());
        tap(filter.findViewById(R.id.btnReset));
        assertTrue(!((android.widget.CheckBox) filter.findViewById(R.id.checkBoxPool)).isChecked() && !filter.findViewById(R.id.btnStar4).isEnabled());
        assertEquals("IDR 0", text(filter, R.id.tvPriceMin));
        // Per the checks that follow, this menu click finishes the screen without applying;
        // reopening still shows the pool checked, so the reset was never saved.
        shadowOf(filter).clickMenuItem(99);
        assertTrue(filter.isFinishing());
        assertTrue(((android.widget.CheckBox) open(HotelFilterActivity.class, new Intent()).findViewById(R.id.checkBoxPool)).isChecked());
    }

    @Test
    public void nearMeListsHotelsAroundTheUserAndAsksToTurnLocationOn() throws Exception {
        // The stub location that the near-me search uses; the final check expects the hotels
        // around it to be Bali ones.
        System.setProperty("stub.location", "-8.65,115.21");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location services start switched off, which is what brings up the GPS view.
        location(false);
        TiketTabActivity tab = launch(new Intent());
        HotelHomeFragment home = hotelTab(tab);
        // Near you is picked without typing, from the list the picker shows for empty text.
        pickDestination(tab, home, "", app().getString(R.string.hotel_fragment_home_hotel_near_you));
        tap(home.getView().findViewById(R.id.buttonCari));
        shadowOf(tab).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission callback is called directly with request code 90 and a grant result of 0,
        // which is PackageManager.PERMISSION_GRANTED.
        home.onRequestPermissionsResult(90, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        final HotelSearchListActivity list = follow(tab, HotelSearchListActivity.class);
        // location is off: the GPS view, whose button asks to open the location settings
        assertVisible(true, list.findViewById(R.id.view_Error_Gps));
        tap(list.findViewById(R.id.buttonErrorGPS));
        // The settings prompt is started as an IntentSender with request code 1, the code replayed
        // below.
        assertEquals(1, shadowOf(list).getLastIntentSenderRequest().requestCode);
        location(true);
        // onActivityResult is protected, so it is reached by reflection and called with code 1 and
        // OK, as the settings screen would on its return, now that location is on.
        java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(list, 1, Activity.RESULT_OK, null);
        waitFor(() -> adapter(list).getItemCount() > 0);
        assertVisible(false, list.findViewById(R.id.view_Error_Gps));
        for (gSonHotelItem h : hotels(list)) assertTrue(h.name, h.name.contains("Bali"));
    }

    @Test
    public void shareAndMapOfTheResults() throws Exception {
        final HotelSearchListActivity list = searchList("Bali");
        // Here the menu click starts the share; other activities may have been started before it,
        // so the loop below skips them.
        shadowOf(list).clickMenuItem(99);
        Intent chooser;
        // Loops until a chooser is found; with none started, getNextStartedActivity gives null and
        // the loop fails with a NullPointerException.
        do chooser = shadowOf(list).getNextStartedActivity(); while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        for (gSonHotelItem h : hotels(list))
            assertTrue(shared, shared.contains(h.name + "(" + AppUtils2.formatPrice(Double.parseDouble(h.price)) + "/"));

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(list.findViewById(R.id.layoutMap));
        HotelSearchMapActivity map = follow(list, HotelSearchMapActivity.class);
        SupportMapFragment mapFragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda store the map, since captured locals must be
        // effectively final.
        final GoogleMap[] google = new GoogleMap[1];
        mapFragment.getMapAsync(m -> google[0] = m);
        // Lets the map callback run so google[0] is set before use.
        idle();
        List<Marker> markers = google[0].getMarkers();
        assertEquals(5, markers.size());
        // Markers are added in list order, so marker 1 belongs to hotel 1.
        assertEquals(hotels(list).get(1).name, markers.get(1).getTitle());
        assertTrue(markers.get(1).getSnippet().startsWith(AppUtils2.formatPrice(Double.parseDouble(hotels(list).get(1).price))));
        // the card pager and the markers keep in step, both ways
        ViewPager cards = (ViewPager) map.findViewById(R.id.pagerMap);
        assertEquals(5, cards.getAdapter().getCount());
        cards.setCurrentItem(2);
        idle();
        // Moving the card pager to page 2 opens the info window of marker 2.
        assertTrue(markers.get(2).isInfoWindowShown());
        // Centres marker 4 at zoom 15, so it sits at the middle of the 480 by 800 view laid out
        // below.
        google[0].moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(markers.get(4).getPosition(), 15));
        View drawn = mapFragment.getView();
        drawn.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drawn.layout(0, 0, 480, 800);
        float density = app().getResources().getDisplayMetrics().density;
        // The touch lands 16 dp above the centre because a default marker is anchored at its
        // bottom centre and drawn above that point; only ACTION_UP is sent.
        drawn.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 240, 400 - 16 * density, 0));
        idle();
        // The tapped marker moves the pager to its card, the other direction of the link.
        assertEquals(4, cards.getCurrentItem());
        // a card opens its hotel
        HotelSearchMapActivity.HotelCardFragment card = (HotelSearchMapActivity.HotelCardFragment) cards.getAdapter().instantiateItem(cards, 4);
        assertEquals(hotels(list).get(4).name, text(card.getView(), R.id.tvHotelName));
        tap(card.getCardView());
        HotelDetailActivity page = follow(map, HotelDetailActivity.class);
        assertEquals(hotels(list).get(4).name, text(page, R.id.header_view_title));
    }

    @Test
    public void mapShowsTheHotelsWithoutLocationPermission() throws Exception {
        HotelSearchListActivity list = searchList("Bali");
        tap(list.findViewById(R.id.layoutMap));
        HotelSearchMapActivity map = follow(list, HotelSearchMapActivity.class);
        final GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> google[0] = m);
        idle();
        // No location permission is granted in this test, and the map still shows all five
        // markers.
        assertEquals(5, google[0].getMarkers().size());
    }

    @Test
    public void aRestoredSearchListsAndMapsItsHotels() throws Exception {
        // Only a name and a date are saved; search then runs on the restored destination without
        // any pick.
        prefs().edit().putString("hotel_name", "Bali").putLong("hotel_date", inDays(3).getTime()).commit();
        TiketTabActivity tab = launch(new Intent());
        // Search is tapped without opening the picker, so the saved destination alone has to reach
        // the list and, later, the map.
        tap(hotelTab(tab).getView().findViewById(R.id.buttonCari));
        final HotelSearchListActivity list = follow(tab, HotelSearchListActivity.class);
        waitFor(() -> adapter(list).getItemCount() > 0);
        tap(list.findViewById(R.id.layoutMap));
        assertEquals("Bali", text(follow(list, HotelSearchMapActivity.class), R.id.header_view_title));
    }

    @Test
    public void searchNeedsHotelsOnAndAToken() throws Exception {
        // hotels switched off in the config
        StubServerRule.set("hotel_active", "0");
        TiketTabActivity tab = launch(new Intent());
        HotelHomeFragment home = hotelTab(tab);
        pickDestination(tab, home, "bali", "Bali, Bali");
        tap(home.getView().findViewById(R.id.buttonCari));
        // With hotels off, search only shows a toast and starts nothing.
        assertEquals(app().getString(R.string.hotel_not_active), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Resets inside the test so the second half runs with hotels on again.
        StubServerRule.reset();

        // with the config back but no token, the search restarts the main screen and keeps nothing (the token is
        // cleared before the start too, so that launch waits for the start's own token request to be done)
        prefs().edit().remove("Token").commit();
        tab = launch(new Intent());
        home = hotelTab(tab);
        pickDestination(tab, home, "bali", "Bali, Bali");
        // Removing the token and the saved name right before the tap shows that the search path
        // itself keeps nothing.
        prefs().edit().remove("Token").remove("hotel_name").commit();
        tap(home.getView().findViewById(R.id.buttonCari));
        // Without a token, the search starts the tab activity again instead of the list.
        started(tab, TiketTabActivity.class);
        assertEquals("", prefs().getString("hotel_name", ""));
    }

    @Test
    public void emptyResultShowsItsTextAndAWayBack() throws Exception {
        // This stub location yields no hotels.
        System.setProperty("stub.location", "0,0");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        location(true);
        TiketTabActivity tab = launch(new Intent());
        HotelHomeFragment home = hotelTab(tab);
        // The permission callback alone, with no destination picked, is enough to open the list.
        home.onRequestPermissionsResult(90, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        final HotelSearchListActivity list = follow(tab, HotelSearchListActivity.class);
        waitFor(() -> list.findViewById(R.id.textViewError).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.hotel_empty), text(list, R.id.textViewError));
        // With nothing to sort or filter, the filter bar is hidden.
        assertVisible(false, list.findViewById(R.id.layoutFilter));
        tap(list.findViewById(R.id.buttonEmpty));
        // The empty view's button finishes the list screen.
        assertTrue(list.isFinishing());
    }

    @Test
    public void listKeepsItsHotelsAcrossAVisitToOneAndPricesFromTheFirstTick() throws Exception {
        final HotelSearchListActivity list = searchList("Bali");
        hotelList(list).scrollToPosition(4);
        hotelList(list).scrollBy(0, 1000);
        waitFor(() -> adapter(list).getItemCount() == 8 && hotels(list).get(7) != null);
        // leaving for a hotel's page and coming back keeps every hotel
        controller(list).pause().resume();
        assertEquals(8, adapter(list).getItemCount());

        // a price range from the first tick still sends its upper bound
        HotelFilterActivity filter = open(HotelFilterActivity.class, new Intent());
        ((RangeBar) filter.findViewById(R.id.rangebarprice)).setThumbIndices(0, 2);
        tap(filter.findViewById(R.id.btnApply));
        // The filter returns its query as a map under filterKey; both bounds are sent as strings,
        // "0" and "800000".
        java.util.Map<?, ?> query = (java.util.Map<?, ?>) shadowOf(filter).getResultIntent().getSerializableExtra(HotelFilterActivity.filterKey);
        assertEquals("0", query.get("minprice"));
        assertEquals("800000", query.get("maxprice"));
    }
}
