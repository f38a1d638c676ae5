/*
 * Shows the signed-in user's flight cart. A background task fetches the order for the saved token
 * and parses the JSON into orderDetail. A UI-thread callback then fills the list adapter, header,
 * promo rows, totals and checkout button, or switches to an empty or error state. Reloads come
 * from pull-to-refresh, taps on the error area, resumes after a first load and confirmed promo
 * deletions; most go through refresh and loadOrder, which cancel the previous load so only one
 * result is applied. orderDetail is shared by the load, delete and checkout paths, so checkout and
 * row deletion act on the last loaded order.
 */
package indonesia.flight;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.adapter.CartOrderAdapter;
import indonesia.flight.gson.gSOnOrderDetailUsed;
import indonesia.flight.gson.gSonCheckOutPageRequestUsed;
import indonesia.flight.gson.gSonData;
import indonesia.flight.gson.gSonDeleteOrderUsed;
import indonesia.flight.gson.gSonMyOrderPromo;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Must be hosted by TiketTabActivity, since onActivityCreated casts getActivity() to it and uses
 * its analytics, language, currency, tab switching and badge count.
 */
public class FlightFragment extends Fragment {

    private TextView infoText, totalPriceText, discountText, searchButton;
    private Button checkoutButton;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Latest order load, kept so that a new load can cancel the previous one before starting.
     */
    private LoadOrderTask loadOrderTask;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Written by LoadOrderTask on its worker thread, then read on the UI thread by the result
     * step, the checkout button, CheckoutTask and deleteOrderHandler; null after a failed fetch.
     */
    private gSOnOrderDetailUsed orderDetail;
    private CheckoutTask checkoutTask;
    private RelativeLayout totalPriceLayout;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private ImageView errorButton, errorImage;
    private CartOrderAdapter orderAdapter;
    private TiketTabActivity tabActivity;
    private boolean checkingOut = false;
    /**
     * Session token from shared preferences; when it is empty, loadOrder shows the empty-cart
     * message without any network call.
     */
    private String token = "";
    /**
     * Set by loadOrder; once true, every onResume reloads the cart.
     */
    private boolean refreshPending = false;
    private LinearLayout promoLayout;
    private TextView orderIdText, voucherText;
    private CardView cardBottom;
    private View headerView, errorLayout;
    /**
     * Number of orders this fragment last reported to the tab badge; resetViews subtracts it from
     * totalBadgeCount before the next load.
     */
    private Integer orderCount = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo("zz", "ondestroy called");
        if (loadOrderTask != null)
            loadOrderTask.cancelTask();
        if (checkoutTask != null)
            checkoutTask.cancelTask();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("zz", "oncreatecalled");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so every view found in bindViews is already non-null below.
        super.onActivityCreated(savedInstanceState);
        tabActivity = (TiketTabActivity) getActivity();
        tabActivity.analyticsHelper.trackScreen("/CartFragment");
        prefs = getActivity().getSharedPreferences(
                getString(R.string.pref_key),
                Context.MODE_PRIVATE);
        token = prefs.getString("Token", "");
        // One dialog shared with CheckoutTask; back presses and outside touches cannot cancel it,
        // so it stays up until CheckoutTask's result step hides it or the view is destroyed.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary),
                ContextCompat.getColor(getContext(), R.color.primary_gray_light),
                ContextCompat.getColor(getContext(), R.color.primary_dark),
                ContextCompat.getColor(getContext(), R.color.primary_gray_dark));
        // The checkout card stays hidden until a load returns a checkout URL.
        cardBottom.setVisibility(View.GONE);
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header holds the order id, the voucher email line and the promo rows. It is added
        // before setAdapter because older ListView versions reject header views added after an
        // adapter is set.
        headerView = inflater.inflate(R.layout.listview_order_detail_header,
                null);
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        promoLayout = (LinearLayout) headerView
                .findViewById(R.id.linearLayoutPromo);
        orderIdText = (TextView) headerView.findViewById(R.id.textView_orderId);
        voucherText = (TextView) headerView
                .findViewById(R.id.textView_sendVoucher);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabActivity.selectTab(0);
            }
        });
        // The adapter receives deleteOrderHandler so that a row deletion can be reported back here
        // as a message.
        orderAdapter = new CartOrderAdapter(getActivity(),
                R.layout.list_order_flight_row, deleteOrderHandler, tabActivity);
        listView.setAdapter(orderAdapter);

        // Pull-to-refresh is only enabled while the list is scrolled to the top
        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                View firstVisibleView = listView.getChildAt(0);

                if (firstVisibleView != null) {

                    int offset = -firstVisibleView.getTop();
                    int firstPosition = listView.getFirstVisiblePosition();
                    int itemHeight = firstVisibleView.getHeight();
                    // Approximate scroll distance from the top: the rows above the first visible
                    // one times its height, plus how far it is scrolled off. Position 0 with top 0
                    // gives 0 and enables refresh. Position 2 with height 100 and top -30 gives
                    // 230 and disables it, so a downward swipe scrolls the list instead.
                    if ((itemHeight * firstPosition + offset) > 0) {
                        swipeRefresh.setEnabled(false);
                        listView.setEnabled(true);

                    } else {
                        swipeRefresh.setEnabled(true);
                    }
                }
            }
        });

        // Shows the empty-cart state first; refresh then swaps in the loading state through
        // LoadOrderTask, or shows the empty state again when there is no token.
        showMessageRes(R.string.Tiket_DETAIL_ORDER_KOSONG, true);
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops the dialog from outliving the window it is attached to when the
        // view is torn down.
        super.onDestroyView();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Rebuilds the promo rows from orderDetail.myorder.promo, so it needs a successful load first;
     * it is only called when the order has a checkout URL.
     */
    private void addPromoViews() {
        // Clearing first keeps rows from an earlier load from stacking up when this runs again.
        promoLayout.removeAllViews();
        if (orderDetail.myorder.promo == null)
            return;
        for (final gSonMyOrderPromo x : orderDetail.myorder.promo) {
            View promoRow = getActivity().getLayoutInflater().inflate(
                    R.layout.listview_order_promocode, null, false);
            TextView textView = (TextView) promoRow
                    .findViewById(R.id.textViewPromo);
            // Rows read as name followed by the formatted value in brackets; without a name, the
            // generic discount label takes the name's place.
            if (x.name != null) {
                textView.setText(x.name + " ("
                        + AppUtils2.formatPrice(x.value) + ")");
            } else {
                textView.setText(getString(R.string.Tiket_DETAIL_DISCOUNT)
                        + " (" + AppUtils2.formatPrice(x.value) + ")");
            }
            ImageView imageview = (ImageView) promoRow
                    .findViewById(R.id.imageViewFlightPromoCode);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Token, output and language are appended with '&' straight onto the promo's
                    // delete_uri; DeleteOrderTask sends that single string as the whole request
                    // URL.
                    new DeleteOrderTask().execute(new String[]{x.delete_uri
                            + "&token=" + token + "&output=json&lang=" + tabActivity.getLanguage()});
                }
            });
            promoLayout.addView(promoRow);
        }
        promoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_order_detail, container,
                false);
        bindViews(v);

        return v;
    }

    /**
     * Only looks up views; listeners, the list header and the adapter are attached later in
     * onActivityCreated.
     */
    private void bindViews(View v) {
        infoText = (TextView) v.findViewById(R.id.textViewInformation);
        checkoutButton = (Button) v.findViewById(R.id.buttonCheckout);
        listView = (ListView) v.findViewById(R.id.listViewDetail);
        progressBar = (ProgressBar) v.findViewById(android.R.id.empty);
        discountText = (TextView) v.findViewById(R.id.textViewDiscount);
        errorButton = (ImageView) v.findViewById(R.id.buttonError);
        errorLayout = v.findViewById(R.id.linearLayoutError);
        swipeRefresh = (SwipeRefreshLayout) v
                .findViewById(R.id.swipe_container);
        errorImage = (ImageView) v.findViewById(R.id.imageViewError);
        totalPriceLayout = (RelativeLayout) v
                .findViewById(R.id.layoutTotalPrice);
        totalPriceText = (TextView) v.findViewById(R.id.textViewTotalPrice);
        searchButton = (TextView) v.findViewById(R.id.btnCari);
        cardBottom = (CardView) v.findViewById(R.id.cvBotton);
    }

    /**
     * getString throws when the fragment is not attached to an activity, so the catch keeps late
     * task callbacks from crashing; in that case the screen is left unchanged.
     */
    private void showMessageRes(int resId, boolean button) {
        try {
            showErrorState(getString(resId), button);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * button true means an empty cart: it shows the illustration and the search link that jumps to
     * tab 0. false means a failure: it shows the retry icon instead. In both cases a tap anywhere
     * on the error layout reloads. Pull-to-refresh is also re-enabled, because the list whose
     * scroll position normally controls it is hidden.
     */
    private void showErrorState(String message, boolean button) {
        if (button) {
            errorImage.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            errorButton.setVisibility(View.GONE);
        } else {
            errorButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        }
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        infoText.setText(message);
        infoText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshPending) {
            refresh();
        }
    }

    /**
     * Puts the screen into the loading state before a fetch: it empties the adapter, hides the
     * header, totals, discount, promos and checkout, and shows the progress bar.
     */
    private void resetViews() {
        if (orderAdapter != null) {
            orderAdapter.clear();
            orderAdapter.notifyDataSetChanged();
        }

        // Removes this fragment's previous share of the badge total before a new count is
        // reported. For example, a total of 5 with orderCount 3 becomes 2, and a load that returns
        // 4 rows then passes 4 to updateBadgeCount.
        tabActivity.totalBadgeCount = tabActivity.totalBadgeCount - orderCount;
        orderCount = 0;
        headerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        errorButton.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        totalPriceLayout.setVisibility(View.GONE);
        discountText.setText("");
        discountText.setVisibility(View.GONE);
        checkoutButton.setEnabled(false);
        cardBottom.setVisibility(View.GONE);
        if (promoLayout != null) {
            promoLayout.removeAllViews();
            promoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for pull-to-refresh, error-area taps, resumes and confirmed promo deletions. The
     * isAdded check skips loading when there is no activity, since loadOrder needs getActivity()
     * for the preferences.
     */
    public void refresh() {
        try {
            if (this.isAdded()) {
                swipeRefresh.setRefreshing(true);
                loadOrder();
            } else {
                DebugLog.logInfo("zz",
                        "fragment DetailOrder not added & " + this.isDetached());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one promo from the order by requesting its delete URL, then reloads the cart once
     * the server confirms; it uses its own progress dialog rather than the fragment's.
     */
    class DeleteOrderTask extends AsyncTask {
        gSonDeleteOrderUsed deleteResponse;
        ProgressDialog progressDialog;

        /**
         * With the raw AsyncTask type, arguments arrive as Object[]; the cast holds because every
         * execute call in this class passes a String[].
         */
        protected Object doInBackground(Object[] inst) {
            return requestDelete((String[]) inst);
        }

        protected void onPostExecute(Object result) {
            handleDeleteResult((String) result);
        }

        /**
         * All parameters are already in urls[0], so the request uses an empty path and an empty
         * map. The parsed reply is kept in deleteResponse, and the return value is always null.
         */
        protected String requestDelete(String... urls) {
            try {
                WebFetcher fetcher = new WebFetcher(urls[0], getActivity());
                HashMap<String, String> get = new HashMap<>();
                String toURL = "";
                String myData = fetcher.get(toURL, get);
                Gson gson = new Gson();
                deleteResponse = gson.fromJson(myData, gSonDeleteOrderUsed.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Non-cancellable, so it blocks input until handleDeleteResult dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected void handleDeleteResult(String result) {
            // A missing reply or a reply without a diagnostic block is shown as a connection
            // error.
            if (deleteResponse == null || deleteResponse.diagnostic == null) {
                AppUtils2.showToastResource(getActivity(),
                        R.string.err_connectionError);
            } else {
                AppUtils2.handleDiagnostic(deleteResponse.diagnostic,
                        getActivity(), tabActivity.analyticsHelper, false);

                // Without confirm, the server's status text is shown only if present. With
                // confirm, the text is shown and the cart is reloaded so that the totals and promo
                // rows match the server.
                if (deleteResponse.diagnostic.confirm == null) {
                    if (deleteResponse.updateStatus != null) {
                        AppUtils2.showLongToast(getActivity(),
                                deleteResponse.updateStatus);
                    }
                } else {
                    AppUtils2.showLongToast(getActivity(),
                            deleteResponse.updateStatus);
                    refresh();
                }
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

    }

    /**
     * Receives row deletions from CartOrderAdapter, acting only when obj equals the delete-order
     * string. It then clears the checkout area and the list, removes the saved record for the
     * current order id through AppUtils2.removeRecord, and starts a fresh LoadOrderTask directly.
     * That skips loadOrder's token check and does not set refreshPending.
     */
    Handler deleteOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj.equals("indonesia.flight.deleteOrder")) {
                discountText.setText("");
                discountText.setVisibility(View.GONE);
                checkoutButton.setEnabled(false);
                cardBottom.setVisibility(View.GONE);

                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                // The adapter already took the deleted order off the badge total.
                orderCount = orderCount - 1;

                if (orderDetail.myorder.order_id != null)
                    AppUtils2.removeRecord(getActivity(),
                            orderDetail.myorder.order_id);
                // Cancelling first stops an older load from applying its result on top of the new
                // one.
                if (loadOrderTask != null)
                    loadOrderTask.cancelTask();
                loadOrderTask = (LoadOrderTask) new LoadOrderTask().execute(new String[]{""});
            }
        }

    };

    /**
     * Asks the order's checkout URL whether checkout may proceed, then opens either the payment
     * screen or the express-login screen.
     */
    class CheckoutTask extends AsyncTask {
        gSonCheckOutPageRequestUsed checkoutResponse;
        Context context;

        protected Object doInBackground(Object[] inst) {
            return requestCheckout((String[]) inst);
        }

        protected void onPostExecute(Object result) {
            handleCheckoutResult((String) result);
        }

        /**
         * Holds the application context rather than the activity. Starting an activity from that
         * context needs FLAG_ACTIVITY_NEW_TASK, which is why both intents below add the flag.
         */
        private CheckoutTask(Context ctx) {
            context = ctx.getApplicationContext();
        }

        public void cancelTask() {
            cancel(true);
        }

        /**
         * urls[0] is the checkout URL from the loaded order; token, JSON output and language are
         * sent as query parameters.
         */
        protected String requestCheckout(String... urls) {
            try {
                WebFetcher fetcher = new WebFetcher(urls[0], getActivity());
                HashMap<String, String> get = new HashMap<>();
                get.put("token", token);
                get.put("output", "json");
                get.put("lang", tabActivity.getLanguage());
                String toURL = "";
                String myData = fetcher.get(toURL, get);
                Gson gson = new Gson();
                checkoutResponse = gson.fromJson(myData,
                        gSonCheckOutPageRequestUsed.class);
                DebugLog.logInfo("zz", myData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        protected void handleCheckoutResult(String result) {
            super.onPostExecute(result);
            try {

                // A null reply means requestCheckout failed to fetch or parse the response.
                if (checkoutResponse == null) {
                    AppUtils2.showToastResource(getActivity(),
                            R.string.err_connectionError);
                } else {
                    AppUtils2.handleDiagnostic(checkoutResponse.diagnostic,
                            getActivity(), tabActivity.analyticsHelper, false);
                    // Errors are checked first. If any cart row has already expired, the expiry
                    // warning replaces the server's error text. Only a confirmed reply with status
                    // "200" goes on to open another screen.
                    if (checkoutResponse.diagnostic.error_msgs != null) {
                        if (hasExpiredOrder()) {
                            AppUtils2.showToastResource(getActivity(),
                                    R.string.Tiket_DETAIL_ORDER_EXP_WARNING);
                        } else
                            AppUtils2.showLongToast(getActivity(),
                                    checkoutResponse.diagnostic.error_msgs);
                    } else if (checkoutResponse.diagnostic.confirm != null) {
                        if (checkoutResponse.diagnostic.status.equals("200")) {
                            // The currency comes from the last order load, not from this checkout
                            // reply.
                            AppConstants.currencyCode = orderDetail.diagnostic.currency;
                            // A logged-in session goes straight to PaymentActivity with the order;
                            // otherwise CheckoutLoginExpressActivity also receives
                            // next_checkout_uri.
                            if (checkoutResponse.login_status) {
                                checkingOut = true;
                                Intent mIntent = new Intent(context,
                                        PaymentActivity.class);
                                mIntent.putExtra("myorder", orderDetail.myorder);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mIntent);

                            } else {
                                checkingOut = true;
                                Intent mIntent = new Intent(context,
                                        CheckoutLoginExpressActivity.class);
                                mIntent.putExtra("checkoutUri",
                                        checkoutResponse.next_checkout_uri);
                                mIntent.putExtra("myorder", orderDetail.myorder);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mIntent);

                            }

                        }
                    }
                }
                progressDialog.hide();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.hide();
            }
        }
    }

    /**
     * Re-reads the token on every call, so a login or logout elsewhere takes effect on the next
     * refresh. Any running load is cancelled, so only the newest result reaches applyOrderResult.
     */
    public void loadOrder() {
        refreshPending = true;
        prefs = getActivity().getSharedPreferences(
                getString(R.string.pref_key),
                Context.MODE_PRIVATE);
        token = prefs.getString("Token", "");
        if (!token.equals("")) {
            if (loadOrderTask != null) {
                loadOrderTask.cancelTask();
            }
            loadOrderTask = (LoadOrderTask) new LoadOrderTask()
                    .execute(new String[]{""});
        } else {
            showMessageRes(R.string.Tiket_DETAIL_ORDER_KOSONG, true);
        }
    }

    /**
     * Fetches the whole cart. resetViews runs on the UI thread first, fetchOrder fills orderDetail
     * in the background, and applyOrderResult renders it.
     */
    class LoadOrderTask extends AsyncTask {

        protected Object doInBackground(Object[] inst) {
            return fetchOrder((String[]) inst);
        }

        protected void onPostExecute(Object result) {
            applyOrderResult((String) result);
        }

        /**
         * The string arguments are ignored: the endpoint is fixed, and token, output, language and
         * currency go as query parameters. Any exception, parse failures included, leaves
         * orderDetail null, which the result step shows as a connection error.
         */
        protected String fetchOrder(String... urls) {
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                WebFetcher fetcher = new WebFetcher(
                        "https://api.tiket.com/order", getActivity());
                HashMap<String, String> get = new HashMap<>();
                get.put("token", token);
                get.put("output", "json");
                get.put("lang", tabActivity.getLanguage());
                get.put("currency", tabActivity.getCurrency());
                String toURL = "";
                String myData = fetcher.get(toURL, get);
                Gson gson = new Gson();
                orderDetail = gson.fromJson(myData, gSOnOrderDetailUsed.class);
                DebugLog.logInfo("zz", myData);
            } catch (Exception e) {
                e.printStackTrace();
                orderDetail = null;
            }
            return null;
        }

        public void cancelTask() {
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            resetViews();
        }

        /**
         * No response gives the connection-error state with retry. Confirm set with status "200"
         * and one or more rows fills the cart. Confirm with an empty or missing row list, or no
         * confirm but error_msgs present, counts as an empty cart and reports 0 to the badge. Any
         * other status or diagnostic gives the connection error, and so does an exception while
         * rendering.
         */
        protected void applyOrderResult(String result) {
            super.onPostExecute(result);
            try {
                if (orderDetail == null) {
                    showMessageRes(R.string.err_connectionError, false);

                } else {
                    AppUtils2.handleDiagnostic(orderDetail.diagnostic,
                            getActivity(), tabActivity.analyticsHelper, false);
                    if (orderDetail.diagnostic.confirm != null) {
                        if (orderDetail.diagnostic.status.equals("200")) {
                            if (orderDetail.myorder != null
                                    && orderDetail.myorder.data != null) {
                                if (orderDetail.myorder.data.size() > 0) {
                                    // Pull-to-refresh is turned off while the filled list shows;
                                    // the scroll listener turns it back on when the list returns
                                    // to the top.
                                    swipeRefresh.setEnabled(false);
                                    orderCount = orderDetail.myorder.data.size();
                                    tabActivity.updateBadgeCount(
                                            true,
                                            orderCount);

                                    orderIdText.setText(String.format(getString(R.string.order_id), orderDetail.myorder.order_id));

                                    // Only a logged-in user with a known email gets the voucher
                                    // line; the {email} placeholder in the string resource is
                                    // replaced with the address in bold before Html.fromHtml
                                    // renders it.
                                    if (orderDetail.login_status
                                            && orderDetail.login_email != null) {
                                        voucherText
                                                .setText(Html.fromHtml(getResources()
                                                        .getString(
                                                                R.string.hotel_voucher_send)
                                                        .replace(
                                                                "{email}",
                                                                "<b>"
                                                                        + orderDetail.login_email
                                                                        + "</b>")));
                                        voucherText
                                                .setVisibility(View.VISIBLE);
                                    }

                                    listView.setVisibility(View.VISIBLE);
                                    headerView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    // The combine notice needs a non-empty discount. The price row
                                    // appears only when both discount and total_tax are present,
                                    // and it shows total_without_tax, not total.
                                    if (orderDetail.myorder.discount != null) {
                                        if (!orderDetail.myorder.discount
                                                .equals("")) {
                                            discountText
                                                    .setText(getString(R.string.Tiket_DETAIL_ORDER_COMBINE));
                                            discountText
                                                    .setVisibility(View.VISIBLE);
                                        }

                                        if (orderDetail.myorder.total_tax != null) {
                                            totalPriceLayout
                                                    .setVisibility(View.VISIBLE);
                                            totalPriceText
                                                    .setText(AppUtils2
                                                            .formatPrice(orderDetail.myorder.total_without_tax));
                                        }
                                    }

                                    if (orderDetail.diagnostic != null)
                                        AppConstants.currencyCode = orderDetail.diagnostic.currency;

                                    // Clearing before adding stops rows from an earlier result
                                    // from being duplicated; the adapter's filter then runs with
                                    // an empty query over the new rows.
                                    orderAdapter.clear();
                                    orderAdapter.notifyDataSetChanged();

                                    for (gSonData x : orderDetail.myorder.data)
                                        orderAdapter.addOrder(x);
                                    orderAdapter.getFilter().filter("");

                                    // The checkout card, its click handler and the promo rows are
                                    // set up only when the reply includes a checkout URL;
                                    // otherwise the button stays disabled from resetViews.
                                    if (orderDetail.checkout != null) {
                                        checkoutButton.setEnabled(true);
                                        cardBottom.setVisibility(View.VISIBLE);
                                        checkoutButton
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Records a click event and an initiated-checkout
                                                        // action carrying the order id and total before the
                                                        // request is sent.
                                                        tabActivity.analyticsHelper
                                                                .trackEvent(
                                                                        "Click",
                                                                        "Button",
                                                                        "Checkout");

                                                        Map<String, Object> eventValue = new HashMap<>();
                                                        eventValue.put(
                                                                "event",
                                                                "checkout");
                                                        eventValue
                                                                .put("af_content_id",
                                                                        orderDetail.myorder.order_id);
                                                        eventValue
                                                                .put("af_revenue",
                                                                        orderDetail.myorder.total);
                                                        tabActivity.analyticsHelper
                                                                .trackEventMap(
                                                                        "af_initiated_checkout",
                                                                        eventValue);

                                                        // A previous checkout request is cancelled so that
                                                        // only one of them can open the next screen.
                                                        if (checkoutTask != null)
                                                            checkoutTask.cancelTask();
                                                        checkoutTask = (CheckoutTask) new CheckoutTask(
                                                                getActivity())
                                                                .execute(new String[]{orderDetail.checkout});

                                                    }
                                                });
                                        addPromoViews();
                                    }
                                } else {
                                    tabActivity.updateBadgeCount(
                                            true,
                                            0);
                                    showMessageRes(
                                            R.string.Tiket_DETAIL_ORDER_KOSONG,
                                            true);
                                }
                            } else {
                                tabActivity.updateBadgeCount(
                                        true,
                                        0);
                                showMessageRes(
                                        R.string.Tiket_DETAIL_ORDER_KOSONG,
                                        true);
                            }
                        } else {
                            showMessageRes(R.string.err_connectionError, false);
                        }
                    } else if (orderDetail.diagnostic.error_msgs != null) {
                        tabActivity.updateBadgeCount(
                                true,
                                0);
                        showMessageRes(R.string.Tiket_DETAIL_ORDER_KOSONG, true);
                    } else {
                        showMessageRes(R.string.err_connectionError, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showMessageRes(R.string.err_connectionError, false);
            }

            // Reached after every outcome of a completed load, so the refresh spinner stops even
            // on paths that show no message.
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Scans the adapter's current rows and returns true at the first row whose expire is zero or
     * less. For example, expire values 120, 0, 300 stop at the second row. An empty adapter gives
     * false.
     */
    public boolean hasExpiredOrder() {
        boolean ok = false;
        for (int x = 0; x < orderAdapter.getCount(); x++) {
            if (orderAdapter.getOrder(x).expire <= 0) {
                ok = true;
                break;
            }
        }
        return ok;
    }
}
