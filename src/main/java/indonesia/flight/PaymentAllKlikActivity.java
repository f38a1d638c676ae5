/*
 * Hosts a payment page in a WebView for either a hotel or a flight order and turns the page's
 * redirects into app outcomes. onCreate reads the URL, order and token from the launching intent.
 * It appends the checkout token, the language and a fixed IDR currency to the URL, and installs a
 * client that sees every navigation. A status=200 URL, or one containing the app name, clears the
 * stored checkout token and shows a confirmation naming orderId, whose button reopens
 * TiketTabActivity; status=300 shows a failure message instead. Pages that open new windows get a
 * popup WebView stacked in the same frame, and a menu item saves a screenshot once storage
 * permission is granted.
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

public class PaymentAllKlikActivity extends BaseActivity2 {

	/**
	 * Requested with request code 100, which onRequestPermissionsResult matches.
	 */
	private static final String[] storagePermissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Intent extra key under which the caller passes the toolbar title.
	 */
	public static String toolbarExtra = "toolbar";
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Hotel orders read it from the session and flights from the "Token" preference. It is
	 * appended to the payment URL and, for flights, copied to "OldToken" on success.
	 */
	private String checkoutToken = "";
	private String paymentUrl = "";
	private Bitmap screenshot;
	/**
	 * Set from the PaymentActivity.EXTRA_HOTEL extra. It decides where the token lives, which
	 * order type the "myorder" extra is cast to, and how purchase tracking and token clearing run.
	 */
	private Boolean isHotel = false;
	private SharedPreferences prefs;
	private FrameLayout webviewFrame;
	/**
	 * Only one popup exists at a time; window requests while it is open return false, and closing
	 * it clears this field.
	 */
	private WebView popupWebView = null;
	private gSonMyOrder flightOrder;
	private MyorderHotel hotelOrder;
	private String paymentType = "";
	private Toolbar toolbar2;
	private String toolbarTitle = "";
	/**
	 * Copied from whichever order matches isHotel and formatted into the success dialog message.
	 */
	String orderId = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_payment_creditcard);

		analyticsHelper.trackScreen("/PaymentAllKlikPayActivity");

		paymentUrl = getIntent().getStringExtra("url");
		isHotel = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);
		toolbarTitle = getIntent().getStringExtra(toolbarExtra);

		toolbar2 = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar2.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// code to do the HOME
			}
		});
		setupToolbar(toolbarTitle, null);

		webviewFrame = (FrameLayout) findViewById(R.id.webview_frame);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The "myorder" extra must match isHotel: MyorderHotel for hotels and gSonMyOrder
		// otherwise, or the cast throws.
		if (isHotel) {
			checkoutToken = AnalyticsApplication.getInstance().getSession().getToken();
			hotelOrder = (MyorderHotel) getIntent().getParcelableExtra("myorder");
			orderId = hotelOrder.order_id;
		} else {
			prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
			checkoutToken = prefs.getString("Token", "");
			flightOrder = (gSonMyOrder) getIntent().getParcelableExtra("myorder");
			orderId = flightOrder.order_id;
		}
		paymentType = getIntent().getStringExtra("paymenttype");
		if (paymentUrl == null) {
			finish();
			AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
			return;
		}
		// Every navigation goes through here and returns true, so the WebView never follows a URL
		// on its own. Ordinary URLs are loaded explicitly, with the spinner shown.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				DebugLog.logInfo("zz", "Url : " + url);
				// Checks run in order: status=200 wins over status=300 and over the app-name
				// match. So a URL carrying both status=200 and the app name skips purchase
				// tracking.
				if (url.contains("status=200")) {
					try {
						showSuccessDialog();
					} catch (Exception e) {
						e.printStackTrace();
						if (isHotel)
							AnalyticsApplication.getInstance().getSession().setToken("");
						AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Tiket_PAYMENT_CreditCard_Success));
						Intent i = new Intent(getApplicationContext(), TiketTabActivity.class);
						i.putExtra("checkorder", true);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				} else if (url.contains("status=300")) {//gagal membayar
					showMessage(getString(R.string.suc_gagal_membayar), 0);
				} else if (url.toLowerCase().contains("IndonesiaFlight".toLowerCase())) {
					// Purchases are tracked under the passed payment type; hotels with tax,
					// flights with a tax of 0.0.
					if (isHotel)
						analyticsHelper.trackPurchase(paymentType, hotelOrder, hotelOrder.total, hotelOrder.total_tax, getCurrency());
					else {
						// These are the same preference writes that showSuccessDialog repeats for
						// flights. commit writes synchronously before tracking runs.
						SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).edit();
						editor.putString("OldToken", checkoutToken);
						editor.putString("Token", "");
						editor.putString("TokenIF", "");
						editor.putBoolean("AlreadyBooked", true);
						editor.commit();
						analyticsHelper.trackPurchase(paymentType, flightOrder, flightOrder.total, 0.0, getCurrency());
					}
					try {
						showSuccessDialog();
					} catch (Exception e) {
						e.printStackTrace();
						if (isHotel)
							AnalyticsApplication.getInstance().getSession().setToken("");
						AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Tiket_PAYMENT_CreditCard_Success));
						Intent i = new Intent(getApplicationContext(), TiketTabActivity.class);
						i.putExtra("checkorder", true);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				} else {
					progressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				return true;
			}
		});


		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The spinner is hidden only at 100 percent, so a load that stops earlier leaves
				// it showing.
				if (newProgress > 99)
					progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
										  boolean isUserGesture, Message resultMsg) {
				// The new view fills the same frame as the main WebView and is added on top of it.
				if (popupWebView == null) {
					// Popup Window created with a WebView object in it. The 'view' param is the parent view.
					popupWebView = new WebView(PaymentAllKlikActivity.this);
					popupWebView.setVerticalScrollBarEnabled(false);
					popupWebView.setHorizontalScrollBarEnabled(false);
					popupWebView.setWebViewClient(new SslAwareWebViewClient());

					final WebSettings popupSettings = popupWebView.getSettings();
					popupSettings.setJavaScriptEnabled(true);
					popupSettings.setDomStorageEnabled(true);

					FrameLayout.LayoutParams params =
							new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT);

					popupWebView.setLayoutParams(params);
					webviewFrame.addView(popupWebView);

					((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
					resultMsg.sendToTarget();
					return true;
				}

				return false;
			}

			@Override
			public void onCloseWindow(WebView window) {
				if (popupWebView != null && window == popupWebView) {
					webviewFrame.removeView(popupWebView);
					popupWebView.destroy();
					popupWebView = null;
				}
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		// The parameters are joined with "&", so paymentUrl is expected to already carry a query
		// string.
		webView.loadUrl(paymentUrl + "&checkouttoken=" + checkoutToken + "&lang=" + getLanguage() + "&currency=IDR&output=json");
		DebugLog.logInfo("zz", paymentUrl + "&checkouttoken=" + checkoutToken + "&lang=" + getLanguage() + "&currency=IDR&output=json");
	}

	/**
	 * With code 0, pressing OK opens TiketTabActivity with CLEAR_TOP; any other code just closes
	 * the dialog. The dialog cannot be cancelled, so OK is the only way out.
	 */
	public void showMessage(String message, final int code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(getString(R.string.suc_status_membayar));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (code == 0) {
					Intent i = new Intent(getApplicationContext(), TiketTabActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Clears the checkout state before showing the dialog. For hotels it blanks the session token;
	 * for flights it copies Token to OldToken, blanks Token and TokenIF, and sets AlreadyBooked.
	 */
	private void showSuccessDialog() {
		if (isHotel)
			AnalyticsApplication.getInstance().getSession().setToken("");
		else {
			SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).edit();
			editor.putString("OldToken", checkoutToken);
			editor.putString("Token", "");
			editor.putString("TokenIF", "");
			editor.putBoolean("AlreadyBooked", true);
			editor.commit();
		}

		// generate alert dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						AppUtils2.showLongToast(getApplicationContext(), getString(R.string.Tiket_PAYMENT_CreditCard_Success));
						Intent intent = new Intent(getApplicationContext(), TiketTabActivity.class);
						intent.putExtra("checkorder", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
		alertDialogBuilder.setCancelable(false);
		// orderId fills the format placeholder in payment_dialog_web.
		alertDialogBuilder.setMessage(String.format(getString(R.string.payment_dialog_web), orderId));
		alertDialogBuilder.setTitle(R.string.payment_dialog_attention);

		// show alert
		alertDialogBuilder.show();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 99 is matched in onOptionsItemSelected to start the share flow.
		menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_screenshot).
				getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home item finishes only on API 11 or higher, but it is still reported as
				// handled.
				if (Build.VERSION.SDK_INT >= 11)
					finish();
				break;
			case 99:
				onShareClicked();
				break;
			default:
				value = super.onOptionsItemSelected(item);
		}
		return value;
	}


	/**
	 * With permission already granted the screenshot is saved at once. Otherwise permission is
	 * requested, and the save happens in onRequestPermissionsResult.
	 */
	private void onShareClicked() {
		if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			saveScreenshot();

		} else {
			PermissionUtils.requestPermissions(this, storagePermissions, 100);
		}

	}

	/**
	 * Any exception is printed and swallowed, so no toast appears when saving fails.
	 */
	private void saveScreenshot() {
		try {
			screenshot = ScreenshotHelper.getInstance().takeScreenshot(webView);
			Toast.makeText(this,
					"Screenshot Saved at " + ScreenshotHelper.getInstance().saveScreenshot(this, screenshot, "indonesiaFlight").getAbsolutePath(),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Screenshot not saved", Toast.LENGTH_SHORT).show();
		}
	}


	// WebViewClient for popup windows; SSL errors are logged and the load is cancelled
	private class SslAwareWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both branches return false, so every popup navigation loads inside the popup view
			// itself.
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (host == null) {
				return false;
			} else {
				return false;
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			DebugLog.logInfo("onReceivedSslError", "onReceivedSslError");
			handler.cancel();
		}
	}

	/**
	 * Only request code 100 is handled; other codes fall through with no action.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 100:
				PermissionUtils.handleGrantResults(grantResults, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							saveScreenshot();
						}
					}

					@Override
					public void onDenied() {
						// On denial only a toast is shown; pressing share again asks for
						// permission again.
						Toast.makeText(PaymentAllKlikActivity.this,
								getResources().getString(R.string.fragment_scan_qrcode_permissionStorageFailed),
								Toast.LENGTH_SHORT).show();
					}
				});
				break;
		}
	}
}
