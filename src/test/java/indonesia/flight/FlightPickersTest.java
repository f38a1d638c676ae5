/*
 * Tests the airport picker and the date picker activities on their own, with no stub server rule.
 * The airport test stores a search in the local database and opens the picker with CGK
 * preselected. It then waits on the adapter as the filter text changes, and a click on the one
 * remaining match must finish the picker with RESULT_OK and that airport. The calendar test finds
 * the first labelled holiday after now in R.array.holidayDates and checks its day cell. It then
 * taps a departure and reads both returned dates from the result intent. cell() locates a day's
 * cell by month title and day number among the calendar's views.
 */
package indonesia.flight;

import static indonesia.flight.FlightUi.all;
import static indonesia.flight.FlightUi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import indonesia.flight.data.AirPortSpinnerData;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.util.AppUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** The rules of the airport and date pickers that the search form rests on. */
@RunWith(RobolectricTestRunner.class)
public class FlightPickersTest {

    @Test
    public void airportListPutsHistoryFirstFiltersAndReturnsThePick() throws Exception {
        // A stored search from SUB to DPS must come back as the list's first item, with the
        // history heading standing where a country name goes.
        new TicketDatabaseHelper(RuntimeEnvironment.getApplication()).insertSearchHistory("SUB", "Surabaya", "DPS", "Denpasar, Bali", "2026-01-01 10:00:00");
        final AirportPickerActivity picker = Robolectric.buildActivity(AirportPickerActivity.class,
                new Intent().putExtra(AirportPickerActivity.extraSelectedAirport, "CGK")).setup().get();
        // The adapter fills after setup, so the test waits for more than one item before it reads
        // the second.
        idleUntil(() -> picker.airportAdapter.getCount() > 1);
        AirPortSpinnerData first = picker.airportAdapter.getItem(0);
        assertEquals("SUB", first.airport_code);
        assertEquals(picker.getString(R.string.Tiket_TV_History_Search), first.country_name);
        // the country list follows, under names from the country arrays
        assertEquals("Indonesia", picker.airportAdapter.getItem(1).country_name);

        // Each pair is a filter text and the airport code that must then head the filtered list.
        // Each wait ends only when that code is first.
        String[][] queries = {{"jakarta", "JKT"}, {"hl", "HLP"}, {"soekarno", "CGK"}, {"malay", "AOR"}};
        for (final String[] q : queries) {
            picker.filterEditText.setText(q[0]);
            idleUntil(() -> picker.airportAdapter.getCount() > 0 && picker.airportAdapter.getItem(0).airport_code.equals(q[1]));
        }
        // A filter text that matches nothing must empty the list.
        picker.filterEditText.setText("zzz");
        idleUntil(() -> picker.airportAdapter.getCount() == 0);

        picker.filterEditText.setText("hlp");
        idleUntil(() -> picker.airportAdapter.getCount() == 1);
        // getWrappedList returns the inner list, and a click on position 0 picks the single match.
        picker.airportList.getWrappedList().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        AirPortSpinnerData picked = shadowOf(picker).getResultIntent().getParcelableExtra(AirportPickerActivity.extraFlightData);
        // The picked airport's toString formats as "city - airport (code)", and the picker must be
        // finishing afterwards.
        assertEquals("Jakarta - Halim (HLP)", picked.toString());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void calendarShowsHolidayLabelsAndMovesAnEarlierReturn() throws Exception {
        Calendar depart = Calendar.getInstance();
        depart.add(Calendar.DATE, 3);
        // Both stored dates are now, so a departure three days ahead lies after the stored return.
        Intent intent = new Intent().putExtra(DatePickerActivity.departDateExtra, System.currentTimeMillis())
                .putExtra(DatePickerActivity.returnDateExtra, System.currentTimeMillis());
        DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().visible().get();
        CalendarPickerView calendar = (CalendarPickerView) picker.findViewById(R.id.calendar_view);

        // the first labelled holiday ahead shows its label in its day cell
        String label = null;
        Date holiday = null;
        // Entries read "date##label". Only entries containing ## count, the first one after now is
        // taken, and holiday stays null if none lies ahead.
        for (String entry : picker.getResources().getStringArray(R.array.holidayDates)) {
            Date d = AppUtils2.parseDate(entry.split("##")[0]);
            if (entry.contains("##") && d.after(new Date())) { holiday = d; label = entry.split("##")[1]; break; }
        }
        // The calendar is scrolled to the holiday's month and the looper idled so that month's
        // cells exist before cell() searches them.
        calendar.scrollToDate(holiday);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(label, cell(calendar, holiday).getDayOfMonthTextView().getText().toString().contains(label));

        // a departure after the stored return also sends a return one day later
        cell(calendar, depart.getTime()).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        long departOut = result.getLongExtra(DatePickerActivity.selectedDepartExtra, -1);
        long returnOut = result.getLongExtra(DatePickerActivity.selectedReturnExtra, -1);
        assertEquals(AppUtils2.formatDate(depart.getTime()), AppUtils2.formatDate(new Date(departOut)));
        depart.add(Calendar.DATE, 1);
        assertEquals(AppUtils2.formatDate(depart.getTime()), AppUtils2.formatDate(new Date(returnOut)));
    }

    static CalendarCellView cell(CalendarPickerView calendar, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The title is matched as "MMMM yyyy" in the default locale, compared without case.
        String month = new java.text.SimpleDateFormat("MMMM yyyy").format(date);
        for (ViewGroup monthView : all(calendar, ViewGroup.class)) {
            if (!(monthView instanceof com.squareup.timessquare.MonthView)) continue;
            TextView title = all(monthView, TextView.class).get(0);
            if (!title.getText().toString().equalsIgnoreCase(month)) continue;
            // Cells belonging to neighbouring months are skipped. A day text can carry a holiday
            // label after the number, so everything from the first non-digit on is cut off before
            // comparing: "25" followed by a label becomes "25".
            for (CalendarCellView cell : all(monthView, CalendarCellView.class))
                if (cell.isCurrentMonth() && cell.getDayOfMonthTextView().getText().toString().replaceAll("\\D.*", "").equals("" + c.get(Calendar.DATE)))
                    return cell;
        }
        // Reached when no month title matches or the month has no cell for that day.
        throw new AssertionError("no cell for " + date);
    }
}
