/*
 * A payment WebView variant that loads the given URL unchanged and reads the order from the
 * "flightData" extra. Redirects are sorted in order. Status 200 or the success checkout path
 * records the purchase, clears the flight token and shows the order-id dialog. Status 300 shows
 * the failure dialog, the cancel path returns to TiketTabActivity, and anything else loads in
 * place. The redirected flag links shouldOverrideUrlLoading to onDestroy: unless a handled
 * redirect happened, destroying the activity outside a configuration change opens
 * TiketTabActivity. Popups use one extra WebView inside the frame layout.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

/**
 * 
 * its used for webview (payment)
 *
 */
public class PaymentIFCreditCardActivity extends BaseActivity{

	private WebView mWebView;
	private SharedPreferences prefs;
	private gSonMyOrder order;
	private FrameLayout mWebviewPop;
	private ProgressBar mProgressBar;
	private String Token = "", Url = "";
	private WebView mWebViewPop = null;
	/**
	 * Set on every intercepted redirect and cleared only by the load-in-place branch, so it is
	 * true exactly after an outcome branch ran; onDestroy reads it.
	 */
	private boolean redirected = false;
	private Boolean isHotel = false;
	private MyorderHotel hotelOrder;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Exceptions from the switch are logged, and control falls through to the super call.
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if(android.os.Build.VERSION.SDK_INT >= 11) finish();
                    return true;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Leaving without a handled outcome, such as by back or home, still lands on
		// TiketTabActivity. Rotation is skipped, and after an outcome branch has already navigated
		// or shown a dialog no second start happens.
		if (!redirected && !isChangingConfigurations()){
			Intent it = new Intent(getApplicationContext(),TiketTabActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_payment_creditcard);
        analyticsHelper.trackScreen("/PaymentIFWebViewActivity");

		resetTitle();
		prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
		Url = getIntent().getStringExtra("url");

		// Hotel orders come from the session token and MyorderHotel; flights come from the "Token"
		// preference and gSonMyOrder, both from the same extra. Here the token is only saved as
		// "OldToken" on success and is never added to the URL.
		isHotel = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);
		if(isHotel){
			Token = AnalyticsApplication.getInstance().getSession().getToken();
			hotelOrder = getIntent().getParcelableExtra("flightData");
		}
		else {
			prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
			Token = prefs.getString("Token", "");
			order = getIntent().getParcelableExtra("flightData");
		}
		// The extras are read first; a missing URL then finishes the activity before any view
		// setup.
		if(Url==null){
			AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
			finish();
			return;
		}
		
		mWebviewPop = (FrameLayout) findViewById(R.id.webview_frame);
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar  = (ProgressBar) findViewById(R.id.progressBar);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				DebugLog.logInfo("zz", "redirect Url : "+url);
                // The flag is marked before branching so every outcome branch leaves it true; the
                // final else resets it.
                redirected = true;
				if (url.contains("status=200")){
					// Hotel success only records the purchase and leaves the session token alone.
					// Flight success keeps the token as "OldToken", blanks "Token", sets
					// "AlreadyBooked" and commits before recording the purchase.
					if(isHotel)
						analyticsHelper.trackPurchase("creditcard", hotelOrder, hotelOrder.total, 0d, getCurrency());
					else {
						SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE).edit();
						editor.putString("OldToken", Token);
						editor.putString("Token", "");
						editor.putBoolean("AlreadyBooked", true);
						editor.commit();
						analyticsHelper.trackPurchase("creditcard", order, order.total, 0d, getCurrency());
					}
					try{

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
				else if (url.contains("status=300")){
					showMessageDialog(getString(R.string.suc_gagal_membayar), 0);
				}
				else if (url.toLowerCase().contains("checkout/dompetku_plus/success".toLowerCase())){
					if(isHotel)
						analyticsHelper.trackPurchase("creditcard", hotelOrder, hotelOrder.total, 0d, getCurrency());
					else {
						SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE).edit();
						editor.putString("OldToken", Token);
						editor.putString("Token", "");
						editor.putBoolean("AlreadyBooked", true);
						editor.commit();
						analyticsHelper.trackPurchase("creditcard", order, order.total, 0d, getCurrency());
					}
					try{
                        showPaymentDialog();
					}
					catch (Exception e){
						e.printStackTrace();
                        AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Tiket_PAYMENT_CreditCard_Success));
						Intent it = new Intent(getApplicationContext(), TiketTabActivity.class);
						it.putExtra("checkorder", true);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(it);
					}
				}
				else if (url.toLowerCase().contains("checkout/dompetku_plus/cancel".toLowerCase())){
					Intent it = new Intent(getApplicationContext(), TiketTabActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(it);
				}
				else {
					// Ordinary navigation is not an outcome, so the flag is cleared and
					// onDestroy's fallback stays armed.
					redirected = false;
					mProgressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			
			public void onProgressChanged(WebView webView, int newProgress) {
				
				if (newProgress >= 99) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
			
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message msg) {
				// Same one-popup rule as the credit card page, but the popup is sized WRAP_CONTENT
				// with scrollbars on.
				if (mWebViewPop == null) {
					mWebViewPop = new WebView(getApplicationContext());
					mWebViewPop.setVerticalScrollBarEnabled(true);
					mWebViewPop.setHorizontalScrollBarEnabled(true);
					mWebViewPop.setWebViewClient(new PopupWebViewClient());
					mWebViewPop.getSettings().setDomStorageEnabled(true);
					mWebViewPop.getSettings().setJavaScriptEnabled(true);
					mWebViewPop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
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
				// Removing, destroying and nulling the current popup lets a later onCreateWindow
				// create another.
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

		// Url is loaded exactly as passed, with no checkout token or language appended.
		mWebView.loadUrl(Url);
		DebugLog.logInfo("zz", "Url called : "+Url);

	}

	/**
	 * Must be dismissed with Ok. Code 0 opens TiketTabActivity, and redirected is already true, so
	 * onDestroy adds no extra start.
	 */
	public void showMessageDialog(final String message, final int i)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(PaymentIFCreditCardActivity.this);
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
	 * Formats the order id of the order matching isHotel. Exceptions are caught by the callers,
	 * which then toast and navigate themselves.
	 */
	private void showPaymentDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(PaymentIFCreditCardActivity.this);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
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
	 * Lets the popup follow its own links by returning false, and logs each URL. SSL errors go to
	 * the default handling through super and are then logged.
	 */
	private class PopupWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url){

			DebugLog.logInfo("zz","UriWebViewClientPopUp : "+ url);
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
    
}
