/*
 * Lists a user's hotel orders, each with delete controls, on an ArrayAdapter whose counting and
 * item lookup are redirected to its own lists. Orders go into allOrders through add or addOrder,
 * but rows come only from shownOrders, which OrderFilter fills with a copy or a filtered subset,
 * so nothing shows until getFilter().filter(...) has run. getView fills a cached OrderViewHolder
 * from the order at that position and wires both delete controls to confirmDelete, which starts a
 * DeleteOrderTask. On a confirmed delete, the task lowers the badge, shows a toast and messages
 * the handler.
 */
package indonesia.flight.adapter2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSonDeleteOrderUsed;
import indonesia.flight.gson.hotel.DatumOrderHotel;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HotelOrderAdapter extends ArrayAdapter implements Filterable {

    /**
     * Created lazily by getFilter and reused for every later filtering.
     */
    private Filter filter;
	/**
	 * Every added order; this is the list the filter searches.
	 */
	private List<DatumOrderHotel> allOrders = new ArrayList<DatumOrderHotel>();
	/**
	 * The rows currently displayed; publishResults replaces this list wholesale rather than
	 * appending to it.
	 */
	private List<DatumOrderHotel> shownOrders = new ArrayList<DatumOrderHotel>();
	private LayoutInflater inflater;
    /**
     * Session token read once in the constructor and appended to every delete URL.
     */
    private String token = "";
    private Context context;
    /**
     * May be null; when set, it receives a message after a confirmed delete.
     */
    private Handler handler;
    /**
     * Supplies the language, resources, analytics helper and order badge used by the rows and the
     * delete task.
     */
    TiketTabActivity activity;
    /**
     * Scratch fields that every getView call rewrites; they hold nothing between rows.
     */
    private String nightsLabel, roomsLabel, guestsLabel;

    /**
     * Routes ArrayAdapter.add into allOrders, so the order stays hidden until the filter
     * republishes shownOrders.
     */
    @Override
    public void add(Object object) {
        DatumOrderHotel order = (DatumOrderHotel) object;
        addOrder(order);
    }

    @Override
    public Object getItem(int position) {
        // The position indexes the shown, filtered rows, not allOrders.
        return getOrder(position);
    }

    public HotelOrderAdapter(Context context, int textViewResourceId ,Handler handler,TiketTabActivity activity) {
		super(context, textViewResourceId);
		inflater = LayoutInflater.from(context);
        this.context = context;
        this.handler = handler;
        this.activity = activity;
        token = AnalyticsApplication.getInstance().getSession().getToken();
	}

    @Override
    public void sort(Comparator comparator) {
        super.sort(comparator);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final OrderViewHolder holder;

        final DatumOrderHotel order = getOrder(position);

        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.list_order_hotel_row, null);
            holder = new OrderViewHolder();
            holder.hotelImage = (ImageView) view.findViewById(R.id.imageViewHotel);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.imageViewFlightDelete);
            holder.hotelNameText = (TextView) view.findViewById(R.id.textViewHotelName);
            holder.roomNameText = (TextView) view.findViewById(R.id.textViewRoomName);
            holder.checkInText = (TextView) view.findViewById(R.id.textViewCheckIn);
            holder.checkOutText = (TextView) view.findViewById(R.id.textViewCheckOut);
            holder.descriptionText = (TextView) view.findViewById(R.id.textViewDescription);
            holder.totalPriceText = (TextView) view.findViewById(R.id.textViewFlightTotalPrice);
            holder.expireText = (TextView) view.findViewById(R.id.textViewHotelExp);
            holder.deleteText = (TextView) view.findViewById(R.id.textViewHotelDelete);
            view.setTag(holder);

        } else {

            holder = (OrderViewHolder) view.getTag();
        }

        if (order != null) {

            if(order.detail != null) {

                // nights, rooms and adult must be integer strings. Only English adds a plural "s":
                // nights "2" with "en" gives the malam string plus "s", while "1" or any other
                // language keeps the plain string.
                nightsLabel = (Integer.parseInt(order.detail.nights) > 1 && activity.getLanguage().equalsIgnoreCase("en")) ? activity.getResources().getString(R.string.malam)+"s" : activity.getResources().getString(R.string.malam);
                roomsLabel = (Integer.parseInt(order.detail.rooms) > 1 && activity.getLanguage().equalsIgnoreCase("en")) ? activity.getResources().getString(R.string.hotel_fragment_home_room)+"s" : activity.getResources().getString(R.string.hotel_fragment_home_room);
                guestsLabel = (Integer.parseInt(order.detail.adult) > 1 && activity.getLanguage().equalsIgnoreCase("en")) ? activity.getResources().getString(R.string.hotel_fragment_home_guest)+"s" : activity.getResources().getString(R.string.hotel_fragment_home_guest);

                // Reads as rooms, guests, nights, for example "1 <room>, 2 <guest>s, 3 <night>s"
                // in English.
                holder.descriptionText.setText(order.detail.rooms+" "+roomsLabel+", "+order.detail.adult+" "+guestsLabel+", "+order.detail.nights+" "+nightsLabel);
                holder.totalPriceText.setText(AppUtils2.formatPrice(order.detail.price));
            }

            // Order dates must follow this day, short month name, year pattern and are parsed in
            // the default locale.
            DateFormat format = new SimpleDateFormat("dd MMM yyyy");

            // Turns the HTML entity &amp; back into & in the hotel name; other entities stay as
            // they are.
            holder.hotelNameText.setText(order.order_name.replace("&amp;", "&"));
            holder.roomNameText.setText(order.order_name_detail);

            // If parsing fails the raw strings are shown; an order without detail shows no dates.
            try {
                holder.checkOutText.setText(AppUtils2.formatShortDayDate(format.parse(order.detail.enddate)));
                holder.checkInText.setText(AppUtils2.formatShortDayDate(format.parse(order.detail.startdate)));
            } catch (Exception e) {
                holder.checkOutText.setText(order.detail != null ? order.detail.enddate : "");
                holder.checkInText.setText(order.detail != null ? order.detail.startdate : "");
            }

            if (order.order_photo != null)
                AppUtils2.loadImageSized(getContext(), order.order_photo, holder.hotelImage, 60);

            // A positive expire means the order is still active: the remaining time is shown and
            // the text delete control is hidden, while the delete icon still works. An expired
            // order shows the expired message in bold, with the text control visible.
            if(order.expire > 0) {
                // The remaining time is formatted in the activity's language and placed in
                // parentheses after the expiry label.
                holder.expireText.setText("(" + context.getResources().getString(R.string.Tiket_DETAIL_ORDER_KADALUARSA) + AppUtils2.formatDuration(order.expire, activity,activity.getLanguage()) + ")");
                holder.expireText.setTextColor(0xffff0000);
                holder.deleteText.setVisibility(View.GONE);
            } else {
                holder.expireText.setText("(" + getContext().getString(R.string.err_OrderExpired) + ")");
                holder.expireText.setTextColor(0xffff0000);
                holder.expireText.setTypeface(null, Typeface.BOLD);
                holder.deleteText.setVisibility(View.VISIBLE);
            }

            // Both listeners capture this row's order, and each bind replaces them, so a recycled
            // row never deletes the previous order.
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(order,view);
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(order, view);
                }

            });

        }
		return view;
    }

    /**
     * Active orders need confirmation before deletion and send the language. Expired ones are
     * deleted at once. Both go over https; only the expired path writes it into delete_uri.
     */
    private void confirmDelete(final DatumOrderHotel order,View view) {

        if (order.expire > 0) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM)
                    .setMessage(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE)
                    .setPositiveButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // The URL is rebuilt on each click from the unchanged delete_uri, so
                            // the stored value keeps its original scheme.
                            new DeleteOrderTask().execute(new String[]{order.delete_uri.replace("http://", "https://") + "&token=" + token + "&output=json" + "&lang=" + activity.getLanguage()});
                        }
                    }).setNegativeButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null).show();

        } else {

            DeleteOrderTask task = new DeleteOrderTask();
            // Changes the order object itself, so a repeated attempt reuses the https form.
            if (!order.delete_uri.contains("https://"))
                order.delete_uri = order.delete_uri.replace("http://","https://");
            task.execute(new String[]{order.delete_uri + "&token=" + token + "&output=json"});

        }

    }

	@Override
	public void clear() {
		// All three lists are emptied, so getCount drops to zero at once.
		allOrders.clear();
		shownOrders.clear();
		super.clear();
	}

    public void addOrder(DatumOrderHotel order) {
        // Only the master list changes; getCount reports the old shownOrders size until filtering
        // runs again.
        allOrders.add(order);
	}

	@Override
	public int getCount() {
		return shownOrders.size();
	}

	public DatumOrderHotel getOrder(int index) {
		return shownOrders.get(index);
	}

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new OrderFilter();
        return filter;
    }

    private class OrderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            FilterResults result = new FilterResults();
            // A non-empty keyword keeps orders whose order_detail_id contains it, ignoring case:
            // "ab" matches "XAB12" but not "A-B". Each order_detail_id must be non-null.
            if (keyword != null && keyword.length() != 0) {
                List<DatumOrderHotel> filteredItems = new ArrayList<DatumOrderHotel>();

                for (int i = 0; i < allOrders.size(); i++) {
                    if (allOrders.get(i).order_detail_id.toLowerCase().contains(keyword.toString().toLowerCase()))
                        filteredItems.add(allOrders.get(i));
                }
                result.values = filteredItems;
                result.count = filteredItems.size();
            } else {
                // A null or empty keyword shows every order; the copy keeps later addOrder calls
                // out of shownOrders until the next filtering.
                List<DatumOrderHotel> orderList = new ArrayList<DatumOrderHotel>(allOrders);
                result.values = orderList;
                result.count = orderList.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults result) {
            // Filter calls this on the UI thread after performFiltering, so shownOrders is swapped
            // only there, just before the list is notified.
            shownOrders = (List<DatumOrderHotel>) result.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Sends one delete request off the UI thread; a non-cancellable progress dialog covers the
     * call from onPreExecute to handleDeleteResponse.
     */
    class DeleteOrderTask extends AsyncTask {

        ProgressDialog progressDialog;
        /**
         * The parsed response, written by requestDelete on the worker thread and read in
         * handleDeleteResponse; it stays null when the request or parsing fails.
         */
        gSonDeleteOrderUsed result;

        @Override
        protected Object doInBackground(Object[] params) {
            // params holds the single delete URL built by confirmDelete.
            return requestDelete((String[]) params);
        }

        @Override
        protected void onPostExecute(Object responseString) {
            // The argument is always null because requestDelete returns null; the outcome travels
            // in the result field instead.
            handleDeleteResponse((String) responseString);
        }

        protected String requestDelete(String... params) {
            try {

                WebFetcher wf = new WebFetcher(params[0],
                        HotelOrderAdapter.this.getContext());

                // A plain GET with an empty path and no extra parameters; the whole request is the
                // URL given to WebFetcher.
                String response = wf.get("", new HashMap<String, String>());
                result = new Gson().fromJson(response, gSonDeleteOrderUsed.class);

            } catch (Exception e) {
                // Any failure is only logged, which leaves result null so the connection-error
                // toast is shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(HotelOrderAdapter.this.getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected void handleDeleteResponse(String responseString) {

            // A missing response or a missing diagnostic counts as a connection error.
            if (result != null && result.diagnostic != null) {

                // Both branches below first pass the diagnostic to the shared handler.
                AppUtils2.handleDiagnostic(result.diagnostic,
                        HotelOrderAdapter.this.getContext(),
                        activity.analyticsHelper,true);

                // A null confirm means the deletion was not confirmed: only the status text, if
                // present, is shown and nothing else changes.
                if (result.diagnostic.confirm == null) {

                    if (result.updateStatus != null)
                        AppUtils2.showLongToast(HotelOrderAdapter.this.getContext(),
                                result.updateStatus);

                } else {

                    // On confirmation the order badge drops by one, the status is toasted, and the
                    // handler gets a message whose obj is the delete tag string.
                    activity.updateBadgeCount(false,-1);
                    AppUtils2.showLongToast(HotelOrderAdapter.this.getContext(),
                            result.updateStatus);

                    if (handler != null) {

                        Message m = new Message();
                        m.obj = "indonesia.flight.deleteOrder";
                        handler.sendMessage(m);
                    }
                }

            } else {
                AppUtils2.showToastResource(HotelOrderAdapter.this
                        .getContext(), R.string.err_connectionError);
            }

            // Dismissed on every path, including failure, so the non-cancellable dialog never stays
            // up.
            progressDialog.dismiss();
            super.onPostExecute(responseString);
        }
    }
}
