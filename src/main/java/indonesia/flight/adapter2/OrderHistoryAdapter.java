/*
 * Lists a user's hotel orders with booking code, dates, room and guest counts, and passengers,
 * plus buttons to resend or download each ticket. Orders added through add or addOrder go into
 * allOrders, but only the filter copies matching orders into visibleOrders. getCount, getItem and
 * getView read visibleOrders alone. Resending runs ResendTicketTask, which calls the order's send
 * URI with the stored token on a worker thread while the shared progress dialog is shown, and
 * cancelling that dialog cancels the task. Downloading hands the print URI to DownloadManager
 * after a storage permission check.
 */
package indonesia.flight.adapter2;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.gson.gSonCheckOrder;
import indonesia.flight.gson.gSonManageOrderPaid;
import indonesia.flight.gson.hotel.gSOnOrderPassengerHistory;
import indonesia.flight.gson.hotel.gSonOrderCartDetailHistory;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.Analytics;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.PassengerDetailView;
import indonesia.flight.util.ViewFlightDuration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderHistoryAdapter extends ArrayAdapter implements Filterable {

    /**
     * Read once from preferences in the constructor and sent with both resend and download
     * requests.
     */
    private String token = "";
    private String dbfield_token = "";
    private Activity activity;
    private LayoutInflater inflater;
    private Filter filter;
    /**
     * Its result supplies the order type that enables the hotel fields and the order id used in
     * download names.
     */
    private gSonCheckOrder checkOrder;
    /**
     * Overwritten by every getView call, so it only holds the row currently being bound.
     */
    private gSonOrderCartDetailHistory selectedOrder;
    public Analytics callback;
    private Handler handler;

    private SharedPreferences prefs;
    /**
     * The latest resend task, kept so that cancelling the progress dialog can stop it.
     */
    private ResendTicketTask resendTask;

    private View parentView;
    private ProgressDialog progressDialog;
    private String[] bankTransferTypes = new String[]{"mandiritransfer", "bcatransfer", "bnitransfer", "britransfer"};

    /**
     * Every added order; access is synchronized on the list itself because the filter reads it on
     * a worker thread.
     */
    private List<gSonOrderCartDetailHistory> allOrders;

    /**
     * The current filter result that the list shows; it is replaced wholesale in publishResults.
     */
    private List<gSonOrderCartDetailHistory> visibleOrders;

    @Override
    public void add(Object object) {
        // Routes ArrayAdapter's add into allOrders, so anything other than an order fails the
        // cast.
        addOrder((gSonOrderCartDetailHistory) object);
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    public OrderHistoryAdapter(Activity activity, int textViewResourceId, Handler handler, gSonCheckOrder checkOrder, Analytics reviewCallback, View parentView) {
        super(activity, textViewResourceId);

        this.allOrders = new ArrayList<>();
        this.visibleOrders = new ArrayList<>();
        this.inflater = LayoutInflater.from(activity);
        this.handler = handler;
        this.activity = activity;
        this.checkOrder = checkOrder;
        this.callback = reviewCallback;
        this.prefs = activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE);
        token = prefs.getString("Token", "");
        this.parentView = parentView;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog with back stops a running resend.
                if (resendTask != null)
                    resendTask.cancelTask();
            }
        });

    }

    @Override
    public void sort(Comparator comparator) {
        super.sort(comparator);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CheckOrderViewHolder holder;
        selectedOrder = getOrder(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_check_order_hotel, null);
            holder = new CheckOrderViewHolder();
            holder.checkinText = ((TextView) convertView.findViewById(R.id.textViewHotelCheckin));
            holder.checkoutText = ((TextView) convertView.findViewById(R.id.textViewCheckOut));
            holder.flightDurationView = ((ViewFlightDuration) convertView.findViewById(R.id.viewFlightDuration));
            holder.roomTypeText = (TextView) convertView.findViewById(R.id.textViewRoomType);
            holder.bookCodeText = (TextView) convertView.findViewById(R.id.textViewBookCode);
            holder.hotelNameText = (TextView) convertView.findViewById(R.id.textViewHotelName);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.textViewFlightTotalPrice);
            holder.resendButton = (Button) convertView.findViewById(R.id.buttonResendTicket);
            holder.downloadButton = (Button) convertView.findViewById(R.id.buttonDownloadTicket);
            holder.statusText = (TextView) convertView.findViewById(R.id.textViewBookStatus);
            holder.passengerLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutPassenger);
            convertView.setTag(holder);
        } else {
            holder = (CheckOrderViewHolder) convertView.getTag();
        }

        try {
            // A null or empty booking code is shown as "-".
            if(selectedOrder.order_detail_id == null){
                holder.bookCodeText.setText("-");
            }else if(selectedOrder.order_detail_id.equals("")){
                holder.bookCodeText.setText("-");
            }
            else{
                holder.bookCodeText.setText(selectedOrder.order_detail_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.hotelNameText.setText(selectedOrder.order_name_detail);
        // Order names may carry the HTML entity &amp;, which is turned back into "&" for display.
        holder.roomTypeText.setText(selectedOrder.order_name.replace("&amp;", "&"));
        // Dates and room and guest counts are filled only when the checked order's type is
        // "hotel".
        if(checkOrder.result.all_order_type.equals("hotel")){
            try{

                // The dates are read from detail.checkin and detail.checkout.
                String checkin = selectedOrder.detail.checkin;
                String checkout = selectedOrder.detail.checkout;
                checkin = AppUtils2.reformatDateFull(checkin);
                holder.checkinText.setText(checkin);
                checkout = AppUtils2.reformatDateFull(checkout);
                holder.checkoutText.setText(checkout);

                String p;
                // An "s" is appended only for counts above one in English, e.g. rooms "2" with
                // room_adult "1" pluralises the room label but not the guest label. The activity
                // must be a BaseActivity2 for getLanguage. A non-numeric count throws
                // NumberFormatException, which is caught below and leaves the status text as it
                // was.
                if(Integer.parseInt(selectedOrder.detail.room_adult) > 1 && ((BaseActivity2) activity).getLanguage().equalsIgnoreCase("en")){

                    p = activity.getResources().getString(R.string.hotel_fragment_home_guest) + "s";
                } else {

                    p = activity.getResources().getString(R.string.hotel_fragment_home_guest);
                }

                String r;
                if(Integer.parseInt(selectedOrder.detail.rooms) > 1 && ((BaseActivity2) activity).getLanguage().equalsIgnoreCase("en")){

                    r = activity.getResources().getString(R.string.hotel_fragment_home_room) + "s";

                } else {
                    r = activity.getResources().getString(R.string.hotel_fragment_home_room);
                }
                holder.statusText.setText(selectedOrder.detail.rooms + " " + r + ", " + selectedOrder.detail.room_adult + " " + p);
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        if (selectedOrder.send_uri != null) {
            holder.resendButton.setVisibility(View.VISIBLE);
            // The order is captured when the row is bound and used by this row's click listener.
            final gSonOrderCartDetailHistory order = getOrder(position);

            holder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new task is made for each click, since an AsyncTask instance can run only
                    // once.
                    resendTask = new ResendTicketTask();
                    // The String[] becomes the task's whole argument array, which doInBackground
                    // casts back to String[].
                    resendTask.execute(new String[]{order.send_uri});
                }
            });
        } else {
            holder.resendButton.setVisibility(View.GONE);
        }

        if(selectedOrder.print_uri != null){
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order is looked up again at click time, from visibleOrders by position.
                    downloadTicket(getOrder(position));
                }
            });
        }else{
            holder.downloadButton.setVisibility(View.GONE);
        }

        showPassengers(holder.passengerLayout,selectedOrder);

        return convertView;
    }

    public void showPassengers(LinearLayout container, gSonOrderCartDetailHistory book) {
        if (book != null) {
            // Clears passenger views left in a recycled row before adding this order's passengers.
            container.removeAllViews();
            int counter = 1;
            for(gSOnOrderPassengerHistory p  : book.passanger) {


                String passengerInformation = "";
                try {
                    // The name goes in bold HTML. The steps below append the birth date in
                    // parentheses, a checked baggage line unless the value is "0", and an ID
                    // number line. Each step is guarded on its own, so one failure keeps the rest.
                    passengerInformation = "<b>"+ p.account_salutation_name+ " " + p.account_first_name + " " + p.account_last_name;
                    passengerInformation+="</b>";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (p.passenger_birth_date !=null && !p.passenger_birth_date.isEmpty())
                        passengerInformation += " ("+p.passenger_birth_date+")";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(p.passanger_baggage != null && !p.passanger_baggage.isEmpty() && !p.passanger_baggage.equals("0")) {
                        passengerInformation += "<br/>" + activity.getString(R.string.Tiket_DETAIL_ORDER_CHECKED_BAG,p.passanger_baggage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(p.passenger_id_number !=null && !p.passenger_id_number.isEmpty())
                        passengerInformation+= "<br/>" + p.passenger_id_number;
                } catch (Exception e) {
                    e.printStackTrace();
                }


                PassengerDetailView passengerDetail = new PassengerDetailView(activity);

                // Passengers are numbered from 1 in list order.
                passengerDetail.bindPassenger(counter, passengerInformation);
                container.addView(passengerDetail);
                counter++;


            }
        }
    }


    public void downloadTicket(gSonOrderCartDetailHistory order){

        if(checkStoragePermission()){
            String ticketURL = order.print_uri;
            // Parameters are appended with "&", so print_uri is expected to already contain a
            // query string.
            ticketURL = ticketURL + "&output=json&token="+ token;
            DebugLog.logInfo("zz", order.print_uri);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ticketURL));
            // The title, description and file name share one text built from the order name, the
            // detail name and the checked order's id.
            request.setDescription(order.order_name + " ( " + order.order_name_detail + ")  #" + checkOrder.result.order_id);
            request.setTitle(order.order_name + " ( " + order.order_name_detail + ")  #" + checkOrder.result.order_id);
            if (Build.VERSION.SDK_INT >= 11) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file is saved to the public Downloads folder with a .pdf name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, order.order_name + " ( " + order.order_name_detail + ")  #" + checkOrder.result.order_id + ".pdf");

            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once; the system download service fetches the file in the
            // background.
            manager.enqueue(request);
        }
    }

    public boolean checkStoragePermission() {
        // Marshmallow+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                DebugLog.logDebug("zz",
                        "Permission is granted");
                return true;
            } else {
                // Returns false after asking, so the download does not start on this tap.
                return requestStoragePermission();
            }
        } else {
            // Below Android 6.0 storage permission is granted at install, so no runtime check is
            // made.
            DebugLog.logDebug("zz","Permission is granted");
            return true;
        }
    }

    private boolean requestStoragePermission() {
        DebugLog.logDebug("zz","Permission is revoked");
        //Ask for the permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When a rationale is due, a dialog explains first and its button makes the request.
            AppUtils2.showDialogWithListener(activity,activity.getString(R.string.Tiket_CHECKOUT_REQUEST_PERMISSION),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 1; the answer goes to the activity's
                    // onRequestPermissionsResult, not back here.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            , 1);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , 1);
        }
        // Always false, since the grant arrives asynchronously; the user has to tap download
        // again.
        return false;
    }
    @Override
    public void clear() {
        // Locked because performFiltering may be reading allOrders on the filter thread.
        synchronized (allOrders) {
            allOrders.clear();
        }
        visibleOrders.clear();
        notifyDataSetChanged();
        super.clear();
    }

    public void addOrder(gSonOrderCartDetailHistory order) {
        synchronized (allOrders) {
            // The new order stays out of visibleOrders until the filter runs again.
            allOrders.add(order);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleOrders.size();
    }

    public gSonOrderCartDetailHistory getOrder(int position) {
        return visibleOrders.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused after that.
        if (filter == null)
            filter = new OrderFilter();
        return filter;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class OrderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            synchronized (allOrders) {
            // Matches the constraint as a case-insensitive substring of order_detail_id, e.g.
            // "ab1" matches "XAB12", and orders without a code never match. A null or empty
            // constraint copies every order.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<gSonOrderCartDetailHistory> tempList = new ArrayList<>();
                for (int i = 0; i < allOrders.size(); i++) {
                    if (allOrders.get(i).order_detail_id != null
                            && allOrders.get(i).order_detail_id.toLowerCase().contains(constraint.toString().toLowerCase()))
                        tempList.add(allOrders.get(i));
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                // A copy, so later additions to allOrders don't show until the next filter run.
                ArrayList<gSonOrderCartDetailHistory> tempList = new ArrayList<>(allOrders);
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread; the list swapped in is the filter's own copy.
            visibleOrders = (List<gSonOrderCartDetailHistory>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the send URI as its first argument and stores the parsed reply in response, which
     * showResult reads on the UI thread.
     */
    class ResendTicketTask extends AsyncTask {

        gSonManageOrderPaid response;
        String url;

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendResendRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is always null; showResult relies on the response field instead.
            showResult((String) o);
        }

        protected String sendResendRequest(String... url) {
            try {
                this.url = url[0];
                WebFetcher webFetcher = new WebFetcher(this.url,activity);
                // The token and JSON output are sent as parameters to the send URI.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",token);
                params.put("output","json");

                Gson mGson = new Gson();
                // The URL was given to WebFetcher's constructor, so the path passed here is empty.
                String json = webFetcher.get("", params);
                DebugLog.logInfo("zz", json);
                // Any network or parse failure is caught and leaves response null, which shows the
                // connection error.
                response = mGson.fromJson(json, gSonManageOrderPaid.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void cancelTask() {
            // Interrupts the worker; a cancelled task skips onPostExecute, so showResult doesn't
            // run.
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts.
            progressDialog.show();
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            // Dismisses the dialog; the same dialog can be shown again for the next resend.
            progressDialog.dismiss();
            // No reply gives a connection error. Server error messages are shown as a long toast.
            // A confirm of "success" shows the success message, and anything else shows a
            // connection error.
            if (response == null) {
                AppUtils2.showToastResource(activity, R.string.err_connectionError);
            } else if (response.diagnostic.error_msgs != null) {

                AppUtils2.showLongToast(activity, response.diagnostic.error_msgs);

            } else {

                if (response.diagnostic.confirm != null) {
                    if (response.diagnostic.confirm.equals("success")) {

                        AppUtils2.showToastResource(activity, R.string.suc_resend_Success_hotel);
                    } else {
                        AppUtils2.showToastResource(activity, R.string.err_connectionError);
                    }

                } else {
                    AppUtils2.showToastResource(activity, R.string.err_connectionError);
                }
            }
        }
    }

}
