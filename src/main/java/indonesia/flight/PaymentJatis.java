/*
 * Runs bank-transfer payment for an already-placed flight or hotel order through one server url,
 * in two GET steps. onCreate reads the extras and the token, fills the instruction texts from HTML
 * string resources and starts PriceCheckTask, which shows the price breakdown or closes the screen
 * on error. Ticking the checkbox enables the confirm button, and a click starts BankBookingTask.
 * It calls the same url with btn_booking=1 and, on success, clears the stored token and opens
 * PaymentJatisConfirm with the booking reply. A menu item captures the content layout after the
 * storage permission is granted.
 */
package indonesia.flight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSOnPaymentBankJatisUsed;
import indonesia.flight.gson.gSOnPaymentCheckPrice;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.ListItemTagHandler;
import indonesia.flight.util.PermissionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import screenshot.capture.util.ScreenshotHelper;

public class PaymentJatis extends BaseActivity {
    /**
     * Permission requested, with request code 100, before the screenshot is saved.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Sent as the token parameter on both requests; where it comes from depends on isHotelOrder.
     */
    private String token = "";
    private String url = "";
    private Boolean isHotelOrder = false;

    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private BankBookingTask bookingTask;

    private TextView totalView;
    private TextView orderIdView;
    private TextView discountView;
    private Button confirmButton;
    private TextView detailFirstView, detailSecondView, headerView;
    private CheckBox confirmCheckBox;
    private TextView taxView;
    private TextView priceView;
    private Toolbar toolbar5;
    private LinearLayout contentLayout;

    private gSonMyOrder orderData;
    private MyorderHotel hotelOrder;
    /**
     * Holds the last bitmap captured from contentLayout; only saveScreenshot writes it.
     */
    private Bitmap screenshot;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed, even when hidden, so it does not outlive the destroyed window.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_jatis);

        analyticsHelper.trackScreen("/PaymentJatis");
        isHotelOrder = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);
        url = getIntent().getStringExtra("url");
        progressDialog = new ProgressDialog(PaymentJatis.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        // Unlike on the Dompetku screen, the user may cancel this dialog. That only closes it; the
        // running task keeps going.
        progressDialog.setCancelable(true);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        totalView = (TextView) findViewById(R.id.tvHargaTotal);
        orderIdView = (TextView) findViewById(R.id.tvIdPesanan);
        discountView = (TextView) findViewById(R.id.textViewDiskon);
        confirmButton = (Button) findViewById(R.id.buttonSelesaikanPemesanan);
        detailFirstView = (TextView) findViewById(R.id.textViewDetilFisrt);
        detailSecondView = (TextView) findViewById(R.id.textViewDetilSecond);
        headerView = (TextView) findViewById(R.id.textViewHeader);
        confirmCheckBox = (CheckBox) findViewById(R.id.checkBoxConfirm);
        taxView = (TextView) findViewById(R.id.textViewPajak);
        priceView = (TextView) findViewById(R.id.textViewPrice);
        toolbar5 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar5);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar5.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar arrow closes the screen directly, on every API level.
        toolbar5.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupToolbar(getResources().getString(R.string.page_bankJatis), null);

        // Hotel orders use the session token and do not load prefs here; flight orders load prefs
        // and the stored token. Both read the myorder extra and use its order_id at once, so the
        // extra must be present.
        if (isHotelOrder) {
            token = AnalyticsApplication.getInstance().getSession().getToken();
            hotelOrder = getIntent().getParcelableExtra("myorder");
            orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN) + " " + hotelOrder.order_id);
        } else {
            prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
            token = prefs.getString("Token", "");
            orderData = getIntent().getParcelableExtra("myorder");
            orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN) + " " + orderData.order_id);
        }

        // Each change of the checkbox sets the confirm button's enabled state to match it.
        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        // Any tags that Html.fromHtml does not handle itself are passed to ListItemTagHandler.
        detailFirstView.setText(Html.fromHtml(getResources().getString(R.string.Tiket_PAYMENT_JATIS_Detil_First), null, new ListItemTagHandler()));
        detailSecondView.setText(Html.fromHtml(getResources().getString(R.string.Tiket_PAYMENT_JATIS_Detil_Second), null, new ListItemTagHandler()));
        headerView.setText(Html.fromHtml(getResources().getString(R.string.Tiket_PAYMENT_JATIS_Detil_header), null, new ListItemTagHandler()));

        // The price check starts as soon as the views are set up; its reply either fills the
        // amounts or closes the screen.
        new PriceCheckTask().execute(new String[]{""});

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsHelper.trackEvent("Click", "Button", "Transfer Bank Submit");
                // A click starts a new booking task unless one is still running, and the progress
                // dialog shown in its onPreExecute covers the screen while it runs.
                if (bookingTask != null && bookingTask.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                bookingTask = new BankBookingTask();
                bookingTask.execute(new String[]{""});
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item id 99 is the id that onOptionsItemSelected maps to shareScreenshot.
        SubMenu subMenu1 = menu.addSubMenu(0, 99, 0, "Share");
        subMenu1.setIcon(R.drawable.ic_screenshot).getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen only on Honeycomb or later, but it is reported as handled
                // on all versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    finish();
                }
                return true;
            case 99:
                shareScreenshot();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void shareScreenshot() {
        // If the permission is already held, the picture is saved at once; otherwise the result
        // arrives in onRequestPermissionsResult under code 100.
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveScreenshot();
        } else {
            PermissionUtils.requestPermissions(
                    this, STORAGE_PERMISSIONS, 100);
        }
    }

    private void saveScreenshot() {
        try {
            // The bitmap returned for contentLayout is kept in screenshot and passed on with the
            // string indonesiaFlight. The toast shows the path of the returned File; any
            // exception, such as a null File, is printed and a failure toast appears.
            screenshot = ScreenshotHelper.getInstance().takeScreenshot(contentLayout);
            File saved = ScreenshotHelper.getInstance().saveScreenshot(this, screenshot, "indonesiaFlight");
            Toast.makeText(this, "Screenshot Saved at " + saved.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Screenshot not saved", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 100, the screenshot request, is handled; any other code is ignored.
        switch (requestCode) {
            case 100:
                PermissionUtils.handleGrantResults(grantResults, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // onGranted still checks the first result, which belongs to the only
                        // permission requested, before saving.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            saveScreenshot();
                        }
                    }

                    @Override
                    public void onDenied() {
                        // A denial only shows a toast; tapping share again repeats the permission
                        // check.
                        Toast.makeText(PaymentJatis.this, getResources().getString(R.string.fragment_scan_qrcode_permissionStorageFailed), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
        }
    }

    /**
     * As with the Dompetku task, doInBackground returns null and the parsed reply reaches the UI
     * step through the priceCheck field.
     */
    class PriceCheckTask extends AsyncTask {
        gSOnPaymentCheckPrice priceCheck;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPriceCheck((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showPriceCheck((String) result);
        }

        protected String loadPriceCheck(String... arg) {
            try {
                WebFetcher wf = new WebFetcher(url, getApplicationContext());
                Map<String, String> map = new HashMap<String, String>();
                // The price check sends token, output=json, lang and currency; BankBookingTask
                // sends the same to the same url, plus btn_booking=1.
                map.put("token", token);
                map.put("output", "json");
                map.put("lang", getLanguage());
                map.put("currency", getCurrency());
                String response = wf.get("", map);
                DebugLog.logInfo("zz", response);
                Gson gson = new Gson();
                priceCheck = gson.fromJson(response, gSOnPaymentCheckPrice.class);
                // Any exception while fetching or parsing is printed. priceCheck then keeps its
                // last value, which is null when the request itself failed.
                DebugLog.logInfo("zz", priceCheck.result.grand_subtotal + "");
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

        protected void showPriceCheck(String response) {
            super.onPostExecute(response);
            // A null priceCheck, from a failed request or an empty reply, counts as a connection
            // error and closes the screen.
            if (priceCheck == null) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
                PaymentJatis.this.finish();
            } else {
                // Every non-null reply's diagnostic goes to handleDiagnostic before any check
                // here.
                AppUtils2.handleDiagnostic(priceCheck.diagnostic, getApplicationContext(), analyticsHelper, isHotelOrder);
                // A server error message takes priority over the status: it is shown and the
                // screen closes.
                if (priceCheck.diagnostic.error_msgs != null) {
                    AppUtils2.showLongToast(getApplicationContext(), priceCheck.diagnostic.error_msgs);
                    PaymentJatis.this.finish();
                } else {
                    // Amounts are shown only for status "200"; any other status closes the screen.
                    // On success the reply's currency is stored in the static
                    // AppConstants.currencyCode.
                    if (priceCheck.diagnostic.status.equals("200")) {
                        AppConstants.currencyCode = priceCheck.result.currency;
                        // payment_discount is shown as a negative amount, grand_total as the
                        // total, sub_total as the price and payment_charge on the tax line.
                        discountView.setText(AppUtils2.formatNegativePrice(priceCheck.result.payment_discount));
                        totalView.setText(AppUtils2.formatPrice(priceCheck.result.grand_total));
                        priceView.setText(AppUtils2.formatPrice(priceCheck.result.sub_total));
                        taxView.setText(AppUtils2.formatPrice(priceCheck.result.payment_charge));
                    } else {
                        AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
                        PaymentJatis.this.finish();
                    }
                }
            }
            // hide() rather than dismiss() keeps the dialog for the next show(), because
            // BankBookingTask reuses the same instance.
            progressDialog.hide();
        }
    }

    /**
     * Submits the booking. Unlike PriceCheckTask, it never closes the screen on failure, so the
     * user can press confirm again.
     */
    class BankBookingTask extends AsyncTask {
        gSOnPaymentBankJatisUsed bankBooking;

        @Override
        protected Object doInBackground(Object[] params) {
            return submitBankBooking((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBookingResult((String) result);
        }

        protected String submitBankBooking(String... arg) {
            try {
                WebFetcher wf = new WebFetcher(url, getApplicationContext());
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("btn_booking", "1");
                map.put("output", "json");
                map.put("lang", getLanguage());
                map.put("currency", getCurrency());
                String response = wf.get("", map);
                DebugLog.logInfo("zz", response);
                Gson gson = new Gson();
                // A failed request leaves bankBooking null, which shows a connection error but
                // keeps the screen open.
                bankBooking = gson.fromJson(response, gSOnPaymentBankJatisUsed.class);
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

        protected void showBookingResult(String response) {
            super.onPostExecute(response);
            if (bankBooking == null) {
                AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
            } else {
                AppUtils2.handleDiagnostic(bankBooking.diagnostic, getApplicationContext(), analyticsHelper, isHotelOrder);
                // Success needs three checks in order: no error message, a non-null confirm, and
                // status "200". For example, a reply with confirm present and status "500" gives
                // the generic connection error.
                if (bankBooking.diagnostic.error_msgs != null) {
                    AppUtils2.showLongToast(getApplicationContext(), bankBooking.diagnostic.error_msgs);
                } else if (bankBooking.diagnostic.confirm != null) {
                    if (!bankBooking.diagnostic.status.equals("200")) {
                        AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
                    } else {
                        // Hotel orders clear the session token. Flight orders move the token to
                        // OldToken, blank Token and set AlreadyBooked; commit() writes these
                        // synchronously before the next screen opens.
                        if (isHotelOrder) {
                            AnalyticsApplication.getInstance().getSession().setToken("");
                            analyticsHelper.trackPurchase("jatis", hotelOrder, hotelOrder.total, hotelOrder.total_tax, getCurrency());
                        } else {
                            // Purchase tracking uses the order's own total and total_tax, not the
                            // amounts from the price check.
                            analyticsHelper.trackPurchase("jatis", orderData, orderData.total, orderData.total_tax, getCurrency());
                            SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("OldToken", token);
                            editor.putString("Token", "");
                            editor.putBoolean("AlreadyBooked", true);
                            editor.commit();
                        }

                        // The booking reply's currency replaces the one stored by the price check.
                        AppConstants.currencyCode = bankBooking.diagnostic.currency;

                        // PaymentJatisConfirm gets the whole booking reply, the hotel flag and the
                        // order under myorder. This screen then finishes, so back skips it.
                        Intent intent = new Intent(getApplicationContext(), PaymentJatisConfirm.class);
                        intent.putExtra("data", bankBooking);
                        intent.putExtra(PaymentActivity.EXTRA_HOTEL, isHotelOrder);
                        if (isHotelOrder)
                            intent.putExtra("myorder", hotelOrder);
                        else
                            intent.putExtra("myorder", orderData);
                        startActivity(intent);
                        PaymentJatis.this.finish();
                    }
                } else {
                    AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
                }
            }
            // The dialog is hidden on every path, including after a successful hand-off.
            progressDialog.hide();
        }
    }
}
