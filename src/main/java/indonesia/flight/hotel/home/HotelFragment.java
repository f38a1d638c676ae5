/*
 * Shows the user's hotel cart in a pull-to-refresh list and lets them remove promos, react to item
 * deletions and go on to payment. When the activity is created, the fragment reads the session
 * token. If there is none, TokenTask fetches and stores one, and then reloadOrder starts
 * OrderFetchTask, which resets the views, downloads the order and fills the header, list, totals,
 * promo rows and checkout button. The checkout button runs CheckoutTask, which opens
 * PaymentActivity, and each promo delete icon runs DeleteOrderTask, which reloads on success. The
 * orderResponse field holds the last fetched order and is read by the delete handler, the promo
 * builder and the checkout code, so those depend on a completed fetch.
 */
package indonesia.flight.hotel.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import indonesia.flight.PaymentActivity;
import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.adapter2.HotelOrderAdapter;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSonCheckOutPageRequestUsed;
import indonesia.flight.gson.gSonDeleteOrderUsed;
import indonesia.flight.gson.gSonMyOrderPromo;
import indonesia.flight.gson.hotel.DatumOrderHotel;
import indonesia.flight.gson.hotel.gSonFinalCheckoutHotelModel;
import indonesia.flight.gson.hotel.gSonHotelToken;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class HotelFragment extends Fragment {
    private ListView listView;
    private View headerView;
    private Button checkoutButton;
    private TextView informationText;
    private ProgressBar progressBar;
    private TextView discountText;
    private ImageView errorButton;
    private ProgressDialog loadingDialog;
    private LinearLayout promoLayout;
    private View errorLayout;
    private TiketTabActivity tiketActivity;
    private ImageView errorImage;
    private RelativeLayout totalPriceLayout;
    private TextView totalPriceText;
    private SwipeRefreshLayout swipeRefresh;

    private CheckoutTask checkoutTask;
    /**
     * Last order response, copied in by OrderFetchTask.onPostExecute on the UI thread; it is null
     * after a failed fetch.
     */
    gSonFinalCheckoutHotelModel orderResponse;

    private OrderFetchTask orderTask;
    private HotelOrderAdapter orderAdapter;
    private TokenTask tokenTask;
    private CardView bottomCard;
    private TextView searchButton;
    private TextView orderIdText,voucherText;
    private String token;
    private boolean paymentPending = false;
    private boolean refreshPending = false;
    /**
     * Becomes true on the first refreshOrder call, so every later onResume reloads the cart;
     * before any fetch has been started, resuming does nothing.
     */
    private boolean refreshOnResume = false;
    /**
     * Item count of the last non-empty order, passed to the host activity's badge.
     */
    private Integer orderCount = 0;

    /**
     * Receives messages posted by HotelOrderAdapter. Only a message whose obj equals the
     * delete-order action string is handled; any other message is ignored. The handler hides the
     * discount and checkout area, empties the list, removes the stored record for the current
     * order id and starts a fresh fetch. Because it reads orderResponse.myorder, it depends on a
     * successful fetch having happened first.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            if (inputMessage.obj.equals("indonesia.flight.deleteOrder")) {
                discountText.setText("");
                discountText.setVisibility(View.GONE);
                checkoutButton.setEnabled(false);
                bottomCard.setVisibility(View.GONE);
                orderAdapter.clear();
                orderAdapter.notifyDataSetChanged();
                // Removes the locally kept record keyed by the current order id before the cart is
                // fetched again.
                AppUtils2.removeRecord(HotelFragment.this.getActivity(), orderResponse.myorder.order_id);
                if (orderTask != null) {
                    orderTask.cancelTask();
                }
                // A new task object is created because an AsyncTask instance can be executed only
                // once.
                orderTask = new OrderFetchTask();
                orderTask.execute("");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.logInfo("zz", "ondestroy called");
        if (orderTask != null) {
            orderTask.cancelTask();
        }
        if (checkoutTask != null) {
            checkoutTask.cancelTask();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only turns on the options menu; any exception raised here is printed and ignored.
        try {
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("zz", "oncreatecalled");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views bound there already exist. The host must be a
        // TiketTabActivity, otherwise this cast throws a ClassCastException.
        this.tiketActivity = (TiketTabActivity) getActivity();
        this.tiketActivity.analyticsHelper.trackScreen("/CartFragment");
        // One non-cancellable loading dialog shared by the fragment; only CheckoutTask shows it,
        // and it is dismissed in onDestroy and onDestroyView.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Pulling down reloads the cart through reloadOrder, the same path used by retry and
        // resume.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadOrder();
            }
        });
        swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(getContext(), R.color.primary),
                ContextCompat.getColor(getContext(), R.color.primary_gray_light),
                ContextCompat.getColor(getContext(), R.color.primary_dark),
                ContextCompat.getColor(getContext(), R.color.primary_gray_dark)
        );
        // The header is inflated without a parent and added to the list before setAdapter is
        // called, and it stays hidden until an order with items arrives.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerView = inflater.inflate(R.layout.listview_order_detail_header, null);
        this.headerView.setVisibility(View.GONE);
        this.listView.addHeaderView(this.headerView);
        // The promo list, order id and voucher line live inside the header, so they hide and show
        // together with it.
        this.promoLayout = (LinearLayout) this.headerView.findViewById(R.id.linearLayoutPromo);
        this.orderIdText = (TextView) this.headerView.findViewById(R.id.textView_orderId);
        this.voucherText = (TextView) this.headerView.findViewById(R.id.textView_sendVoucher);
        this.searchButton.setText(getResources().getString(R.string.hotel_fragment_home_button_search));
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button switches the host activity to tab index 1.
                tiketActivity.selectTab(1);
            }
        });
        // The adapter receives messageHandler so it can post the delete-order message back to this
        // fragment.
        this.orderAdapter = new HotelOrderAdapter(this.getActivity(), R.layout.list_order_flight_row, this.messageHandler,this.tiketActivity);
        this.listView.setAdapter(this.orderAdapter);
        this.listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                View c = listView.getChildAt(0);
                if (c != null) {

                    // Estimates the list's scroll offset from its first visible child, assuming
                    // rows of equal height. For example, if position 2 is the first visible row,
                    // rows are 100 pixels high and the child's top is at -30, then scrollY is 30 +
                    // 2 * 100 = 230, which disables pull-to-refresh. Pull-to-refresh is enabled
                    // again only when the offset is 0 or less.
                    int scrollY = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
                    if (scrollY > 0) {
                        swipeRefresh.setEnabled(false);
                        listView.setEnabled(true);
                    } else {
                        swipeRefresh.setEnabled(true);
                    }
                }
            }
        });

        // Starts in the empty-cart state so the screen shows something while the token or order
        // request runs; OrderFetchTask replaces it.
        this.showStatusResource(R.string.Tiket_DETAIL_ORDER_HOTEL_KOSONG, true);
        token = AnalyticsApplication.getInstance().getSession().getToken();
        // A stored session token goes straight to the order fetch; otherwise a token is requested
        // first, and its success calls reloadOrder.
        if (token != null && !token.equalsIgnoreCase("")) {
            reloadOrder();
        } else {
            if (tokenTask != null) {
                tokenTask.cancelTask();
            }
            tokenTask = new TokenTask();
            tokenTask.execute("");
        }

        // A second listener that runs together with the first on every scroll change. When the
        // view's own scrollY is 0 it only re-enables the list; otherwise it disables
        // pull-to-refresh.
        this.listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (listView.getScrollY() == 0)
                    listView.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the shared dialog so it does not stay attached to a window whose view
        // hierarchy has been torn down.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

    }

    /**
     * Rebuilds one row per promo of the current order inside the header's promo layout. It is
     * called only after a successful fetch that included a checkout link, so orderResponse is set.
     * Each row shows the promo name, or the generic discount label when the name is null, followed
     * by the formatted value in parentheses. For example, a promo named "HOTEL10" with value 50000
     * shows "HOTEL10 (" + formatPrice(50000) + ")".
     */
    private void addPromoViews() {
        // Old rows are removed first so that repeated fetches do not stack duplicate promo rows.
        this.promoLayout.removeAllViews();

        for (final gSonMyOrderPromo promo : orderResponse.myorder.promo) {
            View promoView = this.getActivity().getLayoutInflater().inflate(R.layout.listview_order_promocode, null, false);
            TextView promoText = (TextView) promoView.findViewById(R.id.textViewPromo);
            if (promo.name != null) {
                promoText.setText(promo.name + " (" + AppUtils2.formatPrice(promo.value) + ")");
            } else {
                promoText.setText(getString(R.string.Tiket_DETAIL_DISCOUNT) + " (" + AppUtils2.formatPrice(promo.value) + ")");
            }
            ImageView deleteButton = (ImageView) promoView.findViewById(R.id.imageViewFlightPromoCode);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteOrderTask deleteTask = new DeleteOrderTask();
                    // Token, output and language are joined to delete_uri with '&', which fits a
                    // delete_uri that already carries a query string; DeleteOrderTask sends the
                    // URL as built, with no further parameters.
                    deleteTask.execute(promo.delete_uri + "&token=" + token + "&output=json&lang=" + tiketActivity.getLanguage());
                }
            });

            this.promoLayout.addView(promoView);
        }
        this.promoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_order_detail, container, false);
        this.bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        this.informationText = (TextView) v.findViewById(R.id.textViewInformation);
        this.checkoutButton = (Button) v.findViewById(R.id.buttonCheckout);
        this.listView = (ListView) v.findViewById(R.id.listViewDetail);
        // The progress bar uses the platform's empty id and serves as the loading indicator that
        // resetViews shows and later calls hide.
        this.progressBar = (ProgressBar) v.findViewById(android.R.id.empty);
        this.discountText = (TextView) v.findViewById(R.id.textViewDiscount);
        this.errorButton = (ImageView) v.findViewById(R.id.buttonError);
        this.errorLayout = v.findViewById(R.id.linearLayoutError);
        this.swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        this.errorImage = (ImageView) v.findViewById(R.id.imageViewError);
        this.totalPriceLayout = (RelativeLayout) v.findViewById(R.id.layoutTotalPrice);
        this.totalPriceText = (TextView) v.findViewById(R.id.textViewTotalPrice);
        this.searchButton = (TextView)v.findViewById(R.id.btnCari);
        this.bottomCard = (CardView) v.findViewById(R.id.cvBotton);
    }


    /**
     * getString throws if the fragment is no longer attached, so the exception is caught and
     * printed instead of crashing a late task callback.
     */
    private void showStatusResource(int messageResourceId, boolean search) {
        try {
            this.showStatus(getString(messageResourceId), search);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStatus(String message, boolean search) {
        this.showStatusWithRetry(message, search, false);

    }

    /**
     * Switches the screen to the message state by hiding the list, header and progress bar and
     * showing the information text and error layout. With search true, the error image and search
     * button appear, which is the empty-cart case. Otherwise the retry icon appears. A tap on the
     * error layout either reruns the token request or calls reloadOrder, depending on
     * retryTokenRequest. The only caller in this class, showStatus, passes false.
     */
    private void showStatusWithRetry(String message, boolean search, boolean retryTokenRequest) {
        if (search) {
            this.errorImage.setVisibility(View.VISIBLE);
            this.searchButton.setVisibility(View.VISIBLE);
            this.errorButton.setVisibility(View.GONE);
        } else {
            this.errorButton.setVisibility(View.VISIBLE);
            this.searchButton.setVisibility(View.GONE);
        }
        // Pull-to-refresh is enabled here so the user can also retry by pulling down from the
        // message screen.
        this.swipeRefresh.setEnabled(true);
        this.informationText.setText(message);
        this.informationText.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
        this.headerView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
        if (retryTokenRequest) {
            this.errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tokenTask != null) {
                        tokenTask.cancelTask();
                    }
                    tokenTask = new TokenTask();
                    tokenTask.execute();
                }
            });
        } else {
            this.errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadOrder();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume once a fetch has been started, so changes made on other screens,
        // such as payment, show up when the user returns.
        if (this.refreshOnResume) {
            this.reloadOrder();
        }
    }


    /**
     * Puts the screen into the loading state: it empties the adapter, hides the header, messages,
     * discount, totals, promo rows and bottom card, disables checkout and shows the progress bar.
     * It runs from OrderFetchTask.onPreExecute on the UI thread. promoLayout is null-checked
     * because it is assigned only in onActivityCreated.
     */
    private void resetViews() {
        if (this.orderAdapter != null) {
            this.orderAdapter.clear();
            this.orderAdapter.notifyDataSetChanged();
        }
        this.headerView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.informationText.setVisibility(View.GONE);
        this.errorButton.setVisibility(View.GONE);
        this.errorImage.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.GONE);
        this.discountText.setText("");
        this.discountText.setVisibility(View.GONE);
        this.checkoutButton.setEnabled(false);
        this.bottomCard.setVisibility(View.GONE);
        this.totalPriceLayout.setVisibility(View.GONE);
        if (this.promoLayout != null) {
            this.promoLayout.removeAllViews();
            this.promoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry used by pull-to-refresh, retry, resume, the delete task and the token task.
     * When the fragment is not added, it only logs, because every later step touches views or
     * resources. It turns on the refresh spinner, which OrderFetchTask.onPostExecute turns off at
     * the end.
     */
    public void reloadOrder() {
        try {
            if (this.isAdded()) {

                this.swipeRefresh.setRefreshing(true);
                this.refreshOrder();
            } else {
                DebugLog.logInfo("zz", "fragment DetailOrder not added & " + this.isDetached());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the request by the session token. If the token is null or empty, a new TokenTask
     * replaces any running one, and its success calls reloadOrder again. Otherwise, any running
     * fetch is cancelled and a new OrderFetchTask starts, so only one fetch writes to the views.
     */
    public void refreshOrder() {
        // Set before any request starts, so even a failed first attempt makes later resumes
        // reload.
        this.refreshOnResume = true;
        token = AnalyticsApplication.getInstance().getSession().getToken();
        if (token == null || token.isEmpty()) {
            if (tokenTask != null) {
                tokenTask.cancelTask();
            }
            tokenTask = new TokenTask();
            tokenTask.execute("");
        } else if (!token.isEmpty()) {
            if (orderTask != null) {
                orderTask.cancelTask();
            }
            orderTask = new OrderFetchTask();
            orderTask.execute("");
        } else {
            this.showStatusResource(R.string.Tiket_DETAIL_ORDER_HOTEL_KOSONG, true);
        }
    }

    /**
     * Returns true as soon as any listed item has an expire value of zero or less, and false for
     * an empty adapter. CheckoutTask uses it to show the expiry warning instead of the server's
     * error text.
     */
    public boolean hasExpiredOrder() {
        boolean hasExpired = false;
        for (int i = 0; i < this.orderAdapter.getCount(); i++) {
            if (this.orderAdapter.getOrder(i).expire <= 0) {
                hasExpired = true;
                break;
            }
        }
        return hasExpired;
    }

    /**
     * Requests a new session token with a GET that carries the method name, the app's key
     * constant, JSON output and the current language. A network or parse failure is printed and
     * leaves the parsed object null.
     */
    class TokenTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Holds the parsed response object; its token string is read as this.token.token, while
         * the outer fragment's String field is reached through HotelFragment.this.token.
         */
        gSonHotelToken token = null;

        public void cancelTask() {
            cancel(true);
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                WebFetcher wf = new WebFetcher("https://api.tiket.com/apiv1/payexpress", HotelFragment.this.getActivity());
                Map<String, String> getMap = new HashMap<String, String>();
                getMap.put("method", "getToken");
                getMap.put("secretkey", AppConstants.apiKey);
                getMap.put("output", "json");
                getMap.put("lang", tiketActivity.getLanguage());
                String json = wf.get("", getMap);
                Gson gson = new Gson();
                this.token = gson.fromJson(json, gSonHotelToken.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        /**
         * On success, the token string is stored in both the fragment and the shared session
         * before reloadOrder, so later requests and other screens find it. Any failure leads to
         * showConnectionErrorDialog.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (this.token != null) {

                HotelFragment.this.token = this.token.token;
                AnalyticsApplication.getInstance().getSession().setToken(HotelFragment.this.token);
                HotelFragment.this.reloadOrder();
            } else {
                showConnectionErrorDialog();
            }
        }
    }

    /**
     * Checks the shared session again first; if a token is there by now, the cart is simply
     * reloaded. Otherwise it shows a non-cancellable dialog with a single retry button. An
     * IllegalStateException while building or showing the dialog is swallowed, and the method
     * returns without retrying.
     */
    private void showConnectionErrorDialog() {
        this.token = AnalyticsApplication.getInstance().getSession().getToken();
        if (this.token == null || this.token.isEmpty()) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(tiketActivity).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string.err_connectionError));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HotelFragment.this.token = AnalyticsApplication.getInstance().getSession().getToken();
                        // Retry starts a new token request while the session still holds no token.
                        if (HotelFragment.this.token == null || HotelFragment.this.token.isEmpty()) {
                            if (tokenTask != null) {
                                tokenTask.cancelTask();
                            }
                            tokenTask = new TokenTask();
                            tokenTask.execute();
                        }
                    }
                });
                alertDialog.show();
            } catch (IllegalStateException e) {
            }
            return;

        } else {
            this.reloadOrder();
        }

    }


    /**
     * Calls the order's checkout URL with the token, JSON output, currency and language, parses
     * the result, and on success opens PaymentActivity with the current order. The shared loading
     * dialog covers the request. The task keeps the application context, which it uses only as the
     * package context of the payment intent.
     */
    class CheckoutTask extends AsyncTask<String, String, String> {
        Context context;
        gSonCheckOutPageRequestUsed checkoutResponse;

        private CheckoutTask(Context contextT) {

            this.context = contextT.getApplicationContext();
        }

        public void cancelTask() {
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog before the request starts; it is not cancellable, so the user
            // cannot interact until onPostExecute hides it.
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                WebFetcher wf = new WebFetcher(urls[0], HotelFragment.this.getActivity());
                Map<String, String> getMap = new HashMap<String, String>();
                getMap.put("token", HotelFragment.this.token);
                getMap.put("output", "json");
                getMap.put("currency", AppConstants.currencyCode);
                getMap.put("lang", tiketActivity.getLanguage());
                String json = wf.get("", getMap);

                Gson gson = new Gson();
                this.checkoutResponse = gson.fromJson(json, gSonCheckOutPageRequestUsed.class);
                DebugLog.logInfo("zz", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null response means the request or parsing failed, and only a connection-error
                // toast is shown.
                if (this.checkoutResponse == null) {
                    AppUtils2.showToastResource(HotelFragment.this.getActivity(), R.string.err_connectionError);
                } else {
                    AppUtils2.handleDiagnostic(this.checkoutResponse.diagnostic, HotelFragment.this.getActivity(), HotelFragment.this.tiketActivity.analyticsHelper, true);
                    // When the server reports errors, an item with expire at 0 or below takes
                    // priority and shows the expiry warning; otherwise the server's own messages
                    // are shown as a long toast.
                    if (this.checkoutResponse.diagnostic.error_msgs != null) {
                        if (hasExpiredOrder()) {
                            AppUtils2.showToastResource(HotelFragment.this.getActivity(), R.string.Tiket_DETAIL_ORDER_EXP_WARNING);
                        } else {
                            AppUtils2.showLongToast(HotelFragment.this.getActivity(), this.checkoutResponse.diagnostic.error_msgs);
                        }
                    } else if (this.checkoutResponse.diagnostic.confirm != null && this.checkoutResponse.diagnostic.status.equals("200")) {
                        if (!this.checkoutResponse.login_status) {
                            paymentPending = true;

                            Intent intent = new Intent(context, PaymentActivity.class);
                            intent.putExtra(PaymentActivity.EXTRA_HOTEL,true);
                            intent.putExtra("myorder",orderResponse.myorder);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            Intent intent = new Intent(context, PaymentActivity.class);
                            intent.putExtra(PaymentActivity.EXTRA_HOTEL,true);
                            intent.putExtra("myorder",orderResponse.myorder);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
                // hide keeps the dialog object so the next checkout can show it again; onDestroy
                // and onDestroyView dismiss it.
                loadingDialog.hide();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Loads the current cart. onPreExecute resets the views to the loading state, doInBackground
     * GETs the order endpoint with the token, currency and language, and onPostExecute turns the
     * parsed response into one of the screen states.
     */
    class OrderFetchTask extends AsyncTask<String, String, String> {
        gSonFinalCheckoutHotelModel fetchedResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HotelFragment.this.resetViews();

        }

        public void cancelTask() {
            cancel(true);
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                WebFetcher wf = new WebFetcher("https://api.tiket.com/order", HotelFragment.this.getActivity());
                Map<String, String> getMap = new HashMap<String, String>();
                getMap.put("token", HotelFragment.this.token);
                getMap.put("output", "json");
                getMap.put("currency", AppConstants.currencyCode);
                getMap.put("lang", tiketActivity.getLanguage());
                String json = wf.get("", getMap);

                Gson gson = new Gson();
                // The response is kept in this task and set to null on any failure.
                // onPostExecute copies it into orderResponse on the UI thread.
                this.fetchedResponse = gson.fromJson(json, gSonFinalCheckoutHotelModel.class);
            } catch (Exception e) {
                e.printStackTrace();
                this.fetchedResponse = null;
            }

            return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Even a failed fetch overwrites orderResponse with null, so the handler, promo
                // and checkout code always see the latest attempt.
                HotelFragment.this.orderResponse = this.fetchedResponse;
                if (HotelFragment.this.orderResponse == null) {
                    HotelFragment.this.showStatusResource(R.string.err_connectionError, false);
                } else {
                    // The diagnostic is handed to the shared helper before any branch is chosen;
                    // the branches below then use its confirm, status and error_msgs fields.
                    AppUtils2
                            .handleDiagnostic(HotelFragment.this.orderResponse.diagnostic, HotelFragment.this.getContext(),
                                    HotelFragment.this.tiketActivity.analyticsHelper, true);
                    // A present confirm with a status other than "200" gives a connection error. A
                    // present confirm with status "200" and items shows the order, and with an
                    // empty data list shows the empty-cart state. If myorder or its data is null,
                    // no branch runs and the views stay as resetViews left them, apart from
                    // stopping the spinner. A missing confirm with error_msgs shows the empty cart
                    // with a zero badge, and with neither a connection error is shown.
                    if (orderResponse.diagnostic.confirm != null) {
                        if (!HotelFragment.this.orderResponse.diagnostic.status.equals("200")) {
                            HotelFragment.this.showStatusResource(R.string.err_connectionError, false);
                        } else if (orderResponse.myorder != null && HotelFragment.this.orderResponse.myorder.data != null) {
                            // Pull-to-refresh is disabled while the list is shown; the scroll
                            // listeners turn it back on when the list is at its top.
                            HotelFragment.this.swipeRefresh.setEnabled(false);
                            if (orderResponse.myorder.data.size() > 0) {
                                orderCount = orderResponse.myorder.data.size();
                                tiketActivity.updateBadgeCount(false,orderCount);
                                orderIdText.setText(String.format(
                                        getString(R.string.order_id),HotelFragment.this.orderResponse.myorder.order_id));
                                // Unless login_email is the literal string "false", the voucher
                                // note is shown with the email inserted in bold in place of the
                                // {email} placeholder.
                                if (!HotelFragment.this.orderResponse.login_email.equalsIgnoreCase("false")){
                                    voucherText.setText(Html.fromHtml(getResources().getString(R.string.hotel_voucher_send)
                                                    .replace("{email}",
                                                            "<b>" + orderResponse.login_email + "</b>")));
                                    voucherText.setVisibility(View.VISIBLE);
                                }
                                HotelFragment.this.listView.setVisibility(View.VISIBLE);
                                HotelFragment.this.headerView.setVisibility(View.VISIBLE);
                                HotelFragment.this.progressBar.setVisibility(View.GONE);
                                // The combined-discount note appears only for a non-null, nonzero
                                // discount. The total row also requires a non-null discount and a
                                // non-null total_tax, and it shows total_without_tax.
                                if (HotelFragment.this.orderResponse.myorder.discount != null) {
                                    if (!HotelFragment.this.orderResponse.myorder.discount.equals(0)) {
                                        HotelFragment.this.discountText
                                                .setText(HotelFragment.this.getString(R.string.Tiket_DETAIL_ORDER_COMBINE));
                                        HotelFragment.this.discountText.setVisibility(View.VISIBLE);
                                    }
                                    if(HotelFragment.this.orderResponse.myorder.total_tax!=null)
                                    {
                                        totalPriceLayout.setVisibility(View.VISIBLE);
                                        totalPriceText.setText(AppUtils2.formatPrice(HotelFragment.this.orderResponse.myorder.total_without_tax));
                                    }

                                }
                                if (HotelFragment.this.orderResponse.diagnostic != null) {
                                    // Overwrites the app-wide currency code with the one the
                                    // server reported, so later fetch and checkout requests send
                                    // that currency.
                                    AppConstants.currencyCode = HotelFragment.this.orderResponse.diagnostic.currency;
                                }
                                // The adapter is emptied again before being refilled, and the
                                // empty filter is applied afterwards so the adapter's filtered
                                // view includes every added order.
                                HotelFragment.this.orderAdapter.clear();
                                HotelFragment.this.orderAdapter.notifyDataSetChanged();
                                for (DatumOrderHotel order : HotelFragment.this.orderResponse.myorder.data) {
                                    HotelFragment.this.orderAdapter.addOrder(order);
                                }
                                HotelFragment.this.orderAdapter.getFilter().filter("");
                                // Checkout, the bottom card and the promo rows appear only when
                                // the response includes a checkout URL.
                                if (HotelFragment.this.orderResponse.checkout != null) {
                                    HotelFragment.this.checkoutButton.setEnabled(true);
                                    HotelFragment.this.bottomCard.setVisibility(View.VISIBLE);
                                    HotelFragment.this.checkoutButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // report checkout click to analytics
                                            tiketActivity.analyticsHelper.trackEvent(
                                                    "Click", "Button", "Checkout");

                                            // report checkout conversion
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // The conversion event carries the order id and total
                                            // under the keys the analytics helper expects.
                                            map.put("event", "checkout");
                                            map.put("af_content_id", orderResponse.myorder.order_id);
                                            map.put("af_revenue", orderResponse.myorder.total);
                                            tiketActivity.analyticsHelper.trackEventMap("af_initiated_checkout", map);

                                            // Any earlier checkout still running is cancelled so
                                            // that only one result can open the payment screen.
                                            if (HotelFragment.this.checkoutTask != null) {
                                                HotelFragment.this.checkoutTask.cancelTask();
                                            }
                                            HotelFragment.this.checkoutTask = new CheckoutTask(HotelFragment.this.getActivity());
                                            HotelFragment.this.checkoutTask.execute(orderResponse.checkout);
                                        }
                                    });
                                    addPromoViews();
                                }


                            } else {
                                tiketActivity.updateBadgeCount(false,0);

                                HotelFragment.this.showStatusResource(R.string.Tiket_DETAIL_ORDER_HOTEL_KOSONG, true);
                            }
                        }
                    } else if (HotelFragment.this.orderResponse.diagnostic.error_msgs != null) {
                            // A response with no confirm but with error messages is treated as an
                            // empty cart, and the badge is reset to zero.
                            tiketActivity.updateBadgeCount(false,0);

                            HotelFragment.this.showStatusResource(R.string.Tiket_DETAIL_ORDER_HOTEL_KOSONG, true);
                    }
                    else {
                        HotelFragment.this.showStatusResource(R.string.err_connectionError, false);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while filling the views ends in the connection-error state rather
                // than a half-filled screen.
                HotelFragment.this.showStatusResource(R.string.err_connectionError, false);
            }
            // Placed after the try block so the refresh spinner stops on every outcome, including
            // exceptions.
            HotelFragment.this.swipeRefresh.setRefreshing(false);
        }

    }


    /**
     * Sends a promo's delete URL, already complete with token and language, as a plain GET, and
     * shows its own non-cancellable progress dialog. That dialog is created per task, independent
     * of the shared loading dialog.
     */
    class DeleteOrderTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        gSonDeleteOrderUsed deleteResponse;

        @Override
        protected String doInBackground(String... urls) {
            try {
                WebFetcher wf = new WebFetcher(urls[0], HotelFragment.this.getActivity());
                Map<String, String> getMap = new HashMap<String, String>();
                String json = wf.get("", getMap);
                Gson gson = new Gson();
                this.deleteResponse = gson.fromJson(json, gSonDeleteOrderUsed.class);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HotelFragment.this.getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            if (this.deleteResponse != null && this.deleteResponse.diagnostic != null) {
                AppUtils2.handleDiagnostic(this.deleteResponse.diagnostic, HotelFragment.this.getActivity(), HotelFragment.this.tiketActivity.analyticsHelper, true);
                // Without confirm, only the server's update message is shown, if there is one, and
                // the cart is not reloaded. With confirm, the message is shown and the cart is
                // fetched again so the totals and promo rows reflect the removal.
                if (this.deleteResponse.diagnostic.confirm == null) {
                    if (this.deleteResponse.updateStatus != null) {
                        AppUtils2.showLongToast(HotelFragment.this.getActivity(), this.deleteResponse.updateStatus);
                    }
                } else {
                    AppUtils2.showLongToast(HotelFragment.this.getActivity(), this.deleteResponse.updateStatus);
                    HotelFragment.this.reloadOrder();
                }
            } else {
                // A missing response or diagnostic shows the generic connection-error toast, and
                // the cart is left unchanged.
                AppUtils2.showToastResource(HotelFragment.this.getActivity(), R.string.err_connectionError);
            }
            // The dialog is dismissed on every outcome, including a failed request.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

    }

}
