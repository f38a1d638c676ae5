/*
 * Drives the flight search form on the launcher through Robolectric, with a StubServerRule whose
 * answers a test may change. Each test opens the launcher with FlightUi.launch, which waits for
 * the search fragment, a saved token and the airport table. It then clicks views, builds the
 * activities the form starts and hands their results back with answer. Outcomes are read from
 * views, toasts, dialogs, shared preferences and the ticket database. The tests cover airport and
 * date picking, route swapping and history, passenger limits, form checks, the opening version and
 * banner checks, deep links and the widget settings screen.
 */
package indonesia.flight;

import static indonesia.flight.FlightUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.viewpagerindicator.CirclePageIndicator;

import indonesia.flight.data.DataFlight;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The flight search tab's jobs, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * StubServerRule.set and reset are static, so without this reset a value set by one test would
     * carry into the next.
     */
    @After
    public void reset() throws Exception {
        StubServerRule.reset();
    }

    /**
     * Clicking the departure field opens the airport picker with the current departure, CGK by
     * default, preselected. Filtering the adapter runs asynchronously, so the test idles until
     * exactly one row is left before clicking it.
     */
    @Test
    public void pickDepartureAndArrivalAirports() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        click(tab, R.id.editTextDari);
        AirportPickerActivity picker = next(tab, AirportPickerActivity.class);
        assertEquals("CGK", picker.getIntent().getStringExtra(AirportPickerActivity.extraSelectedAirport));
        picker.filterEditText.setText("suraba");
        idleUntil(() -> picker.airportAdapter.getCount() == 1);
        picker.airportList.getWrappedList().performItemClick(null, 0, 0);
        // answer passes the picker's result code and intent back to the launcher, which labels the
        // field as city and code in brackets.
        answer(tab, picker);
        assertEquals("Surabaya (SUB)", text(tab, R.id.editTextDari));

        click(tab, R.id.editTextKe);
        AirportPickerActivity arrival = next(tab, AirportPickerActivity.class);
        // The is_return extra tells this picker that it fills the arrival field.
        assertTrue(arrival.getIntent().getBooleanExtra("is_return", false));
        arrival.filterEditText.setText("LOP");
        idleUntil(() -> arrival.airportAdapter.getCount() == 1);
        arrival.airportList.getWrappedList().performItemClick(null, 0, 0);
        answer(tab, arrival);
        assertEquals("Lombok (LOP)", text(tab, R.id.editTextKe));
    }

    /**
     * Swapping turns the default CGK to DPS route round, and searching with it records one history
     * row. After swapping back, clicking that row restores the DPS to CGK route it saved.
     */
    @Test
    public void swapRouteAndReuseAPastSearch() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        assertTrue(text(tab, R.id.editTextDari).endsWith("(CGK)"));
        click(tab, R.id.imageButtonSwitchAirport);
        assertEquals("Denpasar (DPS)", text(tab, R.id.editTextDari));
        assertEquals("Jakarta (CGK)", text(tab, R.id.editTextKe));
        // The search click stores the route in history and also starts a results screen, which
        // this test does not follow.
        click(tab, R.id.buttonCari);

        click(tab, R.id.imageButtonSwitchAirport);
        assertEquals("Jakarta (CGK)", text(tab, R.id.editTextDari));
        ListView history = view(tab, R.id.listViewHistorySearch);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        assertEquals("Denpasar (DPS)", text(tab, R.id.editTextDari));
        assertEquals("Jakarta (CGK)", text(tab, R.id.editTextKe));
    }

    @Test
    public void oneWayOrRoundTripAndPickDates() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        click(tab, R.id.radioButtonSekaliJalan);
        assertEquals(View.GONE, view(tab, R.id.editTextPulang).getVisibility());
        click(tab, R.id.radioButtonPulangPergi);
        assertEquals(View.VISIBLE, view(tab, R.id.editTextPulang).getVisibility());
        // with no saved return, the return is two days after tomorrow's departure
        Calendar back = Calendar.getInstance();
        back.add(Calendar.DATE, 3);
        assertEquals(AppUtils2.formatFullDate(back.getTime()), text(tab, R.id.editTextPulang));

        click(tab, R.id.editTextPergi);
        DatePickerActivity picker = next(tab, DatePickerActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
        // FlightPickersTest.cell finds the calendar cell for a date; today plus ten becomes the
        // new departure.
        FlightPickersTest.cell(view(picker, R.id.calendar_view), day.getTime()).performClick();
        answer(tab, picker);
        assertEquals(AppUtils2.formatFullDate(day.getTime()), text(tab, R.id.editTextPergi));
        // the return, before the new departure, moves to the day after it
        day.add(Calendar.DATE, 1);
        // With the departure at today plus ten, the earlier return at today plus three is moved to
        // today plus eleven.
        assertEquals(AppUtils2.formatFullDate(day.getTime()), text(tab, R.id.editTextPulang));
    }

    /**
     * Index 2 gives four infant choices and index 0 gives two. That fits choices from 0 up to the
     * adult count, where index i stands for i + 1 adults.
     */
    @Test
    public void infantsAreOfferedUpToTheAdults() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        Spinner adults = view(tab, R.id.spinnerDewasa), infants = view(tab, R.id.spinnerBayi);
        adults.setSelection(2);
        // The infant list is rebuilt on the spinner's selection event, which Android posts to the
        // looper, so a short idle must run first.
        idle(100);
        assertEquals(4, infants.getAdapter().getCount());
        infants.setSelection(3);
        adults.setSelection(0);
        idle(100);
        assertEquals(2, infants.getAdapter().getCount());
        // Infant choice 3 no longer fits a single adult, so the selection falls back to the last
        // value offered, 1.
        assertEquals("1", infants.getSelectedItem());
    }

    @Test
    public void searchChecksTheFormThenOpensTheResults() throws Exception {
        // offline at the start there is no token: the search restarts the launcher
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        org.robolectric.shadows.ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network the launcher gets no token at startup and shows the connection
        // error dialog.
        network.setActiveNetworkInfo(null);
        final TiketTabActivity offline = org.robolectric.Robolectric.buildActivity(TiketTabActivity.class).setup().get();
        idleUntil(() -> form(offline) != null && dialog() != null);
        assertEquals(offline.getString(R.string.err_connectionError), shadowOf(dialog()).getMessage().toString());
        click(offline, R.id.buttonCari);
        started(offline, TiketTabActivity.class);
        // The network saved earlier is put back so the next launch in this test can fetch its
        // token.
        network.setActiveNetworkInfo(online);

        TiketTabActivity tab = launch(new Intent());
        FlightSearchFragment form = form(tab);
        // Request code 2 with RESULT_OK (-1) sets the arrival airport, here CGK, the same as the
        // departure, which the search refuses with a toast.
        form.onActivityResult(2, -1, new Intent().putExtra(AirportPickerActivity.extraFlightData,
                new indonesia.flight.data.AirPortSpinnerData("CGK", "Jakarta", "Indonesia", "Soekarno-Hatta")));
        click(tab, R.id.buttonCari);
        assertEquals(tab.getString(R.string.err_destination_same), ShadowToast.getTextOfLatestToast());
        form.onActivityResult(2, -1, new Intent().putExtra(AirportPickerActivity.extraFlightData,
                new indonesia.flight.data.AirPortSpinnerData("SUB", "Surabaya", "Indonesia", "Juanda")));

        Calendar late = Calendar.getInstance();
        late.add(Calendar.DATE, 20);
        // Only the departure extra is sent, so the departure moves to today plus 20 while the
        // return stays earlier, and the search is refused.
        form.onActivityResult(3, -1, new Intent().putExtra(DatePickerActivity.selectedDepartExtra, late.getTimeInMillis()));
        click(tab, R.id.buttonCari);
        assertEquals(tab.getString(R.string.err_return_date_bigger), ShadowToast.getTextOfLatestToast());
        late.add(Calendar.DATE, 3);
        // Request code 4 sets the return to today plus 23, three days after the departure.
        form.onActivityResult(4, -1, new Intent().putExtra(DatePickerActivity.selectedReturnExtra, late.getTimeInMillis()));

        ((Spinner) view(tab, R.id.spinnerBayi)).setSelection(1);

        click(tab, R.id.buttonCari);
        // started skips other intents and returns the one for the socket results screen, carrying
        // the search as a DataFlight extra named flight.
        DataFlight flight = started(tab, ListFlightPagerTitleStripSocket.class).getParcelableExtra("flight");
        // The counts come from getDewasa, getAnak and getBayi; getBayi is 1 from the spinner set
        // above.
        assertEquals("CGK-SUB 1/0/1 round trip", flight.getDari() + "-" + flight.getKe() + " " + flight.getDewasa() + "/"
                + flight.getAnak() + "/" + flight.getBayi() + (flight.getPulangPergi() ? " round trip" : ""));
        assertEquals(AppUtils2.formatDate(late.getTime()), AppUtils2.formatDate(flight.getDatePulang()));
        // The search stores its type, 1 for this round trip, and the return time in millis, and
        // puts the route first in the search history.
        assertEquals("1", prefs("TypeSearch"));
        assertEquals("" + late.getTimeInMillis(), prefs("DateReturn"));
        assertEquals("SUB", new TicketDatabaseHelper(tab).getSearchHistories().get(0).arr_airport_code);
    }

    @Test
    public void openingChecksTheVersionFetchesTokensAirportsAndBanners() throws Exception {
        // A newer version code with force_update makes the launcher show a dialog that cannot be
        // cancelled, has no negative button, and whose positive button opens the app's store page.
        StubServerRule.set("version_code", "99");
        StubServerRule.set("force_update", "1");
        TiketTabActivity tab = launch(new Intent());
        AlertDialog update = dialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("market://details?id=indonesia.flight", shadowOf(tab).getNextStartedActivity().getDataString());
        // a forced update comes back
        assertTrue(dialog() != null && dialog() != update);

        // prefs turns a missing key into the string null, so both checks are needed to prove a
        // token was stored.
        assertFalse(prefs("TokenIF").isEmpty() || prefs("TokenIF").equals("null"));
        // Eleven is the airport count the stub serves, the same count launch waits for.
        assertEquals(11, new TicketDatabaseHelper(tab).getAirports().size());

        final android.support.v4.view.ViewPager banners = view(tab, R.id.pagerBanner);
        // Banners load asynchronously; with two pages the indicator shows, and the pager then
        // moves to the second page with no input.
        idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        assertTrue(((CirclePageIndicator) view(tab, R.id.indicatorBanner)).isShown());
        idleUntil(() -> banners.getCurrentItem() == 1);
    }

    /**
     * A search deep link passes through DeepLinkActivity to the launcher, which starts the search
     * itself with the link's date, airports and counts. A link with no return date is a one way
     * search.
     */
    @Test
    public void deepLinksStartTheSearchOrOpenThePicker() throws Exception {
        StubServerRule.set("provider", "0"); // the config may answer before the search starts
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 12);
        DeepLinkActivity link = org.robolectric.Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("travelbooking://flight/flightSearch?d=SUB&a=LOP&date=" + AppUtils2.formatDate(day.getTime()) + "&adult=2&child=1"))).setup().get();
        // The launcher intent that the link started is built here as a real activity.
        final TiketTabActivity tab = org.robolectric.Robolectric.buildActivity(TiketTabActivity.class, started(link, TiketTabActivity.class)).setup().get();
        idleUntil(() -> form(tab) != null);
        DataFlight flight = started(tab, ListFlightPagerTitleStrip.class).getParcelableExtra("flight");
        // The link gives no infant count, so it comes out as 0.
        assertEquals("SUB-LOP 2/1/0", flight.getDari() + "-" + flight.getKe() + " " + flight.getDewasa() + "/" + flight.getAnak() + "/" + flight.getBayi());
        assertEquals(AppUtils2.formatDate(day.getTime()), AppUtils2.formatDate(flight.getDatePergi()));
        assertFalse(flight.getPulangPergi());

        // An airport link with return=true opens the arrival picker with the linked code
        // preselected.
        link = org.robolectric.Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("travelbooking://flight/airport?airport=JOG&return=true"))).setup().get();
        final TiketTabActivity tab2 = org.robolectric.Robolectric.buildActivity(TiketTabActivity.class, started(link, TiketTabActivity.class)).setup().get();
        idleUntil(() -> form(tab2) != null);
        AirportPickerActivity picker = next(tab2, AirportPickerActivity.class);
        assertTrue(picker.getIntent().getBooleanExtra("is_return", false));
        assertEquals("JOG", picker.getIntent().getStringExtra(AirportPickerActivity.extraSelectedAirport));
        picker.filterEditText.setText("JOG");
        idleUntil(() -> picker.airportAdapter.getCount() == 1);
        picker.airportList.getWrappedList().performItemClick(null, 0, 0);
        answer(tab2, picker);
        assertTrue(text(tab2, R.id.editTextKe).endsWith("(JOG)"));
    }

    /**
     * Under WidgetSettingActivity the same form relabels its button and saves the search to
     * preferences instead of starting results, then finishes.
     */
    @Test
    public void widgetSettingsSaveTheSearchAndClose() throws Exception {
        launch(new Intent()); // the app has run once, so it holds a token
        WidgetSettingActivity widget = org.robolectric.Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        idleUntil(() -> widget.findViewById(R.id.buttonCari) != null);
        idle(500);
        assertEquals(widget.getString(R.string.Tiket_BTN_Set), text(widget, R.id.buttonCari));
        ((Spinner) view(widget, R.id.spinnerDewasa)).setSelection(2);
        click(widget, R.id.radioButtonSekaliJalan);
        click(widget, R.id.buttonCari);
        assertTrue(widget.isFinishing());
        assertEquals("2", prefs("adult"));
        // One way is stored as 0 under TypeSearch, against the 1 a round trip search stores.
        assertEquals("0", prefs("TypeSearch"));
        // No results screen is started from the widget screen.
        assertEquals(null, shadowOf(widget).getNextStartedActivity());
    }
}
