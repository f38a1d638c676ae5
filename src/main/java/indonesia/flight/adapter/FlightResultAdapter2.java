/*
 * Shows flight search results in a RecyclerView and starts the next booking step when a row is
 * tapped. Flights are kept in allFlights: addFlight fills it, replacing any entry with the same
 * flight number; removeAirlines prunes it; and the sortBy methods reorder it. filterFlights then
 * copies into visibleFlights the flights whose airline is in airlineFilter and whose detail count
 * is in detailCounts. Only visibleFlights feeds the rows and the clicks, so callers run
 * filterFlights after adding, removing or sorting. Rows read activity and searchResult, which
 * setActivity and setSearch supply, and where a tap leads depends on the constructor used and on
 * returnTrip.
 */
package indonesia.flight.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.AddOrderActivity;
import indonesia.flight.ListFlightPagerTitleStripSocket;
import indonesia.flight.R;
import indonesia.flight.data.DataFlight;
import indonesia.flight.gson.gSonSearch_queries;
import indonesia.flight.model.api.AirportResult;
import indonesia.flight.model.api.SearchFlightResultSocket;
import indonesia.flight.model.api.gSonFlightResultSocket;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.Analytics;
import indonesia.flight.util.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FlightResultAdapter2 extends RecyclerView.Adapter {
    private OnItemClickListener clickListener;
    /**
     * Set only through setActivity and used by bindRow for strings, so setActivity must run before
     * any row is bound.
     */
    private Activity activity;
    /**
     * The constructor's activity, used for resources, colours and image loading.
     */
    private Activity context;
    private AirportResult airport;
    private SearchFlightResultSocket searchResult;
    private gSonFlightResultSocket departureFlight;
    private gSonSearch_queries searchQuery;
    /**
     * Every flight received. filterFlights keeps the order the sort methods give it.
     */
    private List<gSonFlightResultSocket> allFlights;
    /**
     * The flights the rows show, indexed by adapter position. Only filterFlights rebuilds it.
     */
    private List<gSonFlightResultSocket> visibleFlights;
    /**
     * Exact airline names and allowed flight_detail sizes. Both start empty, so filterFlights
     * shows nothing until setAirlineFilter and setDetailCounts supply values.
     */
    private ArrayList<String> airlineFilter;
    private ArrayList<Integer> detailCounts;
    /**
     * roundTrip is true only for the second constructor. returnTrip comes from setSearch and makes
     * a tap open a further flight list for the return leg.
     */
    private boolean returnTrip, roundTrip;
    private int plusDay;
    private DataFlight flightData;
    private LayoutInflater inflater;
    private Analytics tracker;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((FlightViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateRow(parent, viewType);
    }

    /**
     * Builds the adapter for a one-way or outbound list; flight is handed on when a tap opens the
     * return list. plusDay starts at 0 here and is set by setSearch.
     */
    public FlightResultAdapter2(Activity activity, int plusDay, Analytics tracker, DataFlight flight) {
        roundTrip = false;
        this.plusDay = 0;

        detailCounts = new ArrayList<>();
        airlineFilter = new ArrayList<>();
        returnTrip = false;
        visibleFlights = new ArrayList<>();
        allFlights = new ArrayList<>();

        inflater = LayoutInflater.from(activity);
        this.tracker = tracker;
        flightData = flight;
        context = activity;
        setupClickListener();
    }

    /**
     * Builds the adapter for a round trip's return leg. departure is the outbound flight already
     * chosen, and a tap sends both legs to the order screen.
     */
    public FlightResultAdapter2(Activity activity, int plusDay, Analytics tracker, AirportResult airport, gSonFlightResultSocket departure, gSonSearch_queries searchQuery) {
        roundTrip = false;
        this.plusDay = 0;

        detailCounts = new ArrayList<>();
        airlineFilter = new ArrayList<>();
        returnTrip = false;
        visibleFlights = new ArrayList<>();
        allFlights = new ArrayList<>();

        inflater = LayoutInflater.from(activity);
        this.tracker = tracker;
        this.airport = airport;
        departureFlight = departure;
        this.searchQuery = searchQuery;
        roundTrip = true;
        context = activity;

        setupClickListener();
    }
    
    /**
     * Installs the adapter's own tap handler. A later call to setOnItemClickListener replaces it.
     */
    private void setupClickListener() {
        setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(View view, int position) {
                DebugLog.logInfo("zz", "masuk click");
                // position comes from getAdapterPosition, so it indexes visibleFlights as
                // filterFlights last built it.
                gSonFlightResultSocket flight = visibleFlights.get(position);
                Intent intent;
                // roundTrip is checked before returnTrip, so an adapter from the second
                // constructor always goes straight to the order screen.
                if (FlightResultAdapter2.this.roundTrip) {
                    tracker.setDimension(AppConstants.NumberCodes.code5, flight.airlines_name);
                    tracker.trackEvent("Airlines", "Round Trip To", flight.airlines_name);
                    tracker.trackEvent("City", "Round Trip From", departureFlight.departure_city);
                    tracker.trackEvent("City", "Round Trip To", departureFlight.arrival_city);
                    tracker.trackEvent("City", "Round Trip", departureFlight.departure_city + "-" + departureFlight.arrival_city);
                    intent = new Intent(view.getContext(), AddOrderActivity.class);
                    intent.putExtra("round_trip", FlightResultAdapter2.this.roundTrip);
                    // The ids and tiket_sss values of both legs travel together. The ret_ keys and
                    // sssr carry the tapped return flight's data.
                    intent.putExtra("gSonFlightResultID", departureFlight.tiket_flight_id);
                    intent.putExtra("ret_gSonFlightResultID", flight.tiket_flight_id);
                    intent.putExtra("arr", departureFlight.arrival_city);
                    intent.putExtra("dep", departureFlight.departure_city);
                    intent.putExtra("ret_arr", flight.departure_city);
                    intent.putExtra("ret_dep", flight.arrival_city);
                    intent.putExtra("sss", departureFlight.tiket_sss);
                    intent.putExtra("sssr", flight.tiket_sss);

                    // Only the outbound airline decides this. When it matches neither name, the
                    // extra is left out rather than set to false.
                    if (departureFlight.airlines_name.toLowerCase().equals("mandala")
                            || departureFlight.airlines_name.toLowerCase().equals("tiger")) {
                        intent.putExtra("needLoadBaggage", true);
                    }

                    view.getContext().startActivity(intent);
                } else {
                    if (returnTrip) {
                        // Opens another flight list for the return leg, handing over the chosen
                        // flight, the search data and plusDay.
                        intent = new Intent(view.getContext(), ListFlightPagerTitleStripSocket.class);
                        intent.putExtra("gSonFlightResult", flight);
                        intent.putExtra("flight", flightData);
                        intent.putExtra("isReturn", true);
                        intent.putExtra("plusDay", plusDay);
                        view.getContext().startActivity(intent);
                        tracker.setDimension(AppConstants.NumberCodes.code5, flight.airlines_name);
                        tracker.trackEvent("Airlines", "Round Trip From", flight.airlines_name);
                    } else {
                        tracker.setDimension(AppConstants.NumberCodes.code5, flight.airlines_name);
                        tracker.trackEvent("Airlines", "One Way", flight.airlines_name);
                        tracker.trackEvent("City", "One Way From", flight.departure_city);
                        tracker.trackEvent("City", "One Way To", flight.arrival_city);
                        tracker.trackEvent("City", "One Way", flight.departure_city + "-" + flight.arrival_city);
                        intent = new Intent(view.getContext(), AddOrderActivity.class);
                        intent.putExtra("gSonFlightResultID", flight.tiket_flight_id);
                        intent.putExtra("arr", flight.arrival_city);
                        intent.putExtra("dep", flight.departure_city);
                        intent.putExtra("sss", flight.tiket_sss);
                        DebugLog.logInfo("zz", flight.airlines_name.toLowerCase());
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });
    }
    
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }
    
    public interface OnItemClickListener {
        
        void onItemClick(View v, int position);
    }

    /**
     * Inflates with the parent for layout params but does not attach; RecyclerView attaches the
     * view itself.
     */
    public FlightViewHolder inflateRow(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fligt_row, parent, false);
        return new FlightViewHolder(v);
    }

    /**
     * Each view's visibility is set on every path because holders are recycled and would otherwise
     * keep a previous flight's state.
     */
    public void bindRow(FlightViewHolder holder, int position) {
        gSonFlightResultSocket flight = visibleFlights.get(position);
        holder.nameText.setText(flight.airlines_name);
        holder.priceText.setText(AppUtils2.formatPrice(flight.price_adult));
        try{
            // The struck-through price shows only when the markup is higher than the adult price.
            // If tiket_markup_price is null, unboxing throws and the catch hides the
            // struck-through price.
            if(flight.tiket_markup_price>flight.price_adult){
                holder.strikePriceText.setText(AppUtils2.formatPrice(flight.tiket_markup_price));
                holder.strikePriceText.setPaintFlags(holder.strikePriceText.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                holder.strikePriceText.setVisibility(View.VISIBLE);
            }else{
                holder.strikePriceText.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace(); holder.strikePriceText.setVisibility(View.GONE);}

        holder.departureText.setText(String.format(context.getString(R.string.Tiket_DETAIL_ORDER_PERGI), flight.departure_time, flight.arrival_time, flight.duration));
        Picasso.with(context).load(flight.image).placeholder(R.drawable.ic_flight).into(holder.logoImage);

        // -1 means the time to departure is unknown. The timestamp is the search date, a space,
        // the departure time and ":00", so a 07:30 departure becomes "<date> 07:30:00". A failed
        // parse, or a searchResult still null before setSearch, leaves the value at -1.
        int countHours = -1;
        try {
            Date today = Calendar.getInstance().getTime();
            Date dataflight = AppUtils2.parseDateTimeChecked(searchResult.query_string.date + " " + flight.departure_time + ":00");
            countHours = AppUtils2.hoursBetween(today, dataflight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any known value of at most 8 hours shows the urgent label.
        if (countHours != -1 && countHours <= 8) {
            holder.urgentText.setVisibility(View.VISIBLE);
        } else {
            holder.urgentText.setVisibility(View.GONE);
        }

        // The choice badge appears only for flights with a non-empty tiket_sss.
        if(flight.tiket_sss==null||flight.tiket_sss.equals("")){
            holder.choiceText.setVisibility(View.GONE);
        }else{
            holder.choiceText.setVisibility(View.VISIBLE);
            holder.choiceText.setBackgroundColor(ContextCompat.getColor(context, R.color.flight_search_card_header));
            holder.choiceText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_SSS));
        }
        // diff stays 0 when tiket_markup_price is null. Example: a markup of 500000 and an adult
        // price of 460000 give 40000, which is at least 35000, so a flight without tiket_sss shows
        // the price-difference promo for 40000. A 20000 difference instead shows the plain promo
        // if tiket_is_promo is 1, and hides the promo otherwise.
        double diff = 0;
        try{
            if(flight.tiket_markup_price!=null)
                diff = flight.tiket_markup_price - flight.price_adult;

        }catch (Exception e){e.printStackTrace();}
        if (flight.tiket_sss==null||flight.tiket_sss.equals("")) {
            if (diff >= 35000) {
                holder.promoText.setVisibility(View.VISIBLE);
                // Reaching here needs a diff of at least 35000, which only a non-null markup and a
                // non-null adult price can give, so both unbox here.
                holder.promoText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_PROMO_SSS, AppUtils2.formatPrice(Double.valueOf(flight.tiket_markup_price.doubleValue() - flight.price_adult.doubleValue()))));
            } else if (flight.tiket_is_promo == 1) {
                holder.promoText.setVisibility(View.VISIBLE);
                holder.promoText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_PROMO));
            } else {
                holder.promoText.setVisibility(View.GONE);
            }
        }else{
            // Flights with tiket_sss always show the price-difference promo. Here the amount is
            // diff, which stays 0 when tiket_markup_price is null.
            holder.promoText.setVisibility(View.VISIBLE);
            holder.promoText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_PROMO_SSS, AppUtils2.formatPrice(Double.valueOf(diff))));
        }

        // The text always holds the stop count but stays visible only when long_via is non-empty.
        holder.transitText.setText(activity.getString(R.string.Tiket_LIST_FLIGHT_Transit, flight.stop));
        if (flight.long_via==null||flight.long_via.equals("")) {
            holder.transitText.setVisibility(View.GONE);
        } else {
            holder.transitText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return visibleFlights.size();
    }

    /**
     * These return the live lists rather than copies, so changes made through them show up in the
     * adapter.
     */
    public List<gSonFlightResultSocket> getAllFlights() {
        return allFlights;
    }

    public List<gSonFlightResultSocket> getFlights() {
        return visibleFlights;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDetailCounts(ArrayList<Integer> counts) {
        detailCounts = counts;
    }

    public void setAirlineFilter(ArrayList<String> airlines) {
        airlineFilter = airlines;
    }

    /**
     * Must run before rows bind: bindRow reads the query date from searchResult, and the click
     * handler reads plusDay and returnTrip.
     */
    public void setSearch(SearchFlightResultSocket search, int plusDay, boolean returnTrip) {
        searchResult = search;
        this.plusDay = plusDay;
        this.returnTrip = returnTrip;
    }

    public SearchFlightResultSocket getSearchResult() {
        return searchResult;
    }

    /**
     * Drops any flight with the same flight_number (ignoring case) and appends the new one at the
     * end of allFlights. visibleFlights is unchanged until filterFlights runs.
     */
    public void addFlight(gSonFlightResultSocket flight) {
        removeFlight(flight);
        allFlights.add(flight);
    }
    
    /**
     * Removes only the first match. An exception, such as a null flight_number, is printed and
     * ends the removal.
     */
    public void removeFlight(gSonFlightResultSocket flight) {
        try {
            for (Iterator<gSonFlightResultSocket> iter = allFlights.iterator(); iter.hasNext();) {
                if ((iter.next()).flight_number.equalsIgnoreCase(flight.flight_number)) {
                    iter.remove();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Drops every flight whose airline name equals one of the given names, ignoring case; null or
     * empty input does nothing. An exception is printed, and flights already removed stay removed.
     */
    public void removeAirlines(List<String> airlines) {
        DebugLog.logInfo("zz", "start clear");
        try {
            if (airlines != null && !airlines.isEmpty() && allFlights != null && !allFlights.isEmpty()) {
                for (Iterator<gSonFlightResultSocket> iter = allFlights.iterator(); iter.hasNext();) {
                    String from = iter.next().airlines_name;
                    for (String to : airlines) {
                        if (from.equalsIgnoreCase(to)) {
                            iter.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("zz", "end clear");
    }
    
    /**
     * Rebuilds visibleFlights from allFlights in its current order, then redraws. Both tests must
     * pass: the airline name by exact, case-sensitive equals, and the flight_detail size, so a
     * flight with two details shows only if detailCounts holds 2.
     */
    public void filterFlights(boolean isPromoOnTop) {
        visibleFlights.clear();
        for (gSonFlightResultSocket flight : allFlights) {
            if (airlineFilter.contains(flight.airlines_name) && detailCounts.contains(Integer.valueOf(flight.flight_detail.size()))) {
               try{
                    if (flight.tiket_sss==null||flight.tiket_sss.equals("")) {
                        visibleFlights.add(flight);
                    }else{
                        // With isPromoOnTop, each tiket_sss flight is inserted at index 0, so
                        // these flights lead the list in reverse of their allFlights order: A then
                        // B become B, A.
                        if(isPromoOnTop)// promo di atas
                            visibleFlights.add(0,flight);
                        else
                            visibleFlights.add(flight);
                    }
               }catch(Exception e){
                   visibleFlights.add(flight);
                   e.printStackTrace();
               }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts ascending by the natural order of price_value. Like every sort here, it reorders only
     * allFlights, so call filterFlights afterwards.
     */
    public void sortByPrice() {
        Collections.sort(allFlights, new Comparator<gSonFlightResultSocket>() {
            @Override
            public int compare(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                return comparePrice(data1, data2);
            }

            public int comparePrice(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                return data1.price_value.compareTo(data2.price_value);
            }
        });
    }
    
    public void sortByPromo() {
        Collections.sort(allFlights, new Comparator<gSonFlightResultSocket>() {
            @Override
            public int compare(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                return comparePromo(data1, data2);
            }

            // Flights with a non-empty tiket_sss come before those without, and two such flights
            // compare equal. When neither has one, a higher tiket_is_promo comes first.
            // Collections.sort is stable, so ties keep their earlier order.
            public int comparePromo(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                String val1 = data1.tiket_sss == null ? "" : data1.tiket_sss;
                String val2 = data2.tiket_sss == null ? "" : data2.tiket_sss;
                if (!val2.isEmpty() || !val1.isEmpty()) {
                    if (!val1.isEmpty() || val2.isEmpty()) {
                        return (val1.isEmpty() || !val2.isEmpty()) ? 0 : -1;
                    } else {
                        return 1;
                    }
                } else {
                    return Integer.valueOf(data2.tiket_is_promo).compareTo(Integer.valueOf(data1.tiket_is_promo));
                }
            }
        });
    }

    public void sortByDepartureTime() {
        Collections.sort(allFlights, new Comparator<gSonFlightResultSocket>() {
            // Times are parsed as HH:mm, so "06:15" sorts before "18:40". A time that fails to
            // parse makes the pair compare equal, which keeps their order.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            @Override
            public int compare(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                return compareDepartureTime(data1, data2);
            }

            public int compareDepartureTime(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                int result = 0;
                try {
                    Date val1 = this.timeFormat.parse(data1.departure_time);
                    Date val2 = this.timeFormat.parse(data2.departure_time);
                    result = val1.compareTo(val2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    public void sortByDepartureTimeDesc() {
        Collections.sort(allFlights, new Comparator<gSonFlightResultSocket>() {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            @Override
            public int compare(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                return compareDepartureTimeDesc(data1, data2);
            }

            // Uses the same parse with the operands swapped, giving the latest departure first.
            public int compareDepartureTimeDesc(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                int result = 0;
                try {
                    Date val1 = this.timeFormat.parse(data2.departure_time);
                    Date val2 = this.timeFormat.parse(data1.departure_time);
                    result = val1.compareTo(val2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    public void sortByAirline() {
        Collections.sort(allFlights, new Comparator<gSonFlightResultSocket>() {
            @Override
            public int compare(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                return compareAirline(data1, data2);
            }

            // Uses natural String order, which is case-sensitive: uppercase letters sort before
            // lowercase.
            public int compareAirline(gSonFlightResultSocket data1, gSonFlightResultSocket data2) {
                return data1.airlines_name.compareTo(data2.airlines_name);
            }
        });
    }

    /**
     * The whole row is the click target. onClick forwards the adapter position to clickListener
     * when one is set.
     */
    public class FlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView departureText;
        LinearLayout layout;
        ImageView logoImage;
        TextView nameText;
        TextView choiceText;
        TextView priceText;
        TextView promoText;
        TextView transitText;
        TextView urgentText;
        TextView strikePriceText;
        CardView cardView;

        public FlightViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textViewFlightName);
            logoImage = (ImageView) itemView.findViewById(R.id.imageViewMaskapai);
            priceText = (TextView) itemView.findViewById(R.id.textViewPrice);
            departureText = (TextView) itemView.findViewById(R.id.textViewDepatureTime);
            transitText = (TextView) itemView.findViewById(R.id.textViewTransit);
            choiceText = (TextView) itemView.findViewById(R.id.textViewPilihan);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            promoText = (TextView) itemView.findViewById(R.id.textviewPromo);

            urgentText = (TextView) itemView.findViewById(R.id.textViewSegeraDitutup);
            strikePriceText = (TextView) itemView.findViewById(R.id.textViewPriceCoret);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
