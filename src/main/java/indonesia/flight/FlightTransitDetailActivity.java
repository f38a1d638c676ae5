/*
 * Shows a flight's trip details inside a scroll view with a "see detail" hint, and for cart orders
 * also a numbered passenger list and baggage fee. onCreate picks one of three data sources from
 * the intent's flags, in the order fromCart, then fromCheckOrder, then a plain flight result. It
 * binds that source into a FlightDetailTripView and adds it to the container. bindViews must run
 * first, since every mode and both listeners use the views it finds. A layout listener and a
 * scroll listener share the showSeeDetail flag, so the hint is offered once before scrolling hides
 * it.
 */
package indonesia.flight;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import indonesia.flight.gson.gSonData;
import indonesia.flight.gson.gSonFlightResult;
import indonesia.flight.gson.gSonPassengerData;
import indonesia.flight.gson.hotel.gSonOrderCartDetailHistory;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.FlightDetailTripView;
import indonesia.flight.util.PassengerDetailView;

import java.util.List;

public class FlightTransitDetailActivity extends BaseActivity {

    LinearLayout detailContainer;
    FlightDetailTripView detailView;
    gSonFlightResult flightResult;
    gSonData cartData;
    private gSonOrderCartDetailHistory checkOrderData;
    private CardView passengerCard;
    private LinearLayout passengerLayout;
    private LinearLayout baggageFeeLayout;
    private TextView baggageFeeText;
    private Context context;
    private TextView seeDetailText;
    private ScrollView scrollView;
    boolean fromAddOrder = false;
    boolean fromCart = false;
    boolean fromCheckOrder = false;
    /**
     * Starts true; the first scroll event that is not at the bottom clears it, and from then on
     * scrolling only hides the hint.
     */
    private Boolean showSeeDetail = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flight_transit_detail);

        analyticsHelper.trackScreen("/FlightTransitDetail");

        resetTitle();

        context = this;

        // getExtras() is dereferenced directly, so the launching intent must carry at least one
        // extra; each flag defaults to false when absent.
        fromAddOrder = getIntent().getExtras().getBoolean("fromAddOrder", false);
        fromCheckOrder = getIntent().getExtras().getBoolean("fromCheckOrder", false);
        fromCart = getIntent().getExtras().getBoolean("fromCart", false);

        bindViews();

        detailView = new FlightDetailTripView(this);

        // Cart mode expects a gSonData parcelable under dataCart; the passenger card and baggage
        // fee are filled only in this mode.
        if(fromCart) {
            cartData = (gSonData) getIntent().getParcelableExtra("dataCart");
            detailView.bindOrderData(cartData);

            passengerCard.setVisibility(View.VISIBLE);

            try {
                passengerLayout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // totalCount carries numbering across groups: with 2 adults and 1 child, adults are 1
            // and 2, the child 3 and the first infant 4.
            int totalCount = 0;

            addPassengers(passengerLayout, cartData, cartData.detail.passengers != null ? cartData.detail.passengers.adult : null, context.getString(R.string.dewasa), totalCount);

            if(cartData.detail.passengers != null && cartData.detail.passengers.adult != null) {
                totalCount+=cartData.detail.passengers.adult.size();
            }

            addPassengers(passengerLayout, cartData, cartData.detail.passengers != null ? cartData.detail.passengers.child : null, context.getString(R.string.anak), totalCount);

            if(cartData.detail.passengers != null && cartData.detail.passengers.child != null) {
                totalCount+=cartData.detail.passengers.child.size();
            }

            addPassengers(passengerLayout, cartData, cartData.detail.passengers != null ? cartData.detail.passengers.infant : null, context.getString(R.string.bayi), totalCount);

            // A missing or zero fee hides the row; any other value is shown formatted as a price.
            if(cartData.detail.baggage_fee == null || cartData.detail.baggage_fee == 0) {
                baggageFeeLayout.setVisibility(View.GONE);
            } else {
                baggageFeeLayout.setVisibility(View.VISIBLE);
                baggageFeeText.setText(AppUtils2.formatPrice(cartData.detail.baggage_fee));
            }
        } else if (fromCheckOrder) {
            checkOrderData = (gSonOrderCartDetailHistory) getIntent().getParcelableExtra("dataCheckOrder");

            // A null airport_tax is treated as 0, and only the value 1 is passed on as true.
            Integer isAirportTax = 0;
            if (checkOrderData.airport_tax != null) isAirportTax = checkOrderData.airport_tax;

            // Without detail or flight_infos nothing is bound, yet the empty detail view is still
            // added below.
            if (checkOrderData.detail != null && checkOrderData.detail.flight_infos != null) {

                baggageFeeLayout.setVisibility(View.GONE);
                detailView.bindFlightInfos(checkOrderData.order_name, checkOrderData.detail.departure_time, checkOrderData.detail.flight_infos, checkOrderData.has_food, isAirportTax == 1 ? true : false, true, true);
            }

        } else {
            // The default mode expects a gSonFlightResult under data and passes its has_food and
            // airport_tax fields along.
            flightResult = (gSonFlightResult) getIntent().getParcelableExtra("data");
            detailView.bindFlightResult(flightResult, flightResult.has_food, flightResult.airport_tax, fromAddOrder);
        }

        detailContainer.addView(detailView);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(scrollView != null) {
                    // Bottom is reached when the child's bottom is no lower than height plus
                    // scrollY, e.g. child bottom 1200, height 800 and scrollY 400.
                    if(scrollView.getChildAt(0).getBottom()<=(scrollView.getHeight()+scrollView.getScrollY())) {
                        seeDetailText.setVisibility(View.GONE);
                    } else {
                        //scroll view is not exactly at the bottom
                        if(showSeeDetail) {
                            showSeeDetail = false;
                            seeDetailText.setVisibility(View.VISIBLE);
                        } else {
                            seeDetailText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // The tap-to-scroll handler is attached only when the scroll view fills its viewport.
        if(scrollView.isFillViewport()) {
            seeDetailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    private void bindViews() {
        detailContainer = (LinearLayout) findViewById(R.id.linearLayoutDetail);
        passengerCard = (CardView) findViewById(R.id.layout_Pessanger);
        passengerLayout = (LinearLayout) findViewById(R.id.linearLayoutPassenger);
        baggageFeeLayout = (LinearLayout) findViewById(R.id.linearLayoutBaggageFee);
        baggageFeeText = (TextView) findViewById(R.id.textViewBaggageFee);
        seeDetailText = (TextView) findViewById(R.id.tvSeeDetail);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // After each layout pass the hint appears if the content is taller than the viewport, e.g.
        // height 800 and content 1200 give -400, and showSeeDetail is still set.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int check = scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getHeight();
                if (check<0 && showSeeDetail) {
                    seeDetailText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds one HTML-tagged text block per passenger and adds a PassengerDetailView for it. count
     * is how many passengers are already listed, so the shown number is the list position plus
     * count plus one. A null list adds nothing.
     */
    public void addPassengers(LinearLayout layout, gSonData cartData, List<gSonPassengerData> cartPassengers, String type, int count) {

        if(cartPassengers == null) return;

        for(gSonPassengerData passenger: cartPassengers) {
            // Each optional field is appended in its own try, so an exception on one field is
            // printed and the later fields are still added.
            String passString = "";
            try {
                passString = "<b>" + passenger.title + ". ";
                passString += passenger.first_name;
                if(passenger.last_name != null) {
                    passString += " " + passenger.last_name;
                }
                passString += "</b>";
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(passenger.birth_date != null && !passenger.birth_date.isEmpty()) {
                    passString += " (" + passenger.birth_date + ")";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            passString += "<br/>" + "1 " + type + " x " + "<b>" + AppUtils2.formatPrice(cartPassengers == cartData.detail.passengers.child ? cartData.detail.price_child : cartPassengers == cartData.detail.passengers.infant ? cartData.detail.price_infant : cartData.detail.price_adult)+ "</b>";

            try {
                if(passenger.check_in_baggage_size != null && !passenger.check_in_baggage_size.isEmpty()) {
                    passString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_CHECKED_BAG, passenger.check_in_baggage_size) + " " + passenger.check_in_baggage_unit;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(passenger.id_number != null && !passenger.id_number.isEmpty()) {
                    passString += "<br/>" + passenger.id_number;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(passenger.passport_no != null && !passenger.passport_no.isEmpty()) {
                    passString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport) + passenger.passport_no;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(passenger.passport_issued_date != null && !passenger.passport_issued_date.isEmpty()) {
                    passString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_issued) + passenger.passport_issued_date;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(passenger.passport_expiry != null && !passenger.passport_expiry.isEmpty()) {
                    passString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_exp) + passenger.passport_expiry;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(passenger.passport_issuing_country != null && !passenger.passport_issuing_country.isEmpty()) {
                    passString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_Issuing) + passenger.passport_issuing_country;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(passenger.passport_nationality != null && !passenger.passport_nationality.isEmpty()) {
                    passString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_Nationality) + passenger.passport_nationality;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // indexOf returns the first position of an equal element, so the number follows that
            // position.
            PassengerDetailView view = new PassengerDetailView(context);
            view.bindPassenger(cartPassengers.indexOf(passenger)+count+1, passString);
            layout.addView(view);
        }
    }
}
