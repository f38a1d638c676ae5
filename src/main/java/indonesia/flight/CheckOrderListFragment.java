/*
 * Shows every stored order and refreshes the status of recent unpaid ones. loadOrders reads all
 * orders from TicketDatabaseHelper and passes each one to isOrderValid. isOrderValid drops unpaid
 * orders older than 72 hours and starts an OrderDetailFetchTask for each younger unpaid order that
 * has an id and an email. Those tasks run in parallel and, on a confirmed "200" reply that has a
 * result, store the fresh reply through AppUtils2.logInsertStatus.
 */
package indonesia.flight;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import indonesia.flight.adapter.OrderHistoryAdapter;
import indonesia.flight.data.Order;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonCheckOrder;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CustomAutoFitRecyclerView;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOrderListFragment extends Fragment {

    private BaseActivity2 host;
    private gSonCheckOrder orderResponse;
    private SharedPreferences prefs;
    private CustomAutoFitRecyclerView orderRecyclerView;
    private OrderHistoryAdapter orderAdapter;
    private List<Order> orders = new ArrayList<Order>();
    private TicketDatabaseHelper orderStore;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        orderStore = new TicketDatabaseHelper(getContext());
        // Cast from getActivity, so the hosting activity must be a BaseActivity2; its
        // analyticsHelper tracks this screen and feeds the adapter.
        host = (BaseActivity2) getActivity();
        host.analyticsHelper.trackScreen("/CheckOrderList");

        prefs = getContext().getSharedPreferences(
                getString(R.string.pref_key), Context.MODE_PRIVATE);

        // Deleting a row removes that order from the database.
        orderAdapter = new OrderHistoryAdapter(getActivity(), host.analyticsHelper, false, new OrderHistoryAdapter.OnOrderDeletedListener() {
            @Override
            public void onOrderDeleted(String orderId) {
                orderStore.deleteOrder(orderId);
            }

        });


        orderRecyclerView.setAdapter(orderAdapter);
        loadOrders();
    }

    /**
     * Adds rows without clearing the adapter first; it is called only from onActivityCreated.
     */
    private void loadOrders() {
        DebugLog.logInfo("zz","masuk get data");
        orders = orderStore.getAllOrders();
        for (Order i : orders) {
            // paidFound is an out-value of isOrderValid: it is reset before each call and read
            // right after it.
            paidFound = false;
            i.clearDetail();
            i.detail_order = orderStore.getOrderDetails(i.order_id);
            if (isOrderValid(i.email,i.order_id,i.output_json, i.add_time)) {
                i.isPaid = paidFound;
                orderAdapter.addOrder(i);
            }
            else {
                AppUtils2.removeRecord(getActivity(), i.order_id);
            }
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * A side result of isOrderValid, set to true when the stored reply says "paid".
     */
    boolean paidFound = false;
    // Unpaid orders older than 72 hours are dropped; younger ones are re-checked in the background
    private boolean isOrderValid(String email, String orderId, String output_json, Date order_date) {
        // Follows the same rule as the check screen. The status comes from the stored JSON, and an
        // unparsable reply counts as unpaid. An unpaid order with an id and an email is dropped
        // when hoursBetween exceeds 72 (80 drops it, 72 keeps it). When it is kept, a background
        // fetch is also started to refresh its status.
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
                else {
                    OrderDetailFetchTask task = new OrderDetailFetchTask(orderId,email);
                    // From Honeycomb on, execute() runs tasks one at a time. The thread-pool
                    // executor lets the per-order fetches run at the same time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_check_order_list, container, false);

        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        orderRecyclerView = (CustomAutoFitRecyclerView) v.findViewById(R.id.recyclerViewOrder);
    }

    class OrderDetailFetchTask extends AsyncTask<String, Void, String> {
        String orderId;
        String email;
        String responseBody;
        /**
         * Each task keeps its own parsed reply, separate from the fragment's field.
         */
        gSonCheckOrder orderResponse;

        public OrderDetailFetchTask(String orderId, String email) {
            super();
            this.orderId = orderId;
            this.email = email;
        }


        @Override
        protected String doInBackground(String... arg0) {
            String resp = null;
            try {
                responseBody = "";
                WebFetcher fetcher = new WebFetcher("https://api.tiket.com/check_order", getContext());
                Map<String, String> post = new HashMap<>();
                post.put("output", "json");
                post.put("lang", host.getLanguage());
                // Uses host.getCurrency and omits flight_detail, unlike the lookup on the check
                // screen.
                post.put("currency", host.getCurrency());
                post.put("order_id", orderId);
                post.put("email", email);
                post.put("secretkey", AppConstants.apiKey);

                String jsonString = fetcher.get("", post);
                responseBody = jsonString;
                // Each task keeps its own parsed response, so onPostExecute reads this order's
                // response. responseBody is per task and is empty if the
                // request failed.
                orderResponse = new Gson().fromJson(jsonString,gSonCheckOrder.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String page) {
            super.onPostExecute(page);
            try {
                // The reply is stored only when error_msgs is null, confirm is present, status is
                // "200" and result is non-null. A failed request leaves orderResponse null, which
                // throws here and is only logged.
                AppUtils2.handleDiagnostic(orderResponse.diagnostic, getActivity(),
                        host.analyticsHelper, false);


                if (orderResponse.diagnostic.error_msgs == null) {
                    if (orderResponse.diagnostic.confirm != null) {
                        if (orderResponse.diagnostic.status.equals("200") && orderResponse.result != null) {
                            DebugLog.logInfo("zz",this.orderId);
                            DebugLog.logInfo("zz",this.responseBody);
                            AppUtils2.logInsertStatus(getActivity(),this.orderId,this.responseBody);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
