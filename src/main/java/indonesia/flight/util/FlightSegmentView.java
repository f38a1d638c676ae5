/*
 * Shows a single flight leg: airline logo and name, flight number, departure and arrival times,
 * dates and airports, duration, checked baggage allowance, and the leg's number in the trip.
 * FlightDetailTripView creates one per leg and calls bindSegment once. It passes the layover
 * before the next leg, plus flags that fade the meal icon or hide the detail section. All text
 * views are looked up once in the constructor and filled only by bindSegment.
 */
package indonesia.flight.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.R;
import indonesia.flight.gson.gSonFlightResultFlightInfo;

public class FlightSegmentView extends LinearLayout {
    private TextView segmentPositionText;

    private TextView departTimeText;
    private TextView departDateText;
    private TextView departAirportLocation;
    private TextView departAirportCode;

    private TextView durationText;
    private TextView arriveTimeText;
    private TextView arriveDateText;
    private TextView arriveAirportLocation;
    private TextView arriveAirportCode;
    private TextView baggageText;
    private TextView  transitText;

    private ImageView airlineLogo;
    private TextView airlineName;
    private TextView flightNumberText;

    private LinearLayout foodLayout;
    private LinearLayout baggageLayout;
    private LinearLayout airportTaxLayout;

    private LinearLayout detailSubsLayout;

    private Context context;

    public FlightSegmentView(Context context) {
        this(context, null);
    }

    public FlightSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // 1 is LinearLayout.VERTICAL.
        setOrientation(1);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root makes the layout's views children of this segment view, so
        // the lookups below find them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_flight_detail_layout, this);

        airlineLogo = (ImageView) view.findViewById(R.id.imageViewMaskapai);
        airlineName = (TextView) view.findViewById(R.id.textViewMaskapai);
        flightNumberText = (TextView) view.findViewById(R.id.textViewMaskapaiId);
        segmentPositionText = (TextView) view.findViewById(R.id.textViewDetailPosition);

        departTimeText = (TextView) view.findViewById(R.id.textViewDepartTime);
        departDateText = (TextView) view.findViewById(R.id.textViewDepartDate);
        departAirportLocation = (TextView) view.findViewById(R.id.textViewDepartAirportLocation);
        departAirportCode = (TextView) view.findViewById(R.id.textViewDepartAirportCode);

        durationText = (TextView) view.findViewById(R.id.textViewFlightDuration);
        arriveTimeText = (TextView) view.findViewById(R.id.textViewReturnTime);
        arriveDateText = (TextView) view.findViewById(R.id.textViewReturnDate);
        baggageText = (TextView) view.findViewById(R.id.textViewBaggageSize);
        transitText = (TextView) view.findViewById(R.id.textViewTransitDuration);
        arriveAirportCode = (TextView) view.findViewById(R.id.textViewReturnAirportCode);
        arriveAirportLocation = (TextView) view.findViewById(R.id.textViewReturnAirportLocation);

        airportTaxLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAirportTax);
        foodLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFood);
        baggageLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBaggage);

        detailSubsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutDetailSubs);
    }

    public void bindSegment(gSonFlightResultFlightInfo segment, int position, String transitTime, String words, boolean facility, boolean baggage) {
        // Picasso shows the generic flight icon until the image at img_src loads, then fills
        // airlineLogo asynchronously.
        Picasso.with(context).load(segment.img_src).placeholder(R.drawable.ic_flight).into(airlineLogo);

        // The trailing " | " separates the airline name from the flight number set next.
        airlineName.setText(segment.airlines_name + " | ");
        flightNumberText.setText(segment.flight_number);

        departTimeText.setText(segment.simple_departure_time);
        // departure_date_time must be non-null; an empty value leaves the departure date text as
        // inflated.
        if (!segment.departure_date_time.isEmpty()) {
            departDateText.setText(AppUtils2.reformatDateTimeShort(segment.departure_date_time));
        }
        departAirportLocation.setText(segment.departure_city_name);
        departAirportCode.setText(segment.departure_city);

        // Hours and minutes are joined with one space, so 2 and 15 give "2 15"; any units must
        // already be part of the values.
        durationText.setText((segment.duration_hour) +" "+(segment.duration_minute));
        arriveTimeText.setText(segment.simple_arrival_time);
        // A null or empty arrival_date_time leaves the arrival date text as inflated.
        if (segment.arrival_date_time != null && !segment.arrival_date_time.isEmpty()) {
            arriveDateText.setText(AppUtils2.reformatDateTimeShort(segment.arrival_date_time));
        }
        arriveAirportLocation.setText(segment.arrival_city_name);
        arriveAirportCode.setText(segment.arrival_city);
        // Amount and unit are joined with no space, so "20" and "kg" give "20kg".
        baggageText.setText(segment.check_in_baggage + segment.check_in_baggage_unit);
        segmentPositionText.setText("" + position);

        // facilities that are not included are shown faded
        if (words != null && !words.isEmpty() && !words.equals("0")) {
            foodLayout.setAlpha(1.0f);
        } else {
            foodLayout.setAlpha(0.1f);
        }
        // Baggage looks included unless check_in_baggage is null or exactly the string "0".
        if (segment.check_in_baggage != null && !segment.check_in_baggage.equals("0")) {
            baggageLayout.setAlpha(1.0f);
        } else {
            baggageLayout.setAlpha(0.1f);
        }

        // transitTime must be non-null. An empty value marks the last leg and hides the transit
        // text; otherwise the time is shown in parentheses after the transit label.
        if (transitTime.isEmpty()) {
            transitText.setText("");
            transitText.setVisibility(GONE);
        } else {
            transitText.setVisibility(VISIBLE);
            transitText.setText("( "+context.getString(R.string.transit)+" " + transitTime + " )");
        }

        // When the baggage flag is true, the whole detail section beneath the leg is hidden.
        if (baggage) {
            detailSubsLayout.setVisibility(GONE);
        } else {
            detailSubsLayout.setVisibility(VISIBLE);
        }
    }
}
