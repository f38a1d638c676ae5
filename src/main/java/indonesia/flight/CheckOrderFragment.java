/*
 * Lets a user look up a booking by order id and email, shows its payment status and flight or
 * hotel items inline, and lists stored past orders below the form. Each lookup runs in a
 * CheckOrderTask, which calls the order-check web service and parses the reply into the shared
 * checkOrderResponse field. onPostExecute then either renders the reply with showOrderDetail or
 * opens CheckOrderListDetailActivity, depending on pendingDetailShow. When setSearchParams has
 * supplied an order before onActivityCreated, the form and history are hidden and the lookup
 * starts at once, reusing the stored reply if it is already paid. loadOrders fills the history
 * from TicketDatabaseHelper and drops stale unpaid orders through isOrderStillValid.
 */
package indonesia.flight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.adapter.CheckOrderAdapter;
import indonesia.flight.adapter.OrderHistoryAdapter;
import indonesia.flight.data.Order;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonCheckOrder;
import indonesia.flight.gson.hotel.gSonOrderCartDetailHistory;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CustomAutoFitRecyclerView;
import indonesia.flight.util.CustomListView;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOrderFragment extends Fragment {

    /**
     * Cast from getActivity in onActivityCreated, so the hosting activity must be a BaseActivity2;
     * its analyticsHelper feeds the adapters and its getLanguage feeds the request.
     */
    private BaseActivity2 host;
    /**
     * Set only by setSearchParams; when true, checkOrder uses savedOrderId and savedEmail instead
     * of the input fields.
     */
    private boolean fromArguments = false;
    private String savedEmail = "";
    private String savedOrderId = "";
    /**
     * True when the running lookup should render its result inline through showOrderDetail; false
     * makes onPostExecute open CheckOrderListDetailActivity instead. It is cleared once it has
     * been used.
     */
    private Boolean pendingDetailShow = false;
    /**
     * The one lookup in flight. checkOrder cancels it before starting a new one, and onPause and
     * onDestroy cancel it too.
     */
    private CheckOrderTask checkTask;
    private EditText emailField;
    private EditText orderIdField;
    private Button checkButton;
    private NestedScrollView scrollView;
    private CheckOrderAdapter flightAdapter;
    private indonesia.flight.adapter2.OrderHistoryAdapter hotelAdapter;
    /**
     * Written by CheckOrderTask.doInBackground and read by onPostExecute. The field is shared by
     * all tasks, so it holds only the latest task's reply.
     */
    private gSonCheckOrder checkOrderResponse;
    private LinearLayout orderLayout;
    private LinearLayout orderHistoryLayout;
    private TextView historyOrderLabel;
    private TextView orderIdText;
    private TextView totalPriceText;
    private CustomListView orderListView;
    private ProgressBar progressBar;
    private CardView detailCard;
    /**
     * errorCard doubles as the loading card: it holds progressBar and errorText, and is shown both
     * while a lookup runs and when one fails.
     */
    private CardView errorCard;
    private TextView errorText;
    private TextView statusText;
    private TextView historyOrderButton;
    private SharedPreferences prefs;
    private CustomAutoFitRecyclerView orderRecyclerView;
    private CardView checkOrderBox;
    private OrderHistoryAdapter orderAdapter;
    private List<Order> orders = new ArrayList<Order>();
    private TicketDatabaseHelper orderStore;


    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops a lookup that is still running, so that no onPostExecute runs against the views of
        // a destroyed fragment.
        if (checkTask != null) {
            checkTask.cancelRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen also cancels the lookup. onPostExecute does not run for a cancelled
        // AsyncTask, so onCancelled restores the check box and button instead.
        if (checkTask != null) {
            checkTask.cancelRequest();
        }

    }

    /**
     * Must be called before onActivityCreated runs, because that is where fromArguments decides
     * whether to hide the form and start checkOrder.
     */
    public void setSearchParams(boolean fromArgs, String savedOrderId, String savedEmail) {
        this.fromArguments = fromArgs;
        this.savedEmail = savedEmail;
        this.savedOrderId = savedOrderId;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        host = (BaseActivity2) getActivity();
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrder();
                // Hides the keyboard after starting the lookup, using detailCard's window token.
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(detailCard.getWindowToken(), 0);
            }
        });

        prefs = getContext().getSharedPreferences(
                getString(R.string.pref_key), Context.MODE_PRIVATE);

        // Prefills the field from the saved contact email. onResume runs later and overwrites both
        // fields with the values that checkOrder last saved.
        emailField.setText(prefs.getString("conEmailAddress",""));
        emailField.setSelection(emailField.getText().toString().length());

        orderIdField.setText(prefs.getString("orderID", ""));
        orderIdField.setSelection(orderIdField.getText().toString().length());

        historyOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CheckOrderListActivity.class);
                startActivity(intent);
            }
        });

        // The order came from setSearchParams, so the form and history are hidden and the lookup
        // starts straight away.
        if (fromArguments) {
            orderLayout.setVisibility(View.GONE);
            orderHistoryLayout.setVisibility(View.GONE);
            checkOrderBox.setVisibility(View.GONE);
            checkOrder();
        } else {
            orderLayout.setVisibility(View.VISIBLE);
            orderHistoryLayout.setVisibility(View.VISIBLE);
            checkOrderBox.setVisibility(View.VISIBLE);
        }

        // The store and adapter are created after the fromArguments lookup has already started.
        // checkOrder opens its own TicketDatabaseHelper, so it does not depend on them.
        orderStore = new TicketDatabaseHelper(getContext());
        prefs = getContext().getSharedPreferences(
                getString(R.string.pref_key), Context.MODE_PRIVATE);

        // Deleting a row in the history list also deletes that order from the database.
        orderAdapter = new OrderHistoryAdapter(getActivity(), host.analyticsHelper, true, new OrderHistoryAdapter.OnOrderDeletedListener() {
            @Override
            public void onOrderDeleted(String orderId) {
                orderStore.deleteOrder(orderId);
            }

        });


        orderRecyclerView.setAdapter(orderAdapter);
        loadOrders();
    }

    private void loadOrders() {
        // Clearing the adapter first keeps rows from doubling, because both onActivityCreated and
        // onResume call loadOrders.
        orderAdapter.clear();

        DebugLog.logInfo("zz","masuk get data");
        orders = orderStore.getAllOrders();
        if (orders!=null && orders.size()>0) {
            for (Order i : orders) {
                // paidFound is an out-value of isOrderStillValid: it is reset before each call and
                // read right after it, so these lines must stay together.
                paidFound = false;
                i.clearDetail();
                i.detail_order = orderStore.getOrderDetails(i.order_id);
                // Orders that fail the check are removed from storage with AppUtils2.removeRecord
                // and are not shown.
                if (isOrderStillValid(i.email,i.order_id,i.output_json, i.add_time)) {
                    i.isPaid = paidFound;
                    orderAdapter.addOrder(i);
                }
                else {
                    AppUtils2.removeRecord(getActivity(), i.order_id);
                }

            }
            // Both counts use every stored order, not only those added to the adapter. The label
            // shows for one or more orders, and the full-history link for six or more (size > 5).
            if(orders.size() > 0) {
                historyOrderLabel.setVisibility(View.VISIBLE);
            }
            if (orders.size() > 5) {
                historyOrderButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            historyOrderButton.setVisibility(View.GONE);
            historyOrderLabel.setVisibility(View.GONE);
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * A side result of isOrderStillValid, set to true when the parsed reply says "paid".
     */
    boolean paidFound = false;
    // Unpaid orders older than 72 hours are treated as no longer valid
    private boolean isOrderStillValid(String email, String orderId, String output_json, Date order_date) {
        // The stored JSON reply is parsed first. A parse failure or a missing result leaves the
        // status as "", which counts as unpaid. Paid orders set paidFound and return true. An
        // unpaid order with both id and email is dropped once hoursBetween(add_time, now) exceeds
        // 72: a value of 80 returns false, while 72 returns true. Unpaid orders missing an id or
        // an email are kept.
        DebugLog.logInfo("zz", "masuk getDetail || output : " + output_json);

        gSonCheckOrder resp = null;
        try {
            Gson json = new Gson();
            resp = json.fromJson(output_json, gSonCheckOrder.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = "";
        try {
            s = resp.result.payment_status;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!s.equalsIgnoreCase("paid")) {
            if (!orderId.isEmpty() && !email.isEmpty()) {
                Date currentDate = Calendar.getInstance().getTime();
                int diff = AppUtils2.hoursBetween(order_date,currentDate);
                DebugLog.logInfo("zz", "Item Time Diff : " + diff);
                if (diff > 72) {
                    return false;
                }
            }
        }
        else {
            paidFound = true;
        }

        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("Check", "Check Order");
        // Refills the inputs from the keys that checkOrder saves and reloads the history. Any
        // exception here is only logged.
        try {
            if (emailField != null) {
                emailField.setText(prefs.getString("conEmailAddressCheck", ""));
                emailField.setSelection(emailField.getText().toString().length());
            }

            if (orderIdField != null) {
                orderIdField.setText(prefs.getString("orderID", ""));
                orderIdField.setSelection(orderIdField.getText().toString().length());
            }
            loadOrders();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a lookup. With fromArguments, it first reads the stored order with that id. A stored
     * reply already marked "paid" is shown directly with no request. Otherwise, or when no order
     * is stored, a network lookup runs with pendingDetailShow set, so its result appears inline.
     * Without fromArguments, it reads both fields and runs only when both are non-empty.
     */
    public void checkOrder() {
        String orderId = "";
        String email = "";
        if (fromArguments) {
            try{
                email = savedEmail;
                orderId = savedOrderId;
                TicketDatabaseHelper orderStore = new TicketDatabaseHelper(getContext());
                // Only the first stored order with this id is used.
                List<Order> orders = orderStore.getOrdersById(orderId);
                if(orders != null && orders.size() > 0){
                    Order i = orders.get(0);
                    gSonCheckOrder res = new Gson().fromJson(i.output_json, gSonCheckOrder.class);
                    if(res.result.payment_status.equals("paid")){
                        showOrderDetail(res);
                        return;
                    }else if (!email.isEmpty() && !orderId.isEmpty()) {
                        pendingDetailShow = true;
                        if (checkTask != null) {
                            checkTask.cancelRequest();
                        }
                        checkTask = new CheckOrderTask(orderId, email);
                        checkTask.execute();
                        return;
                    } else{
                        return;
                    }
                }else if (!email.isEmpty() && !orderId.isEmpty()) {
                    if (checkTask != null) {
                        checkTask.cancelRequest();
                    }
                    pendingDetailShow = true;
                    checkTask = new CheckOrderTask(orderId, email);
                    checkTask.execute();
                }
            }catch(Exception e){
                e.printStackTrace();
                if (!email.isEmpty() && !orderId.isEmpty()) {
                    pendingDetailShow = true;
                    if (checkTask != null) {
                        checkTask.cancelRequest();
                    }
                    checkTask = new CheckOrderTask(orderId, email);
                    checkTask.execute();
                }
            }
        } else {
            orderId = orderIdField.getText().toString();
            if (orderId != null) {
                // Strips '#', so an id typed as "#12345" is sent as "12345".
                orderId = orderId.replace("#", "");
            }
            email = emailField.getText().toString();

            if (orderId == null) {
                orderId = "";
            }
            if (email == null) {
                email = "";
            }
            if (!orderId.isEmpty() && !email.isEmpty()) {
                // Saved only for a non-empty pair; onResume puts these values back into the
                // fields. commit writes them synchronously.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("conEmailAddressCheck", email);
                ed.putString("orderID", orderId);
                ed.commit();

                if (checkTask != null) {
                    checkTask.cancelRequest();
                }
                checkTask = new CheckOrderTask(orderId, email);
                checkTask.execute();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_check_order, container, false);

        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        emailField = (EditText) v.findViewById(R.id.editTextEmail);
        orderIdField = (EditText) v.findViewById(R.id.editTextOrderId);
        checkButton = (Button) v.findViewById(R.id.buttonCheckOrder);
        scrollView = (NestedScrollView) v.findViewById(R.id.scrollView);
        orderLayout = (LinearLayout) v.findViewById(R.id.layout_Order);
        orderIdText = (TextView) v.findViewById(R.id.tvIdPesanan);
        totalPriceText = (TextView) v.findViewById(R.id.tvHargaTotal);
        orderListView = (CustomListView) v.findViewById(R.id.listView1);
        // The spinner is the view whose id is android.R.id.empty.
        progressBar = (ProgressBar) v.findViewById(android.R.id.empty);
        detailCard = (CardView) v.findViewById(R.id.cardViewDetail);
        errorCard = (CardView) v.findViewById(R.id.cardViewDetailError);
        errorText = (TextView) v.findViewById(R.id.textViewError);
        statusText = (TextView) v.findViewById(R.id.textViewStatus);
        historyOrderButton = (TextView) v.findViewById(R.id.textViewHistoryOrder);
        orderRecyclerView = (CustomAutoFitRecyclerView) v.findViewById(R.id.recyclerViewOrder);
        orderHistoryLayout = (LinearLayout) v.findViewById(R.id.linearLayoutOrderHistory);
        checkOrderBox = (CardView) v.findViewById(R.id.cardViewCheckOrderBox);
        historyOrderLabel = (TextView) v.findViewById(R.id.tvHistoryOrder);
    }
    private void showErrorRes(int msgRes) {
        showErrorMessage(getString(msgRes));
    }

    private void showErrorMessage(String msg) {
        // Reuses the loading card: it stays visible, the spinner is hidden and errorText carries
        // the message.
        errorCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorText.setText(msg);
    }

    /**
     * Hides the form and fills the detail card. result.order_id and total_customer_price are read
     * first, so resp.result must be non-null on entry.
     */
    private void showOrderDetail(gSonCheckOrder resp) {
        checkOrderBox.setVisibility(View.GONE);
        orderIdText.setText(resp.result.order_id);
        totalPriceText.setText(AppUtils2.formatPrice(Double.valueOf(resp.result.total_customer_price)));
        detailCard.setVisibility(View.VISIBLE);
        errorCard.setVisibility(View.GONE);

        if(resp.diagnostic != null){
            // Stores the reply's currency in the app-wide AppConstants.currencyCode, which the
            // next CheckOrderTask sends as its currency.
            AppConstants.currencyCode = resp.diagnostic.currency;
        }

        if(resp.result != null) {
            if(resp.diagnostic != null){
                AppConstants.currencyCode = resp.diagnostic.currency;
            }
            flightAdapter = new CheckOrderAdapter(getActivity(), R.layout.activity_check_order, null, resp, host.analyticsHelper, scrollView);
            hotelAdapter = new indonesia.flight.adapter2.OrderHistoryAdapter(getActivity(), R.layout.activity_check_order, null, resp, host.analyticsHelper, scrollView);

            // Items are split by order_type: "flight" must match exactly, "hotel" ignores case,
            // and any other type goes to neither adapter.
            for(gSonOrderCartDetailHistory hist : resp.result.order__cart_detail){
                if(hist.order_type.equals("flight")) {
                    flightAdapter.addOrder(hist);
                } else if(hist.order_type.equalsIgnoreCase("hotel")) {
                    hotelAdapter.addOrder(hist);
                }
            }


            // Only the adapter matching all_order_type is attached to the list. Any other value
            // leaves the list's current adapter in place.
            if(resp.result.all_order_type.equalsIgnoreCase("flight")){
                flightAdapter.getFilter().filter("");
                orderListView.setAdapter(flightAdapter);
            } else if(resp.result.all_order_type.equalsIgnoreCase("hotel")) {
               hotelAdapter.getFilter().filter("");
                 orderListView.setAdapter(hotelAdapter);
            }
            if (resp.result.payment_status.equalsIgnoreCase("paid")) {
                statusText.setTextColor(Color.parseColor("#218c29"));
            } else {
                statusText.setTextColor(Color.RED);
            }

            // Underscores become spaces and the text is upper-cased, so "not_paid" is shown as
            // "NOT PAID".
            statusText.setText(resp.result.payment_status.replace("_", " ").toUpperCase());

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        DebugLog.logInfo("zz","masuk onrequestpermissionresult");
        // When request code 1 is granted, this downloads the ticket for every flight item in
        // flightAdapter that has a print_uri.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    for (int i = 0; i < flightAdapter.getCount(); i++) {
                        if(flightAdapter.getOrder(i).print_uri != null) {
                            flightAdapter.downloadTicket(flightAdapter.getOrder(i));

                        }
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * onPreExecute shows the spinner. doInBackground sends the request and parses the reply into
     * checkOrderResponse. onPostExecute restores the form, then shows an error, the inline detail,
     * or the detail activity.
     */
    class CheckOrderTask extends AsyncTask<String, Void, String> {
        String orderId;
        String email;
        String responseBody;
        public CheckOrderTask(String orderId, String email) {
            super();
            this.orderId = orderId;
            this.email = email;

        }

        private void cancelRequest() {
            // cancel(true) may interrupt the request thread, and onCancelled then runs in place of
            // onPostExecute.
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            checkOrderBox.setVisibility(View.VISIBLE);
            errorCard.setVisibility(View.GONE);
            checkButton.setEnabled(true);
        }


        @Override
        protected String doInBackground(String... arg0) {
            String resp = null;
            try {

                WebFetcher fetcher = new WebFetcher("https://api.tiket.com/check_order", getContext());
                // Sends the order id and email with json output, the host's language, the current
                // AppConstants currency, flight_detail set to "1" and the API key.
                Map<String, String> post = new HashMap<>();
                post.put("output", "json");
                post.put("lang", host.getLanguage());
                post.put("currency", AppConstants.currencyCode);
                post.put("order_id", orderId);
                post.put("email", email);
                post.put("flight_detail","1");
                post.put("secretkey", AppConstants.apiKey);

                // Cleared first, so a network or parse failure leaves it null rather than holding
                // the previous lookup's reply; onPostExecute then shows the connection error.
                checkOrderResponse = null;
                String jsonString = fetcher.get("", post);
                checkOrderResponse = new Gson().fromJson(jsonString,gSonCheckOrder.class);
                this.responseBody = jsonString;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the form and any earlier detail, disables the button, and shows the spinner
            // inside the error card with its text emptied.
            checkOrderBox.setVisibility(View.GONE);
            checkButton.setEnabled(false);
            detailCard.setVisibility(View.GONE);
            errorCard.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorText.setText("");
        }

        /**
         * Order of checks: a non-null error_msgs is shown as it stands. A missing confirm, or a
         * status other than "200", gives the connection error. Only a confirmed "200" reply is
         * shown or opened, and then it is stored through AppUtils2.logInsertStatus. A null reply
         * throws into the catch, which shows the connection error only while the fragment is still
         * attached.
         */
        protected void onPostExecute(String page) {
            super.onPostExecute(page);
            checkOrderBox.setVisibility(View.VISIBLE);
            errorCard.setVisibility(View.GONE);
            checkButton.setEnabled(true);
            try {
                AppUtils2.handleDiagnostic(checkOrderResponse.diagnostic, getActivity(),
                        host.analyticsHelper, false);


                if (checkOrderResponse.diagnostic.error_msgs != null) {
                    showErrorMessage(checkOrderResponse.diagnostic.error_msgs);
                } else {
                    if (checkOrderResponse.diagnostic.confirm != null) {
                        if (!checkOrderResponse.diagnostic.status.equals("200")) {
                            showErrorRes(R.string.err_connectionError);
                        } else {
                            // Set by the fromArguments path of checkOrder: the detail is rendered
                            // in place. A lookup typed into the form opens
                            // CheckOrderListDetailActivity with the same id and email instead.
                            if(pendingDetailShow) {
                                pendingDetailShow = false;
                               showOrderDetail(checkOrderResponse);
                            }else {
                                Intent intent = new Intent(getActivity(), CheckOrderListDetailActivity.class);
                                intent.putExtra("order_id", orderId);
                                intent.putExtra("email", email);

                                startActivity(intent);
                            }
                            AppUtils2.logInsertStatus(getActivity(),orderId,responseBody);
                        }
                    } else {
                        showErrorRes(R.string.err_connectionError);
                    }
                }
            } catch (Exception e) {
                if (isAdded()) {
                    showErrorRes(R.string.err_connectionError);
                }
                e.printStackTrace();
            }
            // Scrolls down to the bottom of the order list, so the result area comes into view.
            scrollView.smoothScrollTo(0, orderListView.getBottom());
        }
    }
}
