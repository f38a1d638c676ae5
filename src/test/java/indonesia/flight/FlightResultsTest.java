/*
 * Tests the flight results screen ListFlightPagerTitleStrip against the StubServerRule server.
 * provider is set to "0" before each test, and the server settings and the static currency code
 * are restored after. Helpers imported from FlightUi build search intents, reach the shown day's
 * page and list, click, idle and advance time. open builds the screen and idles briefly, loaded
 * also waits for a filled list, and row scrolls a position into view and returns its item view.
 * The tests cover the day tabs and update polling, empty and failed searches, sort, filter,
 * round-trip deals, flight details with currency, sharing, booking and cart detail pricing.
 */
package indonesia.flight;

import static indonesia.flight.FlightUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import indonesia.flight.adapter.FlightResultAdapter;
import indonesia.flight.gson.gSonFlightResult;
import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The flight results jobs (the booking API's stack), from a search on the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlightResultsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void bookingApiSearch() throws Exception {
        StubServerRule.set("provider", "0");
    }

    @After
    public void reset() throws Exception {
        StubServerRule.reset();
        indonesia.flight.util.AppConstants.currencyCode = "IDR"; // the app's static state outlives the test's application
    }

    static ListFlightPagerTitleStrip open(Intent intent) throws Exception {
        ListFlightPagerTitleStrip list = Robolectric.buildActivity(ListFlightPagerTitleStrip.class, intent).setup().get();
        // The short idle lets the screen's first load begin before a test reads the page.
        idle(100);
        return list;
    }

    static FlightResultAdapter adapter(ListFlightPagerTitleStrip list) {
        // The adapter is cast to FlightResultAdapter for its result lists, counts and time-slot
        // check.
        return (FlightResultAdapter) rows(list).getAdapter();
    }

    @Test
    public void dayTabsShowTheDaysFlightsAfterTheServerHasSearched() throws Exception {
        // With two search rounds the list is still empty after one second and fills only after a
        // later update check; the assertions below rely on that order.
        StubServerRule.set("flight_search_rounds", "2");
        org.robolectric.android.controller.ActivityController<ListFlightPagerTitleStrip> screen = Robolectric.buildActivity(ListFlightPagerTitleStrip.class, search(false, 5)).setup();
        final ListFlightPagerTitleStrip list = screen.get();
        TabLayout tabs = view(list, R.id.pager_title_strip);
        // The screen shows 30 day tabs, and the selected tab is the searched day, five days from
        // today, in AppUtils2.formatFullDate form.
        assertEquals(30, tabs.getTabCount());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        assertEquals(AppUtils2.formatFullDate(day.getTime()), tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertEquals("Jakarta (CGK) - Denpasar (DPS)", text(list, R.id.textViewTitle));

        // while the server still collects fares the page polls the update check every 2 s, also after a pause
        idle(1000);
        assertEquals(0, adapter(list).getAllResultCount());
        // The pause and resume come before the 2 s advance, so the update polling must carry on
        // after a pause.
        screen.pause().resume();
        advance(2);
        idleUntil(() -> adapter(list).getItemCount() >= 5);
        View page = page(list).getView();
        assertEquals("Jakarta(CGK) - Denpasar(DPS)", ((android.widget.TextView) page.findViewById(R.id.textViewGoDetFlightName)).getText().toString());
        assertTrue(((android.widget.TextView) page.findViewById(R.id.textViewGoDetFlightDetail)).getText().toString().startsWith("1 adult"));
        int choices = 0;
        // Exactly one of all the results carries is_choice.
        for (gSonFlightResult f : adapter(list).getAllResults()) if (f.is_choice) choices++;
        assertEquals(1, choices);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutFilter).getVisibility());
    }

    /** A results screen with the shown day's flights loaded. */
    static ListFlightPagerTitleStrip loaded(Intent intent) throws Exception {
        final ListFlightPagerTitleStrip list = open(intent);
        // The wait needs at least five adapter items and at least one laid-out child, so that
        // row() can find view holders afterwards.
        idleUntil(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() >= 5 && rows(list).getChildCount() > 0);
        return list;
    }

    static View row(ListFlightPagerTitleStrip list, int position) throws Exception {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the list is
        // scrolled and idled first.
        rows(list).scrollToPosition(position);
        idle(100);
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anEmptyDayRetriesThenShowsTheErrorWithRetry() throws Exception {
        // airlines sell seats 330 days ahead at most
        ListFlightPagerTitleStrip list = open(search(false, 340));
        View page = page(list).getView();
        // Nothing is shown after 30 s, but by 50 s the not-found error and its retry button are
        // up, so the empty search keeps retrying for somewhere between those times.
        advance(30);
        assertEquals(View.GONE, page.findViewById(R.id.textViewError).getVisibility());
        advance(20);
        assertEquals(list.getString(R.string.err_flightNotFound), ((android.widget.TextView) page.findViewById(R.id.textViewError)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.buttonError).getVisibility());
        // Retry hides the error and shows the empty view again, and 50 s later the retry button is
        // back, so the second search follows the same timing.
        page.findViewById(R.id.buttonError).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.textViewError).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(android.R.id.empty).getVisibility());
        // the retried search retries as the first did
        advance(50);
        assertEquals(View.VISIBLE, page.findViewById(R.id.buttonError).getVisibility());
    }

    @Test
    public void aFailedUpdateCheckShowsTheErrorWithRetry() throws Exception {
        StubServerRule.set("flight_search_rounds", "2");
        // With the update check down the page shows the retry button and hides the empty view
        // instead of waiting on.
        StubServerRule.set("flight_update_down", "1");
        final View page = page(open(search(false, 12))).getView();
        idleUntil(() -> page.findViewById(R.id.buttonError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void sortThroughTheSortScreenAndKeepTheChoice() throws Exception {
        ListFlightPagerTitleStrip list = loaded(search(false, 6));
        click(list, R.id.btntSort);
        SortActivity sort = next(list, SortActivity.class);
        // The sort screen opens with sort type 0. Item 1 is the lowest-price choice, after which
        // the shown prices must not decrease from one row to the next.
        assertEquals(0, sort.getIntent().getIntExtra(SortActivity.EXTRA_SORT_TYPE, -1));
        android.widget.ListView choices = view(sort, R.id.listViewSort);
        assertEquals(sort.getString(R.string.Tiket_LIST_FLIGHT_DIALOG_SORT_LIST_LOWEST_PRICE), choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        answer(list, sort);
        java.util.List<gSonFlightResult> shown = adapter(list).getDisplayedResults();
        for (int i = 1; i < shown.size(); i++) assertTrue(shown.get(i - 1).price_value <= shown.get(i).price_value);

        click(list, R.id.btntSort);
        // Reopening the sort screen passes the kept choice 1 as its sort type.
        assertEquals(1, started(list, SortActivity.class).getIntExtra(SortActivity.EXTRA_SORT_TYPE, -1));
    }

    @Test
    public void filterByTimeTransitAndAirlineWithAPreview() throws Exception {
        ListFlightPagerTitleStrip list = loaded(search(false, 7));
        java.util.List<gSonFlightResult> all = new java.util.ArrayList<>(adapter(list).getAllResults());
        click(list, R.id.btntFilter);
        // The filter dialog is found through its fragment tag, FullScreenFragment.
        FlightFilterDialog dialog = (FlightFilterDialog) list.getSupportFragmentManager().findFragmentByTag("FullScreenFragment");
        View v = dialog.getView();
        android.widget.TextView info = (android.widget.TextView) v.findViewById(R.id.tvFlightInfo);
        // The preview line starts with the number of flights the filter would leave, here all of
        // them.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith(all.size() + " Flight"));
        java.util.List<android.widget.CheckBox> airlines = all(v.findViewById(R.id.left_drawer_maskapai), android.widget.CheckBox.class);
        java.util.List<android.widget.CheckBox> slots = all(v.findViewById(R.id.left_drawer_date), android.widget.CheckBox.class);
        assertEquals(5, slots.size());
        assertTrue(all(v.findViewById(R.id.left_drawer_transit), android.widget.CheckBox.class).size() >= 1);

        // one airline: the preview counts its flights
        android.widget.CheckBox airline = airlines.get(0);
        airline.performClick();
        int count = 0;
        // The expected count is taken from the loaded results: the flights whose airline name
        // equals the checkbox text.
        for (gSonFlightResult f : all) if (f.airlines_name.equals(airline.getText().toString())) count++;
        assertTrue(info.getText().toString().startsWith(count + " Flight"));

        // a time slot none of its flights leaves in: zero, and Apply is refused
        android.widget.CheckBox empty = null;
        // A slot is chosen only if it is enabled and none of the chosen airline's flights departs
        // in it, judged by the adapter's own isInTimeSlot. If several qualify, the last one is
        // taken.
        for (android.widget.CheckBox slot : slots) {
            boolean none = slot.isEnabled();
            for (gSonFlightResult f : all)
                if (f.airlines_name.equals(airline.getText().toString()) && adapter(list).isInTimeSlot(new java.util.ArrayList<>(java.util.Collections.singletonList(Integer.valueOf(slot.getTag().toString()))), f.departure_flight_date)) none = false;
            if (none) empty = slot;
        }
        empty.performClick();
        // With no matching flights, the preview shows the no-result text and Apply leaves the
        // dialog open.
        assertEquals(list.getString(R.string.Tiket_SEARCH_INFO_NO), info.getText().toString());
        v.findViewById(R.id.btnApply).performClick();
        idle(50);
        assertTrue(dialog.isAdded());

        // Reset clears every box; then the airline alone is applied
        v.findViewById(R.id.btnReset).performClick();
        // Reset brings the preview back to the full count. The airline is then ticked again,
        // because Reset cleared it.
        assertTrue(info.getText().toString().startsWith(all.size() + " Flight"));
        airline.performClick();
        v.findViewById(R.id.btnApply).performClick();
        idle(100);
        assertTrue(!dialog.isAdded());
        // Applying only the airline shows exactly its counted flights, and the filter label turns
        // the red button colour.
        assertEquals(count, adapter(list).getItemCount());
        for (gSonFlightResult f : adapter(list).getDisplayedResults()) assertEquals(airline.getText().toString(), f.airlines_name);
        assertEquals(list.getResources().getColor(R.color.fab_color_button_red), ((android.widget.TextView) view(list, R.id.tvFilter)).getCurrentTextColor());

        // the screen rebuilt (a rotation) while the filter is open
        click(list, R.id.btntFilter);
        // The test ends with no assertions: rebuilding the screen while the filter is open must
        // not throw.
        list.recreate();
        idle(100);
    }

    @Test
    public void roundTripDealsAreMarkedOnTheReturnFlights() throws Exception {
        ListFlightPagerTitleStrip outbound = loaded(search(true, 8));
        gSonFlightResult go = adapter(outbound).getDisplayedResults().get(0);
        row(outbound, 0).performClick();
        Intent back = started(outbound, ListFlightPagerTitleStrip.class);
        // Tapping an outbound row of a round-trip search opens another results screen flagged with
        // isReturn.
        assertTrue(back.getBooleanExtra("isReturn", false));
        final ListFlightPagerTitleStrip returns = loaded(back);
        // Round-trip deal flags can arrive after the rows, so the wait lasts until any result
        // carries one.
        idleUntil(() -> {
            for (gSonFlightResult f : adapter(returns).getAllResults()) if (f.is_round_trip_deals) return true;
            return false;
        });
        int deal = -1;
        java.util.List<gSonFlightResult> shown = adapter(returns).getDisplayedResults();
        // The deal < 0 check keeps the first deal row in display order.
        for (int i = 0; i < shown.size(); i++) if (shown.get(i).is_round_trip_deals && deal < 0) deal = i;
        View dealRow = row(returns, deal);
        assertEquals(View.VISIBLE, dealRow.findViewById(R.id.textViewRoundTrip).getVisibility());
        dealRow.performClick();
        // The order screen gets both flight ids and RTDeals set to true.
        Intent order = started(returns, AddOrderActivity.class);
        assertEquals(go.flight_id, order.getStringExtra("gSonFlightResultID"));
        assertEquals(shown.get(deal).flight_id, order.getStringExtra("ret_gSonFlightResultID"));
        assertTrue(order.getBooleanExtra("RTDeals", false));
    }

    @Test
    public void flightDetailsShowEachLegAndThePricesInTheChosenCurrency() throws Exception {
        // The currency preference is committed before the screen is built, so the prices are shown
        // in dollars from the first load.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("currency", "USD").commit();
        ListFlightPagerTitleStrip list = loaded(search(false, 9));
        gSonFlightResult flight = adapter(list).getDisplayedResults().get(0);
        row(list, 0).findViewById(R.id.linearLayoutFlightDetail).performClick();
        FlightTransitDetailActivity detail = next(list, FlightTransitDetailActivity.class);
        java.util.List<indonesia.flight.util.FlightSegmentView> legs = all(view(detail, R.id.linearLayoutDetail), indonesia.flight.util.FlightSegmentView.class);
        // The detail shows one FlightSegmentView per leg, in the same order as flight_info.
        assertEquals(flight.flight_infos.flight_info.size(), legs.size());
        assertEquals(flight.flight_infos.flight_info.get(0).flight_number, ((android.widget.TextView) legs.get(0).findViewById(R.id.textViewMaskapaiId)).getText().toString());
        assertEquals("1 x " + detail.getString(R.string.dewasa), text(detail, R.id.textViewAdult));
        assertEquals(AppUtils2.formatPrice(flight.price_adult), text(detail, R.id.textViewFlightTotalPrice));
        // the fare in rupiah at the stand-in's rate of 13,300 to the dollar
        double rupiah = BookingSupport.get("/flight_api/get_flight_data", "token", prefs("Token"), "flight_id", flight.flight_id, "currency", "IDR", "output", "json")
                .getAsJsonObject("departures").get("price_adult").getAsDouble();
        assertEquals("USD " + Math.round(rupiah / 13300), text(detail, R.id.textViewFlightTotalPrice));
    }

    @Test
    public void shareTheDaysResults() throws Exception {
        final ListFlightPagerTitleStrip list = loaded(search(false, 10));
        // shared from the next day's tab, the link names that day
        android.support.v4.view.ViewPager days = view(list, R.id.pager);
        // Moving one tab on shows the next day's flights, whose rows must load before sharing.
        days.setCurrentItem(days.getCurrentItem() + 1);
        idleUntil(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() >= 5);
        // Menu item 99 shares; the started chooser wraps the share intent under EXTRA_INTENT.
        org.robolectric.Shadows.shadowOf(list).clickMenuItem(99);
        Intent chooser = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Jakarta(CGK)->Denpasar(DPS)"));
        Calendar day = Calendar.getInstance();
        // The search was 10 days ahead and the shared tab is one day later, so the link's date is
        // 11 days from today.
        day.add(Calendar.DATE, 11);
        assertTrue(body, body.contains("&date=" + AppUtils2.formatDate(day.getTime()) + "&"));
        // Every shown flight must appear in the text as airline(flight number).
        for (gSonFlightResult f : adapter(list).getDisplayedResults()) assertTrue(body.contains(f.airlines_name + "(" + f.flight_number + ")"));
    }

    @Test
    public void chooseAOneWayFlightToBookIt() throws Exception {
        ListFlightPagerTitleStrip list = loaded(search(false, 11));
        gSonFlightResult flight = adapter(list).getDisplayedResults().get(1);
        row(list, 1).performClick();
        Intent order = started(list, AddOrderActivity.class);
        assertEquals(flight.flight_id, order.getStringExtra("gSonFlightResultID"));
        assertEquals("CGK", order.getStringExtra("dep"));
        assertEquals("DPS", order.getStringExtra("arr"));
    }

    @Test
    public void cartDetailsPriceEachPassengerByType() throws Exception {
        // Gson's fromJson(String) reads leniently, so unquoted keys and single-quoted strings
        // parse.
        indonesia.flight.gson.gSonData item = new com.google.gson.Gson().fromJson("{order_name:'Jakarta - Denpasar',detail:{price_adult:900000,"
                + "price_child:675000,price_infant:90000,passengers:{adult:[{title:'Mr',first_name:'Budi',passport_issued_date:'2020-01-02'}],"
                + "child:[{title:'Mstr',first_name:'Adi'}],infant:[{title:'Miss',first_name:'Ani'}]}}}", indonesia.flight.gson.gSonData.class);
        FlightTransitDetailActivity detail = Robolectric.buildActivity(FlightTransitDetailActivity.class,
                new Intent().putExtra("fromCart", true).putExtra("dataCart", item)).setup().get();
        StringBuilder shown = new StringBuilder();
        for (android.widget.TextView t : all(view(detail, R.id.linearLayoutPassenger), android.widget.TextView.class)) shown.append(t.getText()).append('|');
        // Each passenger type is listed as count, type and unit price; the adult's passport issue
        // date follows its label.
        assertTrue(shown.toString(), shown.toString().contains("1 " + detail.getString(R.string.anak) + " x " + AppUtils2.formatPrice(675000.0)));
        assertTrue(shown.toString().contains("1 " + detail.getString(R.string.bayi) + " x " + AppUtils2.formatPrice(90000.0)));
        assertTrue(shown.toString().contains(detail.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_issued) + "2020-01-02"));

        // an adults-only order with its leg still opens
        item = new com.google.gson.Gson().fromJson("{order_name:'Jakarta - Denpasar',customer_price:900000,flight_infos:{flight_info:[{departure_date_time:'2030-01-02 07:00:00',"
                + "arrival_date_time:'2030-01-02 09:50:00'}]},detail:{real_flight_date:'2030-01-02 07:00:00',price_adult:900000,price_child:675000,price_infant:90000,"
                + "passengers:{adult:[{title:'Mr',first_name:'Budi'}]}}}", indonesia.flight.gson.gSonData.class);
        detail = Robolectric.buildActivity(FlightTransitDetailActivity.class, new Intent().putExtra("fromCart", true).putExtra("dataCart", item)).setup().get();
        assertEquals(AppUtils2.formatPrice(900000.0), text(detail, R.id.textViewFlightTotalPrice));
        // and so does an order without passengers
        item = new com.google.gson.Gson().fromJson("{order_name:'Jakarta - Denpasar',detail:{price_adult:900000}}", indonesia.flight.gson.gSonData.class);
        detail = Robolectric.buildActivity(FlightTransitDetailActivity.class, new Intent().putExtra("fromCart", true).putExtra("dataCart", item)).setup().get();
        assertEquals(0, ((android.widget.LinearLayout) view(detail, R.id.linearLayoutPassenger)).getChildCount());
    }
}
