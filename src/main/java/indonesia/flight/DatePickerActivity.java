/*
 * Lets the user pick a departure, return or hotel check-in day and returns the choice to the
 * caller as epoch milliseconds. onCreate reads the current dates and mode flags from the launching
 * intent, loads holiday entries from a string-array resource, and bounds the calendar from a
 * minimum day up to midnight one year ahead. The selection listener adjusts the chosen time
 * against the current moment and the other trip date. It then puts the result under
 * selectedDepartExtra or selectedReturnExtra and finishes with RESULT_OK.
 */
package indonesia.flight;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarCellDecorator;

import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CalendarHoliday;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerActivity extends BaseActivity {

    /**
     * isReturnExtra, isHotelExtra, departDateExtra and returnDateExtra are read from the launching
     * intent; selectedDepartExtra and selectedReturnExtra are written to the result.
     */
    public static String isReturnExtra = "is_return";
    public static String isHotelExtra = "is_hotel";

    public static String selectedDateExtra = "selected_date";
    public static String departDateExtra = "date_pergi";
    public static String returnDateExtra = "date_pulang";

    public static String selectedDepartExtra = "selected_pergi";
    public static String selectedReturnExtra = "selected_pulang";

    /**
     * Epoch milliseconds from the intent, 0 when the caller passed none.
     */
    private Long returnDate;

    private Long selectedDate;
    private Long departDate;

    private boolean isReturn = false;
    private boolean isHotel = false;

    private String[] holidayDates;
    private List<CalendarHoliday> holidays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        departDate = getIntent().getLongExtra(departDateExtra, 0);
        returnDate = getIntent().getLongExtra(returnDateExtra, 0);

        isReturn = getIntent().getBooleanExtra(isReturnExtra, false);
        isHotel = getIntent().getBooleanExtra(isHotelExtra, false);

        loadHolidays();

        analyticsHelper.trackScreen("/DatePickerActivity");

        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        nextYear.set(Calendar.HOUR_OF_DAY, 0);
        nextYear.set(Calendar.MINUTE, 0);
        nextYear.set(Calendar.SECOND, 0);
        nextYear.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();

        // In return mode the earliest selectable day is the departure day instead of today, and
        // the current return date is preselected.
        if(isReturn) {
            setToolbarTitle(getString(R.string.page_pick_date_return));
            selectedDate = returnDate;
            today.setTime(new Date(departDate));
        } else {
            if(isHotel) {
                setToolbarTitle(getString(R.string.hotel_checkin));
            } else {
                setToolbarTitle(getString(R.string.page_pick_date_depart));
            }
            selectedDate = departDate;
        }

        // Truncating to midnight keeps the lower-bound day itself selectable in both modes.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Date minDay = today.getTime();

        CalendarPickerView pickerView = (CalendarPickerView) findViewById(R.id.calendar_view);
        pickerView.init(minDay, nextYear.getTime(), Locale.getDefault());
        pickerView.setDecorators(new ArrayList<CalendarCellDecorator>(holidays));

        // A preselected date past the upper bound is pulled back one day, e.g. midnight one year
        // out becomes midnight the day before.
        if(selectedDate > nextYear.getTimeInMillis()) {
            nextYear.add(Calendar.DATE, -1);
            selectedDate = nextYear.getTimeInMillis();
        }

        // If preselecting throws, the fallback is the departure date in return mode, otherwise the
        // current time.
        try {
            pickerView.selectDate(new Date(selectedDate));
        } catch (Exception e) {
            e.printStackTrace();
            if(isReturn) {
                pickerView.selectDate(new Date(departDate));
            } else {
                pickerView.selectDate(new Date());
            }
        }

        pickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Intent returnIntent = new Intent();
                Long now = Calendar.getInstance().getTime().getTime();
                Long dateChoosen = date.getTime();
                Calendar todayCalendar = Calendar.getInstance();
                if (!isReturn) {
                    // Chosen days arrive as midnight, so picking today is earlier than now and the
                    // current time is sent instead, e.g. today 00:00 with now at 14:30 sends today
                    // 14:30.
                    if (now >= dateChoosen) {
                        returnIntent.putExtra(selectedDepartExtra, todayCalendar.getTimeInMillis());
                    } else {
                        returnIntent.putExtra(selectedDepartExtra, dateChoosen);
                    }
                    Calendar date1 = Calendar.getInstance();
                    Calendar date2 = Calendar.getInstance();
                    date1.setTimeInMillis(dateChoosen);
                    date2.setTimeInMillis(returnDate);

                    nextYear.add(Calendar.DATE, -1);

                    DebugLog.logInfo("zz", date1.getTime().getTime() + "  ||  " + date2.getTime().getTime());
                    // When the new departure is after the stored return date, a return one day
                    // later is also sent, e.g. departure on the 10th with return on the 8th gives
                    // a return on the 11th; otherwise no return extra is added.
                    if (date1.getTime().getTime() > date2.getTime().getTime()) {
                        date1.add(Calendar.DATE, 1);
                        Log.d("zz",date1.getTimeInMillis()+" : "+nextYear.getTimeInMillis());
                        if (date1.getTimeInMillis() > nextYear.getTimeInMillis()) {
                            date1.setTimeInMillis(nextYear.getTimeInMillis());
                        }
                        returnIntent.putExtra(selectedReturnExtra, date1.getTimeInMillis());
                    }
                } else {
                    Calendar minDayReturn = Calendar.getInstance();
                    minDayReturn.setTimeInMillis(departDate);
                    // A return earlier than the departure timestamp is replaced by it, so picking
                    // the departure day when departDate holds 09:00 returns that 09:00 time.
                    if (Long.valueOf(minDayReturn.getTime().getTime()) > dateChoosen) {
                        returnIntent.putExtra(selectedReturnExtra, minDayReturn.getTimeInMillis());
                    } else {
                        returnIntent.putExtra(selectedReturnExtra, dateChoosen);
                    }
                }

                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    private void loadHolidays() {
        // Entries are a date alone or a date and label joined by ##; only the parts before and
        // after the first ## are used.
        holidayDates = getResources().getStringArray(R.array.holidayDates);
        for (String date : holidayDates) {
            CalendarHoliday calendarDay = null;
            try {
                if(date.contains("##")) {
                    String splitted[] = date.split("##");
                    Date parsedDate = AppUtils2.parseDate(splitted[0]);
                    // In the labelled form an unparsable date drops the entry, while the plain
                    // form always gets an empty label.
                    if (parsedDate != null) {
                        calendarDay = new CalendarHoliday();
                        calendarDay.setDate(parsedDate);
                        calendarDay.setLabel(splitted[1]);
                    }
                } else {
                    calendarDay = new CalendarHoliday();
                    calendarDay.setDate(AppUtils2.parseDate(date));
                    calendarDay.setLabel("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (calendarDay != null) {
                holidays.add(calendarDay);
            }
        }
    }
}
