/*
 * Hosts a payment page in a WebView and turns its redirects into booking outcomes. onCreate
 * chooses the title and analytics screen from the "cc" extra. It reads the checkout token from the
 * app session for hotels or from shared preferences for flights, then loads the given URL with
 * token, output and language parameters appended. The WebViewClient sorts every redirect: a
 * success marker consumes the token and shows the order-id dialog that leads to TiketTabActivity,
 * a failure marker shows an error dialog, and anything else loads in place. Page popups go into
 * one extra WebView, and a menu item saves a screenshot once storage permission is granted.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.PermissionUtils;
import screenshot.capture.util.ScreenshotHelper;

/**
 *
 * its used for webView (payment)
 *
 */
public class PaymentCreditCardActivity extends BaseActivity {

    /**
     * Requested under code 100 in takeScreenshot; onRequestPermissionsResult matches that same
     * code to resume saving.
     */
    private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private WebView mWebView;
    private SharedPreferences prefs;
    private gSonMyOrder order;
    private MyorderHotel hotelOrder;
    /**
     * Container frame for the popup view, distinct from mWebViewPop below despite the
     * near-identical name.
     */
    private FrameLayout mWebviewPop;
    private ProgressBar mProgressBar;
    private String Token = "", Url = "";
    /**
     * The single popup WebView; null means no popup is open, which is the condition onCreateWindow
     * checks before creating one.
     */
    private WebView mWebViewPop = null;
    private Toolbar toolbar4;
    private Bitmap screenshot;
    /**
     * Selects the token source, which order type the "myorder" extra is read as, and whose order
     * id showPaymentDialog formats.
     */
    private Boolean isHotel = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_payment_creditcard);

        toolbar4 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar4);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar4.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar4.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing "cc" extra defaults to 1, giving the credit card title; any other value gives
        // the debit title and the BTN screen name.
        if (getIntent().getIntExtra("cc", 1) == 1){
            setupToolbar(getString(R.string.page_creditCard), null);
            analyticsHelper.trackScreen("/PaymentCreditCardActivity");
        } else {
            setupToolbar(getString(R.string.Tiket_PAYMENT_Online_BTN_Debit), null);
            analyticsHelper.trackScreen("/PaymentBTNActivity");
        }

        // Both branches read the same "myorder" extra, so only one of hotelOrder and order is set.
        // The flight token defaults to an empty string when the preference is absent.
        isHotel = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);
        if(isHotel){
            Token = AnalyticsApplication.getInstance().getSession().getToken();
            hotelOrder = getIntent().getParcelableExtra("myorder");
        }
        else {
            prefs = getSharedPreferences(getString(R.string.pref_key), 0);
            Token = prefs.getString("Token", "");
            order = getIntent().getParcelableExtra("myorder");
        }
        Url = getIntent().getStringExtra("url");
        // With no URL there is nothing to load, so the activity finishes before any view or
        // WebView setup runs.
        if(Url==null) {
            AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
            finish();
            return;
        }


        mWebviewPop = (FrameLayout) findViewById(R.id.webview_frame);
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                DebugLog.logInfo("zz", "redirect Url : " + url);

                if (url.contains("status=200")) { //Sukses
                    // On success the token is consumed. Hotel flow blanks the session token;
                    // flight flow keeps it as "OldToken", blanks "Token" and "TokenIF", sets
                    // "AlreadyBooked", and commits synchronously before the dialog appears.
                    if(isHotel)AnalyticsApplication.getInstance().getSession().setToken(""); else {
                        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE).edit();
                        editor.putString("OldToken", Token);
                        editor.putString("Token", "");
                        editor.putString("TokenIF", "");
                        editor.putBoolean("AlreadyBooked", true);
                        editor.commit();
                    }

                    // If building or showing the dialog throws, the same toast and navigation that
                    // the dialog's Ok button performs are run directly.
                    try {

                        showPaymentDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Tiket_PAYMENT_CreditCard_Success));
                        Intent it = new Intent(getApplicationContext(), TiketTabActivity.class);
                        it.putExtra("checkorder", true);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(it);
                    }

                }
                else if (url.contains("status=300")){
                    showMessageDialog(getString(R.string.suc_gagal_membayar), 0);
                }
                else if (url.toLowerCase().contains("indonesiaflight".toLowerCase())){

                    if(isHotel)AnalyticsApplication.getInstance().getSession().setToken(""); else {
                        analyticsHelper.trackPurchase("creditcard", order, order.total, 0d, getCurrency());
                        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE).edit();
                        editor.putString("OldToken", Token);
                        editor.putString("Token", "");
                        editor.putString("TokenIF", "");
                        editor.putBoolean("AlreadyBooked", true);
                        editor.commit();
                    }
                    try {

                        showPaymentDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                        AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Tiket_PAYMENT_CreditCard_Success));
                        Intent it = new Intent(getApplicationContext(), TiketTabActivity.class);
                        it.putExtra("checkorder", true);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(it);
                    }
                }
                else {
                    // The progress bar shown here is hidden again by onProgressChanged.
                    mProgressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView webView, int progress) {

                // Progress of 99 or 100 both hide the bar.
                if (progress >= 99) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message msg) {

                if (mWebViewPop == null) {
                    mWebViewPop = new WebView(getApplicationContext());
                    mWebViewPop.setVerticalScrollBarEnabled(false);
                    mWebViewPop.setHorizontalScrollBarEnabled(false);
                    mWebViewPop.setWebViewClient(new PopupWebViewClient());
                    mWebViewPop.getSettings().setDomStorageEnabled(true);
                    mWebViewPop.getSettings().setJavaScriptEnabled(true);
                    mWebViewPop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mWebviewPop.addView(mWebViewPop);

                    WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                    transport.setWebView(mWebViewPop);
                    msg.sendToTarget();
                    return true;
                }
                return false;
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (mWebViewPop != null && window == mWebViewPop) {
                    mWebviewPop.removeView(mWebViewPop);
                    mWebViewPop.destroy();
                    mWebViewPop = null;
                }
            }

        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);

        DebugLog.logInfo("zz", "Url called : " + Url + "&checkouttoken=" + Token + "&output=json&lang=" + getLanguage());
        // Parameters are joined with "&", so Url must already carry a query string. For example,
        // "pay?id=5" becomes "pay?id=5&checkouttoken=T&output=json&lang=L".
        mWebView.loadUrl(Url + "&checkouttoken=" + Token + "&output=json&lang=" + getLanguage());
    }

    /**
     * Not cancelable, so the user must press Ok. When i is 0, Ok opens TiketTabActivity with
     * CLEAR_TOP and SINGLE_TOP; any other value only closes the dialog.
     */
    public void showMessageDialog(final String message, final int i)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getString(R.string.suc_status_membayar));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(i==0) {
                    Intent it = new Intent(getApplicationContext(), TiketTabActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                }
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The message is payment_dialog_web formatted with the id of whichever order matches isHotel.
     * Any exception here reaches the callers' catch blocks, which perform the Ok action
     * themselves.
     */
    private void showPaymentDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Ok shows the success toast and opens TiketTabActivity with "checkorder" set to true.
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Tiket_PAYMENT_CreditCard_Success));
                Intent it = new Intent(getApplicationContext(), TiketTabActivity.class);
                it.putExtra("checkorder", true);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            }
        });
        builder.setCancelable(false);
        builder.setMessage(String.format(getString(R.string.payment_dialog_web), (isHotel ? hotelOrder.order_id : order.order_id)));

        builder.setTitle(R.string.payment_dialog_attention);
        builder.show();
    }

    /**
     * Returns false for every URL, so the popup WebView loads links itself; each URL is logged.
     */
    private class PopupWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            DebugLog.logInfo("zz", "UriWebViewClientPopUp : " + url);
            Uri uri = Uri.parse(url);
            if (uri.getHost() == null) {
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            DebugLog.logInfo("onReceivedSslError", "onReceivedSslError");
            DebugLog.logInfo("onReceivedSslError", "SSLERROR : " + error.toString());
            DebugLog.logInfo("onReceivedSslError", "handler : " + handler.toString());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 99 is the value onOptionsItemSelected matches to take the screenshot.
        menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_screenshot).getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The event is consumed either way, but the activity finishes only on API level 11
                // or higher.
                if (Build.VERSION.SDK_INT >= 11) finish();
                return true;
            case 99:
                takeScreenshot();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void takeScreenshot() {

        // Saves at once when the permission is already held. Otherwise it asks with code 100, and
        // saving resumes in onRequestPermissionsResult.
        if (PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            saveScreenshot();
        } else {
            PermissionUtils.requestPermissions(this, storagePermissions, 100);
        }
    }

    private void saveScreenshot() {
        try {
            // Captures only the main WebView, not the popup. The toast shows the saved file's
            // absolute path, and any exception in capture or save shows the "not saved" toast.
            screenshot = ScreenshotHelper.getInstance().takeScreenshot(mWebView);
            Toast.makeText(PaymentCreditCardActivity.this, "Screenshot Saved at " + ScreenshotHelper.getInstance().saveScreenshot(PaymentCreditCardActivity.this, screenshot, "indonesiaFlight").getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PaymentCreditCardActivity.this, "Screenshot not saved", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 100:

                // PermissionUtils chooses granted or denied from grantResults. onGranted also
                // checks the first result, which is the single storage permission requested. Other
                // request codes are ignored.
                PermissionUtils.handleGrantResults(grantResults, new PermissionUtils.PermissionCallback() {

                    @Override
                    public void onGranted() {

                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            saveScreenshot();
                        }
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(PaymentCreditCardActivity.this, getResources().getString(R.string.fragment_scan_qrcode_permissionStorageFailed), Toast.LENGTH_SHORT).show();
                    }

                });
                break;
        }
    }
}
