/*
 * Loads a Dompetku checkout for an already-placed flight or hotel order, shows its price breakdown
 * and, once the user confirms, passes the returned confirmation URL to
 * PaymentIFCreditCardActivity. onCreate reads the intent extras and the token, then starts
 * CheckoutTask. The task posts to the given url off the main thread and keeps the parsed reply in
 * its own checkout field. On the main thread showCheckout reads that field, fills the price views
 * and wires the pay button only when the status is success; any failure shows a toast and closes
 * the screen. The progress dialog is shown before the request and dismissed after the reply is
 * handled.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.model.api.payment.CheckoutPaymentDompetku;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PaymentIFIndosatActivity extends BaseActivity {

    /**
     * Session token sent as token_tiket; it comes from the app session for hotel orders and from
     * preferences for flight orders.
     */
    private String token = "";
    /**
     * Checkout endpoint from the intent's url extra; loadCheckout appends the token query to it.
     */
    private String url = "";
    /**
     * Read from the PaymentActivity.EXTRA_HOTEL extra; it decides which order object, token source
     * and purchase tracking are used.
     */
    private Boolean isHotelOrder = false;

    private SharedPreferences prefs;
    private ProgressDialog progressDialog;

    private TextView totalPriceView;
    private TextView orderIdView;
    private TextView discountView;
    private TextView taxView;
    private TextView priceView;
    private Button klikBcaButton;
    private LinearLayout discountLayout, errorLayout, formLayout;

    /**
     * Only one of orderData and hotelOrder is filled, according to isHotelOrder; the other stays
     * null.
     */
    private gSonMyOrder orderData;
    private MyorderHotel hotelOrder;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        finish();
                    }
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the destroyed window, and nulling
        // the field stops any later use of it.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_indosat);
        analyticsHelper.trackScreen("/PaymentDompetkuActivity");
        applyLanguage();

        // Preferences are loaded for both order types because loadCheckout reads the login e-mail
        // from them, even for hotel orders.
        prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        token = prefs.getString("Token", "");
        url = getIntent().getStringExtra("url");
        // For flight orders this value is replaced below by the order read from the myorder extra.
        orderData = getIntent().getParcelableExtra("flightData");
        totalPriceView = (TextView) findViewById(R.id.tvHargaTotal);
        orderIdView = (TextView) findViewById(R.id.tvIdPesanan);
        discountView = (TextView) findViewById(R.id.textViewDiskon);
        klikBcaButton = (Button) findViewById(R.id.buttonKlikBca);
        taxView = (TextView) findViewById(R.id.textViewPajak);
        priceView = (TextView) findViewById(R.id.textViewPrice);
        discountLayout = (LinearLayout) findViewById(R.id.linearLayoutDiskon);
        errorLayout = (LinearLayout) findViewById(R.id.linearLayoutError);
        formLayout = (LinearLayout) findViewById(R.id.linearLayoutFormKlikBCA);
        isHotelOrder = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);

        // Hotel orders take the token from the shared app session instead of preferences. Both
        // branches need the myorder extra, because its order_id is read at once and a missing
        // extra would throw.
        if (isHotelOrder){
            token = AnalyticsApplication.getInstance().getSession().getToken();
            hotelOrder = getIntent().getParcelableExtra("myorder");
            orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN)+" "+hotelOrder.order_id);
        }else {
            prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
            token = prefs.getString("Token", "");
            orderData = getIntent().getParcelableExtra("myorder");
            orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN)+" "+orderData.order_id);
        }

        progressDialog = new ProgressDialog(PaymentIFIndosatActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        // Neither back nor an outside touch can cancel the dialog, so the user waits until
        // showCheckout dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The single empty-string argument is passed through to loadCheckout, which does not use
        // it.
        new CheckoutTask().execute(new String[]{""});
    }

    /**
     * Raw AsyncTask: doInBackground always returns null, so the parsed reply reaches the UI step
     * through the checkout field and not through the result.
     */
    class CheckoutTask extends AsyncTask {
        CheckoutPaymentDompetku checkout;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCheckout((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCheckout((String) result);
        }

        protected String loadCheckout(String... arg) {
            try {
                // The token is joined to url with a leading '?'. With url U and token abc, the
                // request goes to U?token_tiket=abc.
                String tiketkey = "?token_tiket="+token;
                String url_pass = url + tiketkey;
                WebFetcher wf = new WebFetcher(url_pass, getApplicationContext());

                String email  = prefs.getString("emailLoginAddress", "");

                Map<String, String> headers = new HashMap<>();
                // Every checkout request carries the header platform: ANDROID.
                headers.put("platform", "ANDROID");
                wf.setExtraHeaders(headers);

                Map<String, String> map = new HashMap<String, String>();

                // the e-mail is quoted so that it cannot break out of the JSON body
                String response = wf.postRaw("", "{\"bypass_tiket\" : \"1\", \"email\" : "+JSONObject.quote(email)+"}", true);
                DebugLog.logInfo("zz", response);
                Gson gson = new Gson();


                // Any network or parse exception is caught below and leaves checkout null, which
                // showCheckout reports as a connection error.
                checkout = gson.fromJson(response, CheckoutPaymentDompetku.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected void showCheckout(String response) {
            // This calls AsyncTask's default onPostExecute, which does nothing; the real handling
            // is the branch below.
            super.onPostExecute(response);
            if (checkout == null) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
                PaymentIFIndosatActivity.this.finish();
            } else {
                // The status match ignores case, so SUCCESS and Success both pass; a null status
                // would throw here.
                if (checkout.status.toLowerCase().equals("success".toLowerCase())) {
                        // Without a discount price, the row is hidden and reset to zero so a stale
                        // amount never shows.
                        if (checkout.result.discount != null && checkout.result.discount.price != null) {
                            discountView.setText(AppUtils2.formatNegativePrice(checkout.result.discount.price));
                            discountLayout.setVisibility(View.VISIBLE);
                        } else {
                            discountView.setText(AppUtils2.formatNegativePrice(0.0));
                            discountLayout.setVisibility(View.GONE);
                        }
                        // grand_total is shown as the price line and grand_total_final as the
                        // amount to pay; the tax line is always zero on this screen.
                        priceView.setText(AppUtils2.formatPrice(checkout.result.grand_total));
                        totalPriceView.setText(AppUtils2.formatPrice(checkout.result.grand_total_final));
                        taxView.setText(AppUtils2.formatPrice(0.0));

                        // The click listener is attached only after a successful checkout, so
                        // before the reply or after a failure this code gives the button no
                        // action.
                        klikBcaButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(v.getContext())
                                        .setTitle(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM)
                                        .setMessage(R.string.Tiket_PAYMENT_DompetkuPlus_warning)
                                        .setPositiveButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                analyticsHelper.trackEvent("Click","Button", "DompetkuNext");
                                                // The next screen gets the confirmation URL and, for
                                                // both order types, the order under the flightData
                                                // key, plus the hotel flag so it can tell the two
                                                // apart. This screen then finishes, so back does not
                                                // return to it.
                                                Intent i = new Intent(getApplicationContext(), PaymentIFCreditCardActivity.class);
                                                i.putExtra("url", checkout.result.payment_confirmation.url);
                                                if(isHotelOrder){
                                                    i.putExtra("flightData", hotelOrder);
                                                    // The purchase is tracked with grand_total_final and
                                                    // zero tax before the next screen starts.
                                                    analyticsHelper.trackPurchase("dompetkuplus", hotelOrder, checkout.result.grand_total_final, 0.0, getCurrency());
                                                }else {
                                                    i.putExtra("flightData", orderData);
                                                    analyticsHelper.trackPurchase("dompetkuplus", orderData, checkout.result.grand_total_final, 0.0, getCurrency());
                                                }
                                                i.putExtra(PaymentActivity.EXTRA_HOTEL,isHotelOrder);
                                                startActivity(i);
                                                PaymentIFIndosatActivity.this.finish();
                                            }
                                        })
                                        .setNegativeButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null)
                                        .show();
                            }
                        });
                } else {
                    // A non-empty server message is shown as given; otherwise the generic
                    // connection error is used. The screen closes either way.
                    if (checkout.message != null && !checkout.message.isEmpty()){
                        AppUtils2.showLongToast(getApplicationContext(), checkout.message);
                    } else{
                        AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
                    }
                    PaymentIFIndosatActivity.this.finish();
                }
            }
            // Reached on every path, including after finish(), so the dialog never stays up.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
