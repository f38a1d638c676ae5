/*
 * Loads a payment page for one order in a WebView and turns the page's navigation into the app's
 * checkout state. onCreate reads the order and token the same way the list screen does, or
 * finishes with a connection-error toast when no url was passed. Otherwise it loads the url with
 * checkout token, language, currency and output parameters appended. The WebViewClient watches
 * every navigation for confirmation or done markers and sets paymentConfirmed, which closePayment
 * reads: once set, leaving clears the stored token and shows a dialog that leads to the order tab;
 * otherwise the screen just finishes. Pop-up windows opened by the page get a second WebView
 * stacked in the same frame, and a menu item saves a screenshot of the page once storage
 * permission is held.
 */
package indonesia.flight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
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

public class PaymentVirtualAccountDetailActivity extends BaseActivity {

    /**
     * The list screen passes the chosen entry's title under this key; here it becomes the toolbar
     * title.
     */
    public static String TOOLBAR_EXTRA_KEY = "toolbar";
	/**
	 * Requested with request code 100, which onRequestPermissionsResult matches.
	 */
	private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
	private WebView webView;

	private Toolbar toolbar8;

	private gSonMyOrder myOrder;
	private MyorderHotel hotelOrder;
	private String token = "";
	private String url = "";
	private Boolean isHotel = false;

	private ProgressBar progressBar;
	private FrameLayout webFrame;
	/**
	 * Holds the single child window the page may open; it is null whenever no pop-up is shown.
	 */
	private WebView popupWebView = null;
	private String toolbarTitle = "";

    private Bitmap screenshot;
	private SharedPreferences prefs;
	String orderId = "";
	/**
	 * Set by the main WebViewClient; closePayment uses it to choose between the checkout-finished
	 * dialog and a plain finish.
	 */
	private Boolean paymentConfirmed = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activiy_payment_creditcard);

		analyticsHelper.trackScreen("/PaymentVirtualAccountActivity");

		isHotel = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);
		toolbarTitle = getIntent().getStringExtra(TOOLBAR_EXTRA_KEY);

		/*INIT VIEW*/
		toolbar8 = (Toolbar) findViewById(R.id.toolbar);
		webFrame = (FrameLayout) findViewById(R.id.webview_frame);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		toolbar8 = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar8);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar8.setNavigationIcon(R.drawable.ic_arrow_back);
		setupToolbar(toolbarTitle, null);
		// The arrow goes through closePayment, just like the back key, so both lead to the same
		// exit path.
		toolbar8.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				closePayment();
			}
		});

		url = getIntent().getStringExtra("url");

		// The order is read before the url check, and the branch must match the order type passed
		// under "myorder".
		if (isHotel) {
			token = AnalyticsApplication.getInstance().getSession().getToken();
			hotelOrder = getIntent().getParcelableExtra("myorder");
			orderId = hotelOrder.order_id;
		} else {
			prefs = this.getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
			token = prefs.getString("Token", "");
			myOrder = getIntent().getParcelableExtra("myorder");
			orderId = myOrder.order_id;
		}

		// A missing url ends the screen at once; the return skips all WebView setup.
		if (url == null) {
			finish();
			AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
			return;
		}

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				DebugLog.logInfo("zz", "Url : " + url);

				if(url.contains("checkout_confirmation")){
					paymentConfirmed = true;
				}

				if(url.contains("checkout_done")){
                    paymentConfirmed = true;
					closePayment();
				} else {
					// Both sides are lower-cased, so urls holding the marker string in any letter
					// case are neither loaded nor shown.
					if (!url.toLowerCase().contains("TravelApp".toLowerCase())) {
						// The bar shown here is hidden again by onProgressChanged when the new
						// page reaches 100.
						progressBar.setVisibility(View.VISIBLE);
						view.loadUrl(url);
					}
				}
				return true;
			}
		};

		webView.setWebViewClient(webViewClient);


		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100, so only a fully loaded page hides the bar.
				if (progress > 99) {
					progressBar.setVisibility(View.GONE);
				}

			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				if (popupWebView == null) {
					popupWebView = new WebView(PaymentVirtualAccountDetailActivity.this);
					popupWebView.setVerticalScrollBarEnabled(false);
					popupWebView.setHorizontalScrollBarEnabled(false);
					popupWebView.setWebViewClient(new PopupWebViewClient());
					popupWebView.getSettings().setJavaScriptEnabled(true);
					popupWebView.getSettings().setDomStorageEnabled(true);
					popupWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

					// Added full size to the same frame as the main WebView, so it covers the
					// payment page until closed.
					webFrame.addView(popupWebView);
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(popupWebView);
					resultMsg.sendToTarget();
					return true;
				}
				return false;
			}

			@Override
			public void onCloseWindow(WebView window) {
				// Only our own pop-up is removed; destroying it and nulling the field lets the
				// next onCreateWindow create a fresh one.
				if (popupWebView != null && window == popupWebView) {
					webFrame.removeView(popupWebView);
					popupWebView.destroy();
					popupWebView = null;
				}
			}
		};

		webView.setWebChromeClient(chromeClient);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setAppCacheEnabled(false);

		// Parameters are joined with "&", so the passed url is expected to already carry a query.
		// For example "pay?id=5" becomes
		// "pay?id=5&checkouttoken=…&lang=…&currency=IDR&output=json".
		webView.loadUrl(url + "&checkouttoken=" + token + "&lang=" + getLanguage() + "&currency=IDR&output=json");

		DebugLog.logInfo("zz", url + "&lang=" + getLanguage() + "&currency=IDR&output=json");
	}

	@Override
	public void onBackPressed() {
		closePayment();
	}

	/**
	 * When confirmed, hotel orders blank the session token. Flight orders keep the old token under
	 * "OldToken", blank "Token" and set "AlreadyBooked", with commit writing synchronously before
	 * the dialog appears. Without confirmation the screen only finishes.
	 */
	private void closePayment() {
		if(paymentConfirmed) {
			if (isHotel) {
				AnalyticsApplication.getInstance().getSession().setToken("");
			} else {
				SharedPreferences prefs = this.getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("OldToken", token);
				editor.putString("Token", "");
				editor.putBoolean("AlreadyBooked", true);
				editor.commit();
			}
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Tiket_PAYMENT_VA_Success));
							Intent intent = new Intent(getApplicationContext(), TiketTabActivity.class);
							intent.putExtra("checkorder", true);
							// CLEAR_TOP drops the screens above an existing tab activity, so back
							// from the order tab does not return to this payment flow.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});

			// Not cancelable, so the Ok button is the only way out of the dialog and always leads
			// to the order tab.
			alertDialog.setCancelable(false);
			alertDialog.setMessage(String.format(getString(R.string.payment_dialog_checkout), orderId));
			alertDialog.setTitle(R.string.payment_dialog_attention);
			alertDialog.show();
		}else{
			finish();
		}
	}

	/**
	 * Returns false for every url, so the pop-up follows its own navigation without the main
	 * client's marker checks; on a certificate error the load is cancelled.
	 */
	private class PopupWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Uri.parse(url).getHost() == null) {

			}
			return false;
		}
		@Override
		public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
			DebugLog.logInfo("onReceivedSslError", "onReceivedSslError");
			handler.cancel();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 99 is the one onOptionsItemSelected routes to shareScreenshot.
		SubMenu subMenu = menu.addSubMenu(0, 99, 0, "Share");

		MenuItem subMenuItem = subMenu.getItem();
		subMenuItem.setIcon(R.drawable.ic_screenshot);
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
			case 99:
				shareScreenshot();
			break;
			// The home item ends the screen with finish alone, without going through closePayment.
			case android.R.id.home:
				if (Build.VERSION.SDK_INT >= 11) {
					finish();
				}
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	private void shareScreenshot() {

		// With permission held the screenshot is saved at once; otherwise the request is made and
		// saving resumes from the permission callback.
		if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveScreenshot();
		} else {
			PermissionUtils.requestPermissions(this, storagePermissions, 100);
		}

	}

    private void saveScreenshot() {
        try {
            // Only the main webView is captured; any failure while capturing or saving is caught
            // and reported with a toast instead of ending the screen.
            screenshot = ScreenshotHelper.getInstance().takeScreenshot(webView);
			Toast.makeText(this, "Screenshot Saved at "+ ScreenshotHelper.getInstance().saveScreenshot(this, screenshot, "travelApp").getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
			Toast.makeText(this, "Screenshot not saved", Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 100:
				// PermissionUtils picks onGranted or onDenied from grantResults, and onGranted
				// also checks the first result itself before saving.
				PermissionUtils.handleGrantResults(grantResults, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            saveScreenshot();
						}
					}

					@Override
					public void onDenied() {
						Toast.makeText(PaymentVirtualAccountDetailActivity.this, getResources().getString(R.string.fragment_scan_qrcode_permissionStorageFailed), Toast.LENGTH_SHORT).show();
					}
				});
				break;
		}
	}

}
