package indonesia.flight.util;

import android.text.Html;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

/**
 * One entry of the holidayDates array in the date picker: its day is highlighted and its label,
 * when there is one, is shown under the day number.
 */
public class CalendarHoliday implements CalendarCellDecorator {
    private Date date;
    private String label;

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void decorate(CalendarCellView cellView, Date cellDate) {
        if (date == null || !AppUtils2.formatDate(date).equals(AppUtils2.formatDate(cellDate))) {
            return;
        }
        cellView.setHighlighted(true);
        if (label != null && !label.isEmpty()) {
            TextView dayText = cellView.getDayOfMonthTextView();
            dayText.setText(Html.fromHtml(dayText.getText() + "<br/><small>" + label + "</small>"));
        }
    }
}
