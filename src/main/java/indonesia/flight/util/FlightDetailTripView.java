/*
 * Lays out one trip of a flight: a route and date header, one FlightSegmentView per leg, price
 * rows per passenger type, a baggage row and a total. Three binding methods fill it from different
 * sources: a search result, a booked order, or a bare route, date and leg list. Each method
 * appends a new segment view for every leg to segmentsLayout without clearing it, so binding twice
 * shows the legs twice. Every leg is given the next leg's transit time, and the last leg an empty
 * string.
 */
package indonesia.flight.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.gson.gSonData;
import indonesia.flight.gson.gSonFlightResult;
import indonesia.flight.gson.gSonFlightResultFlightInfo;
import indonesia.flight.gson.gSonFlightResultFlightInfos;

import java.util.List;

public class FlightDetailTripView  extends LinearLayout {
    private TextView destinationText;
    private TextView dateText;

    private TextView adultCountText;
    private TextView adultPriceText;
    private TextView childCountText;
    private TextView childPriceText;
    private TextView infantCountText;
    private TextView infantPriceText;
    private TextView totalPriceText;

    private LinearLayout adultLayout;
    private LinearLayout childLayout;
    private LinearLayout infantLayout;
    private LinearLayout segmentsLayout;
    private LinearLayout baggageLayout;
    private LinearLayout totalLayout;

    private View totalLineView;

    private LinearLayout passengerLayout;
    /**
     * Set by bindFlightResult and bindOrderData from the passenger counts. It decides whether
     * count labels use the real count and whether the total row is shown.
     */
    private boolean hasPassengers = false;

    private TextView baggageText;
    private TextView baggagePriceText;

    private Context context;

    public FlightDetailTripView(Context context) {
        this(context,null);
    }

    public FlightDetailTripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 1 is LinearLayout.VERTICAL.
        setOrientation(1);

        // Inflating with this as root attaches the layout's children to this view, so the lookups
        // below search inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_flight_detail_trip_layout, this);

        destinationText = (TextView) view.findViewById(R.id.textViewFlightDestination);
        dateText = (TextView) view.findViewById(R.id.textViewFlightDate);

        adultCountText = (TextView) view.findViewById(R.id.textViewAdult);
        adultPriceText = (TextView) view.findViewById(R.id.textViewAdultPrice);
        childCountText = (TextView) view.findViewById(R.id.textViewChild);
        childPriceText = (TextView) view.findViewById(R.id.textViewChildPrice);
        infantCountText = (TextView) view.findViewById(R.id.textViewInfant);
        infantPriceText = (TextView) view.findViewById(R.id.textViewInfantPrice);
        totalPriceText = (TextView) view.findViewById(R.id.textViewFlightTotalPrice);

        baggageText = (TextView) view.findViewById(R.id.textViewBagasi);
        baggagePriceText = (TextView) view.findViewById(R.id.textViewBagasiPrice);

        adultLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAdult);
        childLayout = (LinearLayout) view.findViewById(R.id.linearLayoutChild);
        infantLayout = (LinearLayout) view.findViewById(R.id.linearLayoutInfant);
        segmentsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutAllDetailData);
        baggageLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBagasi);
        totalLayout = (LinearLayout) view.findViewById(R.id.linearLayoutTotal);
        totalLineView = view.findViewById(R.id.viewLineTotal);

        passengerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutPassanger);
    }

    public void bindFlightResult(gSonFlightResult flight, String words, boolean facility, boolean baggage){
        // The header reads "city(code)" for both departure and arrival, placed into the trip
        // string resource.
        destinationText.setText(context.getString(R.string.Tiket_DETAIL_ORDER_PERGI_SIMPLE, flight.departure_city_name+"("+flight.departure_city+")", flight.arrival_city_name + "("+flight.arrival_city+")"));
        dateText.setText(AppUtils2.formatDateTimeWithYear(flight.departure_flight_date));

        List<gSonFlightResultFlightInfo> flightInfo = flight.flight_infos.flight_info;
        for(int i=0;i<flightInfo.size();i++) {
            FlightSegmentView segmentView = new FlightSegmentView(context);
            // The last leg gets an empty transit time, which makes FlightSegmentView hide its
            // transit text; other legs show the layover taken from the following leg.
            segmentView.bindSegment(flightInfo.get(i), i+1, i== flightInfo.size()-1? "" : flightInfo.get(i+1).transit_arrival_text_time,words, facility, baggage);
            segmentsLayout.addView(segmentView);
        }

        // without passenger counts the prices are shown for a single passenger
        hasPassengers = flight.count_adult > 0 ||flight.count_child > 0 ||flight.count_infant > 0;

        // price
        if (flight.price_adult != null && flight.price_adult > 0) {
            // The ternary mixes an int and a String, so either becomes text in the concatenation.
            // With no counts at all the label reads "1 x " plus the adult label, and the price row
            // shows the single fare. Each type's row is shown only when its price is non-null and
            // above zero.
            adultCountText.setText((hasPassengers ? flight.count_adult : "1") + " x " + context.getString(R.string.dewasa));
            adultPriceText.setText(AppUtils2.formatPrice(flight.price_adult));
            adultCountText.setVisibility(View.VISIBLE);
            adultPriceText.setVisibility(View.VISIBLE);
        } else {
            adultCountText.setVisibility(View.GONE);
            adultPriceText.setVisibility(View.GONE);
        }
        if (flight.price_child != null && flight.price_child > 0) {
            childCountText.setText((hasPassengers ? flight.count_child : "1") + " x " + context.getString(R.string.anak));
            childPriceText.setText(AppUtils2.formatPrice(flight.price_child));
            childCountText.setVisibility(View.VISIBLE);
            childPriceText.setVisibility(View.VISIBLE);
        } else {
            childCountText.setVisibility(View.GONE);
            childPriceText.setVisibility(View.GONE);
        }
        if (flight.price_infant != null && flight.price_infant > 0) {
            infantCountText.setText((hasPassengers ? flight.count_infant : "1") + " x " + context.getString(R.string.bayi));
            infantPriceText.setText(AppUtils2.formatPrice(flight.price_infant));
            infantCountText.setVisibility(View.VISIBLE);
            infantPriceText.setVisibility(View.VISIBLE);
        } else {
            infantCountText.setVisibility(View.GONE);
            infantPriceText.setVisibility(View.GONE);
        }

        // total price
        if (hasPassengers) {
            // The counts multiply the boxed prices, with a null price counted as 0. Example: 2
            // adults at 500000 plus 1 child at 375000 gives 1375000.
            double totalPrice = flight.count_adult * (flight.price_adult != null ? flight.price_adult : 0)
                    + flight.count_child * (flight.price_child != null ? flight.price_child : 0)
                    + flight.count_infant * (flight.price_infant != null ? flight.price_infant : 0);
            totalLayout.setVisibility(View.VISIBLE);
            totalPriceText.setVisibility(View.VISIBLE);
            totalLineView.setVisibility(View.VISIBLE);
            totalPriceText.setText(AppUtils2.formatPrice(totalPrice));
        } else {
            totalLayout.setVisibility(View.GONE);
            totalPriceText.setVisibility(View.GONE);
            totalLineView.setVisibility(View.GONE);
            totalPriceText.setText("");
        }

        // This path never shows a baggage fee, so the baggage row is hidden outright.
        baggageLayout.setVisibility(View.GONE);
        passengerLayout.setVisibility(View.VISIBLE);
    }

    public void bindOrderData(gSonData book) {
        // Without leg data the whole view is left as it was, header included.
        if (book.flight_infos == null || book.flight_infos.flight_info == null)
            return;
        destinationText.setText(book.order_name);
        // The date comes from the booking detail's real flight date, not from a leg.
        dateText.setText(AppUtils2.formatDateTimeWithYear(book.detail.real_flight_date));

        List<gSonFlightResultFlightInfo> flightInfo = book.flight_infos.flight_info;
        for(int i=0;i<flightInfo.size();i++) {
            FlightSegmentView segmentView = new FlightSegmentView(context);
            // Order legs always bind with words "0", facility false and baggage true, so each
            // segment's meal icon is faded and its detail section hidden.
            segmentView.bindSegment(flightInfo.get(i), i+1, i== flightInfo.size()-1? "" : flightInfo.get(i+1).transit_arrival_text_time,"0", false, true);
            segmentsLayout.addView(segmentView);
        }

        // Counts here come from the booked passenger lists, where the child and infant lists may
        // be null.
        hasPassengers = book.detail.passengers.adult.size() > 0 ||
                book.detail.passengers.child != null && book.detail.passengers.child.size() > 0 ||
                book.detail.passengers.infant != null && book.detail.passengers.infant.size() > 0;

        // price
        if (book.detail.passengers.adult != null &&  book.detail.passengers.adult.size() > 0) {
            adultCountText.setText((hasPassengers ? book.detail.passengers.adult.size() : "1") + " x " + context.getString(R.string.dewasa));
            // Order prices come from the booking detail, and each count is the size of that
            // passenger list.
            adultPriceText.setText(AppUtils2.formatPrice(book.detail.price_adult));
            adultCountText.setVisibility(View.VISIBLE);
            adultPriceText.setVisibility(View.VISIBLE);
        } else {
            adultCountText.setVisibility(View.GONE);
            adultPriceText.setVisibility(View.GONE);
        }
        if (book.detail.passengers.child != null &&  book.detail.passengers.child.size() > 0) {
            childCountText.setText((hasPassengers ? book.detail.passengers.child.size() : "1") + " x " + context.getString(R.string.anak));
            childPriceText.setText(AppUtils2.formatPrice(book.detail.price_child));
            childCountText.setVisibility(View.VISIBLE);
            childPriceText.setVisibility(View.VISIBLE);
        } else {
            childCountText.setVisibility(View.GONE);
            childPriceText.setVisibility(View.GONE);
        }
        if (book.detail.passengers.infant != null &&  book.detail.passengers.infant.size() > 0) {
            infantCountText.setText((hasPassengers ? book.detail.passengers.infant.size() : "1") + " x " + context.getString(R.string.bayi));
            infantPriceText.setText(AppUtils2.formatPrice(book.detail.price_infant));
            infantCountText.setVisibility(View.VISIBLE);
            infantPriceText.setVisibility(View.VISIBLE);
        } else {
            infantCountText.setVisibility(View.GONE);
            infantPriceText.setVisibility(View.GONE);
        }

        // total price
        if (hasPassengers) {
            // A null child or infant list counts as no passengers of that type.
            double totalPrice = book.detail.passengers.adult.size() * book.detail.price_adult +
                    (book.detail.passengers.child != null ? book.detail.passengers.child.size() : 0) * book.detail.price_child +
                    (book.detail.passengers.infant != null ? book.detail.passengers.infant.size() : 0) * book.detail.price_infant;
            totalLayout.setVisibility(View.VISIBLE);
            totalPriceText.setVisibility(View.VISIBLE);
            totalLineView.setVisibility(View.VISIBLE);
            totalPriceText.setText(AppUtils2.formatPrice(totalPrice));
        } else {
            totalLayout.setVisibility(View.GONE);
            totalPriceText.setVisibility(View.GONE);
            totalLineView.setVisibility(View.GONE);
            totalPriceText.setText("");
        }

        // The baggage row appears for any non-null, non-zero fee.
        if (book.detail.baggage_fee != null && book.detail.baggage_fee != 0) {
            baggagePriceText.setText(AppUtils2.formatPrice(book.detail.baggage_fee));
            baggageLayout.setVisibility(View.VISIBLE);
        } else {
            baggageLayout.setVisibility(View.GONE);
        }

        passengerLayout.setVisibility(View.VISIBLE);
        // These lines run after the total branch. The separator line is hidden either way, and the
        // total text is replaced by book.customer_price, while totalLayout keeps the visibility
        // set above. Example: with two adults and customer_price 1200000, the total shows the
        // formatted 1200000, not 2 times price_adult.
        totalLineView.setVisibility(View.GONE);
        totalPriceText.setText(AppUtils2.formatPrice(book.customer_price));
    }

    /**
     * Binds only the header and the legs; price rows keep whatever state they already had. The
     * date goes through the full-date reformatter.
     */
    public void bindFlightInfos(String destination, String date, gSonFlightResultFlightInfos flightInfos, String words, boolean facility, boolean baggage, Boolean hide) {
        destinationText.setText(destination);
        dateText.setText(AppUtils2.reformatDateTimeFull(date));

        for(int i=0;i<flightInfos.flight_info.size();i++) {
            FlightSegmentView segmentView = new FlightSegmentView(context);
            segmentView.bindSegment(flightInfos.flight_info.get(i), i+1, i==flightInfos.flight_info.size()-1? "" : flightInfos.flight_info.get(i+1).transit_arrival_text_time,words,facility,baggage);
            segmentsLayout.addView(segmentView);
        }

        // hide is a boxed Boolean unboxed here, so it must be non-null; false leaves the
        // passenger, total and line visibility untouched.
        if (hide) {
            passengerLayout.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
            totalLineView.setVisibility(View.GONE);
        }
    }
}
