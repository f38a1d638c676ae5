/*
 * Shows cart flight orders in a filterable list, drawing each order's passengers, fares, baggage
 * fee, airline logo and leg count into a recycled row, and lets the user delete an order through a
 * background request. Orders are held in two lists: addOrder appends to the full list, and only
 * the filter's published result fills the list that getCount, getItem and getView read, so new
 * orders appear only after a filter pass. Delete requests carry the token read from shared
 * preferences in the constructor. A confirmed deletion lowers the activity's badge count and posts
 * a message to the handler given to the constructor. Passenger rows are numbered in one run across
 * adults, children and infants.
 */
package indonesia.flight.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import indonesia.flight.FlightTransitDetailActivity;
import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.gson.gSonBreakdownPrice;
import indonesia.flight.gson.gSonData;
import indonesia.flight.gson.gSonDeleteOrderUsed;
import indonesia.flight.gson.gSonFlightResultFlightInfo;
import indonesia.flight.gson.gSonPassengerData;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.PassengerDetailView;
import indonesia.flight.util.ViewFlightDuration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Row data comes from this class's own two lists, not from the storage inside ArrayAdapter, so its
 * count and item lookups are overridden to match.
 */
public class CartOrderAdapter extends ArrayAdapter implements Filterable {



    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private String token = "";
    private Context context;
    /**
     * Full set of orders, filled only through addOrder; the filter searches this list.
     */
    private List<gSonData> allOrders = new ArrayList<gSonData>();
    /**
     * Rows actually shown. OrderFilter.publishResults replaces this list as a whole instead of
     * editing it.
     */
    private List<gSonData> filteredOrders = new ArrayList<gSonData>();
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter filter;
    /**
     * May be null; after a confirmed delete it receives a message whose obj is
     * "indonesia.flight.deleteOrder".
     */
    private Handler handler;
    TiketTabActivity activity;

    /**
     * Sends the item to addOrder, so it goes into allOrders rather than the base adapter's list;
     * an object that is not a gSonData throws ClassCastException.
     */
    @Override
    public void add(Object object) {
        addOrder((gSonData) object);

    }

    /**
     * Positions index the filtered list, the same one that getView draws.
     */
    @Override
    public Object getItem(int pos) {
        return getOrder(pos);
    }



    public CartOrderAdapter(Context context, int resource, Handler mHandler,TiketTabActivity activity) {
        super(context, resource);
        inflater = LayoutInflater.from(context);
        this.context = context;
        handler = mHandler;
        this.activity = activity;
        prefs = context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);
        // Read once, so a token stored later is not seen by this adapter; if no token is stored,
        // an empty string is sent.
        token = prefs.getString("Token", "");

    }
    @Override
    public void sort(Comparator comparator) {

        super.sort(comparator);
    }

    /**
     * Fills one row from the filtered order at this position. Every view whose content depends on
     * the order is set on each call, because a recycled convertView still holds the previous
     * order's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CartOrderViewHolder holder;
        final gSonData order = getOrder(position);
        // A row is inflated only when none is recycled; its view lookups are cached in a holder
        // stored as the tag, so later calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_order_flight_row, null);
            holder = new CartOrderViewHolder();
            holder.airlineImage = (ImageView) convertView.findViewById(R.id.imageViewMaskapai);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.imageViewFlightDelete);
            holder.dateText = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.durationView = (ViewFlightDuration) convertView.findViewById(R.id.viewDepatureTime);
            holder.destinationText = (TextView) convertView.findViewById(R.id.textViewFlightDestination);
            holder.expiredText = (TextView) convertView.findViewById(R.id.textViewFlightExpiredInfo);
            holder.infoHeaderText = (TextView) convertView.findViewById(R.id.textViewFlightInfoHeader);
            holder.nameText = (TextView) convertView.findViewById(R.id.textViewFlightName);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.textViewFlightTotalPrice);
            holder.taxText = (TextView) convertView.findViewById(R.id.textViewFlightTotalPriceTAX);
            holder.passengerLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutPassenger);
            holder.flightDetailLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutFlightDetail);
            holder.baggageFeeLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutBaggageFee);
            holder.baggageFeeText = (TextView) convertView.findViewById(R.id.textViewBaggageFee);
            holder.passengerCountText = (TextView) convertView.findViewById(R.id.textViewPassanger);
            holder.deleteText = (TextView) convertView.findViewById(R.id.textViewHotelDelete);
            convertView.setTag(holder);
        } else {
            holder = (CartOrderViewHolder) convertView.getTag();
        }
        holder.infoHeaderText.setText(order.order_name);
        holder.nameText.setText(order.order_name_detail);
        // A positive expire value means the order is still open: the remaining time is shown and
        // the delete text is hidden. Otherwise the order is marked expired and the delete text is
        // shown. The delete icon is wired in both cases.
        if (order.expire > 0) {
            holder.expiredText.setText("(" + context.getResources().getString(R.string.Tiket_DETAIL_ORDER_KADALUARSA) + AppUtils2.formatDuration(order.expire,this.activity,this.activity.getLanguage()) + ")");
            holder.expiredText.setTextColor(Color.RED);
            holder.expiredText.setTypeface(null, Typeface.NORMAL);
            holder.deleteText.setVisibility(View.GONE);
        } else {
            holder.expiredText.setText("(" + getContext().getString(R.string.err_OrderExpired) + ")");
            holder.expiredText.setTextColor(Color.RED);
            // The positive branch resets the typeface, so a recycled row does not keep bold
            // text.
            holder.expiredText.setTypeface(null, Typeface.BOLD);
            holder.deleteText.setVisibility(View.VISIBLE);
        }
        try {
            // Clears the passenger views left from the order this recycled row showed before;
            // without this they would pile up.
            holder.passengerLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Running offset that carries numbering from one passenger type to the next. With 2
        // adults, 1 child and 1 infant, the child is numbered 3, the infant 4, and index ends at
        // 4.
        int index = 0;
        if (order.detail.passengers.adult != null) {
            addPassengerRows(holder.passengerLayout, order, order.detail.passengers.adult, context.getString(R.string.dewasa), index);
        }
        // When the adult list is null, the offset stays 0, so children start at 1.
        index = order.detail.passengers != null && order.detail.passengers.adult != null ? index + order.detail.passengers.adult.size() : 0
        ;
        addPassengerRows(holder.passengerLayout, order, order.detail.passengers.child, context.getString(R.string.anak), index);
        index = order.detail.passengers != null && order.detail.passengers.child != null ? index + order.detail.passengers.child.size() : index
        ;
        addPassengerRows(holder.passengerLayout, order, order.detail.passengers.infant, context.getString(R.string.bayi), index);
        index = order.detail.passengers != null && order.detail.passengers.infant != null ? index + order.detail.passengers.infant.size() : index
        ;
        String headerString = "";
        // An "s" is added to the label only in English and only for more than one passenger, e.g.
        // 3 passengers give "3 " + label + "s"; other languages keep the label as it is.
        if (index > 1 && activity.getLanguage().equalsIgnoreCase("en")) {
            headerString = activity.getResources().getString(R.string.Tiket_ORDER_INFO_PENUMPANG) + "s";
        } else {
            headerString = activity.getResources().getString(R.string.Tiket_ORDER_INFO_PENUMPANG);
        }
        // index counts adults, children and infants.
        holder.passengerCountText.setText(String.valueOf(index) + " " + headerString);

        // A null fee and a zero fee both hide the baggage row.
        if (order.detail.baggage_fee == null || order.detail.baggage_fee == 0) {
            holder.baggageFeeLayout.setVisibility(View.GONE);
        } else {
            holder.baggageFeeLayout.setVisibility(View.VISIBLE);
            holder.baggageFeeText.setText(AppUtils2.formatPrice(order.detail.baggage_fee));
        }
        holder.dateText.setText(AppUtils2.reformatDateFull(order.detail.real_flight_date));
        holder.durationView.setTimesOnly(order.detail.departure_time, order.detail.arrival_time);
        try {
            for (gSonBreakdownPrice priceBreakdown : order.detail.breakdown_price) {
                if (priceBreakdown.category.toLowerCase().equals("booking fee")) {
                    double bookingfee = priceBreakdown.value;
                    break;
                }
            }

        }

        catch (Exception ex){
            ex.printStackTrace();
        }

        holder.totalPriceText.setText(AppUtils2.formatPrice(order.customer_price));

        holder.taxText.setText(AppUtils2.formatPrice(order.tax_and_charge));
        // The placeholder shows until the logo loads. For mixed-airline trips this load is
        // cancelled further down.
        Picasso.with(getContext()).load(order.order_photo).placeholder(R.drawable.ic_flight).into(holder.airlineImage);
        try{
        // Tapping the flight details opens FlightTransitDetailActivity with the whole order as the
        // "dataCart" extra and "fromCart" set to true.
        if (order.flight_infos != null && order.flight_infos.flight_info != null) {
            holder.flightDetailLayout.setVisibility(View.VISIBLE);
            holder.flightDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), FlightTransitDetailActivity.class);
                    intent.putExtra("fromCart", true);
                    intent.putExtra("dataCart", order);
                    v.getContext().startActivity(intent);
                }
            });

            // For multi-leg orders, builds a newline-separated list with one line each time the
            // airline changes from the previous leg. Names are compared without regard to case.
            // Only the first line gets the trip type, with its first letter in upper case. Legs X,
            // X, Y with trip "round" give "X - Round\nY\n".
            if (order.flight_infos.flight_info.size() > 1) {
                boolean mixedAirlines = false;
                String firstName = "";
                String oldName = "";
                String newName = "";
                int i = 0;
                // mixedAirlines becomes true when any leg's airline differs from the first leg's.
                // Only then are the logo and name replaced.
                for (gSonFlightResultFlightInfo temp : order.flight_infos.flight_info) {
                    if (!oldName.equalsIgnoreCase(temp.airlines_name)) {
                        oldName = temp.airlines_name;
                        if (i == 0) {
                            newName = newName + temp.airlines_name+" - "+order.detail.trip.substring(0, 1).toUpperCase()+order.detail.trip.substring(1)+"\n";

                        } else {
                            newName = newName + temp.airlines_name + "\n";
                        }
                        i++;

                    }
                    if (firstName.isEmpty()) {
                        firstName = temp.airlines_name;
                    } else if (!firstName.equalsIgnoreCase(temp.airlines_name)) {
                        mixedAirlines = true;
                    }
                }
                if (mixedAirlines) {
                    // Cancels the pending logo load so it cannot overwrite the transit icon once
                    // it finishes.
                    Picasso.with(getContext()).cancelRequest(holder.airlineImage);
                    holder.airlineImage.setImageResource(R.drawable.ic_transit);
                    if (newName.isEmpty()) {
                        holder.nameText.setText(order.order_name_detail);
                    } else {
                        // Trims the newline that ends the last line of the list.
                        if (newName.charAt(newName.length() - 1) == '\n') {
                            newName = newName.substring(0, newName.length() - 1);
                        }
                        holder.nameText.setText(newName);
                    }
                }
            }
        } else {
            holder.flightDetailLayout.setVisibility(View.GONE);
        }}catch (Exception e){
            e.printStackTrace();
        }
        // An order that has not expired needs a confirm dialog before deletion, and its URL also
        // carries the lang parameter. An expired order is deleted at once. In both cases http is
        // upgraded to https and the token and JSON output are appended.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order.expire > 0) {
                    new AlertDialog.Builder(view.getContext())
                            .setTitle(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM)
                            .setMessage(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE)
                            .setPositiveButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    new DeleteOrderTask().execute(new String[]{order.delete_uri.replace("http://", "https://") + "&token=" + token + "&output=json&lang=" + activity.getLanguage()});
                                }
                            })
                            .setNegativeButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null)
                            .show();
                } else {
                    DeleteOrderTask delete = new DeleteOrderTask();
                    if (!order.delete_uri.contains("https://")) {
                        // This branch rewrites order.delete_uri in place, so the https form stays
                        // on the order.
                        order.delete_uri = order.delete_uri.replace("http://", "https://");
                    }
                    delete.execute(new String[]{order.delete_uri + "&token=" + token + "&output=json"});
                }
            }
        });

        // Same delete flow as the delete icon, reached from the text label that is shown only for
        // expired orders.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order.expire > 0) {
                    new AlertDialog.Builder(view.getContext())
                            .setTitle(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM)
                            .setMessage(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE)
                            .setPositiveButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    new DeleteOrderTask().execute(new String[]{order.delete_uri.replace("http://", "https://") + "&token=" + token + "&output=json&lang=" + activity.getLanguage()});
                                }
                            })
                            .setNegativeButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null)
                            .show();
                } else {
                    DeleteOrderTask delete = new DeleteOrderTask();
                    if (!order.delete_uri.contains("https://")) {
                        order.delete_uri = order.delete_uri.replace("http://", "https://");
                    }
                    delete.execute(new String[]{order.delete_uri + "&token=" + token + "&output=json"});
                }
            }
        });

        // Zero legs or missing flight data clears destinationText, so a recycled row does not
        // keep the previous order's text.
        if(order.flight_infos != null && order.flight_infos.flight_info != null && order.flight_infos.flight_info.size() > 0) {
            // One leg is shown as direct; n legs as n-1 transits, e.g. 3 legs give "2 " + the
            // transit label.
            if(order.flight_infos.flight_info.size() == 1) {
                holder.destinationText.setText(context.getResources().getString(R.string.langsung));
            }
            else {
                holder.destinationText.setText(String.valueOf(order.flight_infos.flight_info.size()-1) + " " + context.getResources().getString(R.string.transit));
            }
        } else {
            holder.destinationText.setText("");
        }
        return convertView;

    }

    /**
     * Adds one numbered PassengerDetailView for each passenger in pData to container. Its text is
     * built as HTML: bold title and name, then birth date, fare line, checked baggage, ID number
     * and passport fields when present. Each optional field has its own try block, so a failing
     * field is left out and the rest of the row is still built. A null pData adds nothing.
     */
    public void addPassengerRows(LinearLayout container, gSonData order, List<gSonPassengerData> pData, String paxType, int index) {
        String paxString = "";
        int i;
        if (pData != null) {
            for (gSonPassengerData adult : pData) {
                paxString = "";
                try {
                    paxString = "<b>" + adult.title + ". ";
                    paxString += adult.first_name;
                    if (adult.last_name != null) {
                        paxString += " " + adult.last_name;
                    }
                    paxString+="</b>";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (adult.birth_date != null && !adult.birth_date.isEmpty()) {
                        paxString += " ("+adult.birth_date+")";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each passenger type is priced with its own fare.
                paxString += "<br/>1 " + paxType + " x <b>" + AppUtils2.formatPrice(pData == order.detail.passengers.child ? order.detail.price_child : pData == order.detail.passengers.infant ? order.detail.price_infant : order.detail.price_adult) + "</b>";
                try {
                    if(adult.check_in_baggage_size != null && !adult.check_in_baggage_size.isEmpty()) {
                        paxString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_CHECKED_BAG,adult.check_in_baggage_size) + " " + adult.check_in_baggage_unit;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (adult.id_number != null && !adult.id_number.isEmpty()) {
                        paxString += "<br/>" + adult.id_number;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (adult.passport_no != null && !adult.passport_no.isEmpty()) {
                        paxString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport) + adult.passport_no;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (adult.passport_issued_date != null && !adult.passport_issued_date.isEmpty()) {
                        paxString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_Issued) + adult.passport_issued_date;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (adult.passport_expiry != null && !adult.passport_expiry.isEmpty()) {
                        paxString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_exp) +adult.passport_expiry;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (adult.passport_issuing_country != null && !adult.passport_issuing_country.isEmpty()) {
                        paxString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_Issuing) + adult.passport_issuing_country;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (adult.passport_nationality != null && !adult.passport_nationality.isEmpty()) {
                        paxString += "<br/>" + context.getString(R.string.Tiket_DETAIL_ORDER_NO_Passport_Nationality) + adult.passport_nationality;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Number = position in this type's list + offset + 1; the second child after 2
                // adults gets 1 + 2 + 1 = 4.
                i = pData.indexOf(adult);
                i += index;
                i++;
                PassengerDetailView passengerView = new PassengerDetailView(context);
                passengerView.bindPassenger(i, paxString);
                container.addView(passengerView);

            }

        }
    }


    /**
     * Empties both lists and the base adapter's storage together, so no stale rows stay behind for
     * a later filter pass.
     */
    @Override
    public void clear() {
        allOrders.clear();
        filteredOrders.clear();
        super.clear();
    }

    /**
     * Duplicates are kept, and no change is signalled to the list.
     */
    public void addOrder(gSonData order) {
        allOrders.add(order);
    }

    @Override
    public int getCount() {
        return filteredOrders.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the filtered list.
     */
    public gSonData getOrder(int position) {
        return filteredOrders.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new OrderFilter();
        }
        return filter;
    }

    /**
     * Matches orders by order_detail_id. Filtering runs on the Filter's worker thread and
     * publishing on the UI thread, so the shown list changes only in publishResults.
     */
    private class OrderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filteredResult = new FilterResults();
            // Match is a case-insensitive substring test: "ab" matches an id of "XAB12". A null or
            // empty constraint returns a copy of all orders.
            if (constraint != null && constraint.length() != 0) {
                List<gSonData> result = new ArrayList<gSonData>();
                for (int index = 0; index < allOrders.size(); index++) {
                    if (allOrders.get(index).order_detail_id.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        result.add(allOrders.get(index));
                    }
                }
                filteredResult.values = result;
                filteredResult.count = result.size();
            } else {
                List<gSonData> result = new ArrayList<gSonData>(allOrders);

                filteredResult.values = result;
                filteredResult.count = result.size();
            }
            return filteredResult;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the new result, then triggers a redraw.
            filteredOrders = (List<gSonData>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Sends one delete request. onPreExecute shows a blocking progress dialog, doInBackground
     * fetches the URL and parses the reply into the response field, and onPostExecute reports the
     * outcome through handleResult. The parsed reply is passed through that field, not through the
     * task's result value.
     */
    class DeleteOrderTask extends AsyncTask {
        ProgressDialog progressDialog;
        gSonDeleteOrderUsed response;

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Only uri[0] is used. Any fetch or parse error leaves response null, which handleResult
         * reports as a connection error.
         */
        protected String request(String... uri) {
            try {
                WebFetcher fetcher = new WebFetcher(uri[0], getContext());
                String result = fetcher.get("", new HashMap<String, String>());
                response = new Gson().fromJson(result, gSonDeleteOrderUsed.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * A reply with a diagnostic is handed to AppUtils2.handleDiagnostic first. A null confirm
         * means the deletion did not go through, and only the status text, if any, is shown. A
         * non-null confirm lowers the badge by one, shows the status and notifies the handler so
         * the owner can refresh.
         */
        protected void handleResult(String result) {
            if(response != null && response.diagnostic != null) {
                AppUtils2.handleDiagnostic(response.diagnostic, getContext(), activity.analyticsHelper,false);

                if(response.diagnostic.confirm == null) {
                    if(response.updateStatus != null) {
                        AppUtils2.showLongToast(getContext(), response.updateStatus);
                    }
                }
                else {
                    activity.updateBadgeCount(true,-1);
                    AppUtils2.showLongToast(getContext(), response.updateStatus);
                    if (handler != null) {
                        Message message = new Message();
                        message.obj = "indonesia.flight.deleteOrder";
                        handler.sendMessage(message);
                    }
                }
            }
            else {
                AppUtils2.showToastResource(getContext(), R.string.err_connectionError);
            }

            // The dialog is dismissed on every path.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
