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

    @After
    public void reset() throws Exception {
        StubServerRule.reset();
        closeDatabase();
    }

    @Test
    public void pickDepartureAndArrivalAirports() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        click(tab, R.id.editTextDari);
        AirportPickerActivity picker = next(tab, AirportPickerActivity.class);
        assertEquals("CGK", picker.getIntent().getStringExtra(AirportPickerActivity.extraSelectedAirport));
        picker.filterEditText.setText("suraba");
        idleUntil(() -> picker.airportAdapter.getCount() == 1);
        picker.airportList.getWrappedList().performItemClick(null, 0, 0);
        answer(tab, picker);
        assertEquals("Surabaya (SUB)", text(tab, R.id.editTextDari));

        click(tab, R.id.editTextKe);
        AirportPickerActivity arrival = next(tab, AirportPickerActivity.class);
        assertTrue(arrival.getIntent().getBooleanExtra("is_return", false));
        arrival.filterEditText.setText("LOP");
        idleUntil(() -> arrival.airportAdapter.getCount() == 1);
        arrival.airportList.getWrappedList().performItemClick(null, 0, 0);
        answer(tab, arrival);
        assertEquals("Lombok (LOP)", text(tab, R.id.editTextKe));
    }

    @Test
    public void swapRouteAndReuseAPastSearch() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        assertTrue(text(tab, R.id.editTextDari).endsWith("(CGK)"));
        click(tab, R.id.imageButtonSwitchAirport);
        assertEquals("Denpasar (DPS)", text(tab, R.id.editTextDari));
        assertEquals("Jakarta (CGK)", text(tab, R.id.editTextKe));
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

        click(tab, R.id.editTextPergi);
        DatePickerActivity picker = next(tab, DatePickerActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
        FlightPickersTest.cell(view(picker, R.id.calendar_view), day.getTime()).performClick();
        answer(tab, picker);
        assertEquals(AppUtils2.formatFullDate(day.getTime()), text(tab, R.id.editTextPergi));
        // the return, before the new departure, moves to the day after it
        day.add(Calendar.DATE, 1);
        assertEquals(AppUtils2.formatFullDate(day.getTime()), text(tab, R.id.editTextPulang));
    }

    @Test
    public void infantsAreOfferedUpToTheAdults() throws Exception {
        TiketTabActivity tab = launch(new Intent());
        Spinner adults = view(tab, R.id.spinnerDewasa), infants = view(tab, R.id.spinnerBayi);
        adults.setSelection(2);
        idle(100);
        assertEquals(4, infants.getAdapter().getCount());
        infants.setSelection(3);
        adults.setSelection(0);
        idle(100);
        assertEquals(2, infants.getAdapter().getCount());
        assertEquals("1", infants.getSelectedItem());
    }

    @Test
    public void searchChecksTheFormThenOpensTheResults() throws Exception {
        // without a token the search restarts the launcher (the cart extra skips fetching one)
        TiketTabActivity noToken = launch(new Intent().putExtra("cart", true));
        view(noToken, R.id.buttonCari).performClick();
        started(noToken, TiketTabActivity.class);

        TiketTabActivity tab = launch(new Intent());
        FlightSearchFragment form = form(tab);
        form.onActivityResult(2, -1, new Intent().putExtra(AirportPickerActivity.extraFlightData,
                new indonesia.flight.data.AirPortSpinnerData("CGK", "Jakarta", "Indonesia", "Soekarno-Hatta")));
        click(tab, R.id.buttonCari);
        assertEquals(tab.getString(R.string.err_destination_same), ShadowToast.getTextOfLatestToast());
        form.onActivityResult(2, -1, new Intent().putExtra(AirportPickerActivity.extraFlightData,
                new indonesia.flight.data.AirPortSpinnerData("SUB", "Surabaya", "Indonesia", "Juanda")));

        Calendar late = Calendar.getInstance();
        late.add(Calendar.DATE, 20);
        form.onActivityResult(3, -1, new Intent().putExtra(DatePickerActivity.selectedDepartExtra, late.getTimeInMillis()));
        click(tab, R.id.buttonCari);
        assertEquals(tab.getString(R.string.err_return_date_bigger), ShadowToast.getTextOfLatestToast());
        late.add(Calendar.DATE, 3);
        form.onActivityResult(4, -1, new Intent().putExtra(DatePickerActivity.selectedReturnExtra, late.getTimeInMillis()));

        ((Spinner) view(tab, R.id.spinnerBayi)).setSelection(1);

        click(tab, R.id.buttonCari);
        DataFlight flight = started(tab, ListFlightPagerTitleStripSocket.class).getParcelableExtra("flight");
        assertEquals("CGK-SUB 1/0/1 round trip", flight.getDari() + "-" + flight.getKe() + " " + flight.getDewasa() + "/"
                + flight.getAnak() + "/" + flight.getBayi() + (flight.getPulangPergi() ? " round trip" : ""));
        assertEquals(AppUtils2.formatDate(late.getTime()), AppUtils2.formatDate(flight.getDatePulang()));
        assertEquals("1", prefs("TypeSearch"));
        assertEquals("" + late.getTimeInMillis(), prefs("DateReturn"));
        assertEquals("SUB", new TicketDatabaseHelper(tab).getSearchHistories().get(0).arr_airport_code);
    }

    @Test
    public void openingChecksTheVersionFetchesTokensAirportsAndBanners() throws Exception {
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

        assertFalse(prefs("TokenIF").isEmpty() || prefs("TokenIF").equals("null"));
        assertEquals(11, new TicketDatabaseHelper(tab).getAirports().size());

        final android.support.v4.view.ViewPager banners = view(tab, R.id.pagerBanner);
        idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        assertTrue(((CirclePageIndicator) view(tab, R.id.indicatorBanner)).isShown());
        idleUntil(() -> banners.getCurrentItem() == 1);
    }
}
