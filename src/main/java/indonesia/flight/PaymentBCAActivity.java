/*
 * Takes payment for an existing flight or hotel order through KlikBCA. On creation it reads the
 * order and a session token, fetches the current price breakdown from the URL passed in the
 * intent, and then waits for the user to submit a KlikBCA user ID. PriceCheckTask runs first from
 * onCreate, and BookingTask runs only when the button is pressed; both share the token, apiUrl,
 * progress dialog and orderCompleted flag. A successful booking clears the stored token, swaps the
 * form for a success panel and sets orderCompleted, which changes how back and onDestroy behave. A
 * menu item saves a screenshot of the content layout once storage permission is held.
 */
package indonesia.flight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSOnPaymentBCAUsed;
import indonesia.flight.gson.gSOnPaymentCheckPrice;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.PermissionUtils;
import screenshot.capture.util.ScreenshotHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PaymentBCAActivity extends BaseActivity {
	private Button klikBcaButton;
	private EditText klikBcaInput;
	/**
	 * Both start empty; PriceCheckTask treats an empty token as an order with nothing left to pay
	 * and closes the screen.
	 */
	private String token = "", apiUrl = "";
	/**
	 * Only one of myOrder and hotelOrder is filled, chosen by isHotelOrder; the other stays null,
	 * so every read checks isHotelOrder first.
	 */
	private gSonMyOrder myOrder;
	private MyorderHotel hotelOrder;
	private TextView totalPriceView, orderIdView, discountView, priceView, taxView;
	private LinearLayout successLayout, formLayout, contentLayout;
	private ProgressDialog progressDialog;
	/**
	 * Set true by a successful booking, or by PriceCheckTask when the token is empty; read by
	 * onBackPressed and onDestroy.
	 */
	private Boolean orderCompleted = false;
	private SharedPreferences prefs;
	private TextView messageView, resultView;
	private Boolean isHotelOrder = false;
	private Toolbar toolbar3;

	/**
	 * Requested with code 100, the only code onRequestPermissionsResult handles.
	 */
	private static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	protected void onDestroy() {
		// After payment, leaving this screen opens TiketTabActivity with checkorder set; NEW_TASK
		// is needed because the intent is started from the application context, and CLEAR_TOP
		// removes activities stacked above an existing instance.
		if (orderCompleted) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			Intent i = new Intent(getApplicationContext(),
					TiketTabActivity.class);
			i.putExtra("checkorder", true);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		super.onDestroy();
		// The dialog, shown or only hidden, is closed here so it does not outlive a window that is
		// being destroyed.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.hide();
		}
	}

	@Override
	public void onBackPressed() {
		// Once paid, back goes through a confirmation dialog; before payment it behaves normally.
		if (orderCompleted) {
			showLeaveConfirmDialog();
		} else
			super.onBackPressed();
	}

	private void showLeaveConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(
				R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		builder.setNegativeButton(
				R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null);
		// The order id formatted into the message comes from whichever order matches isHotelOrder.
		builder.setMessage(String.format(getString(R.string.payment_dialog),
				isHotelOrder ? hotelOrder.order_id : myOrder.order_id));
		builder.setTitle(R.string.payment_dialog_attention);
		builder.show();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_bca);
		analyticsHelper.trackScreen("/PaymentBCAActivity");
		// This flag picks the token source: hotel orders use the app session, flight orders use
		// the "Token" shared preference.
		this.isHotelOrder = getIntent().getBooleanExtra(
				PaymentActivity.EXTRA_HOTEL, false);
		// The same endpoint serves both the price check and the booking; both tasks fetch it with
		// an empty path.
		apiUrl = getIntent().getStringExtra("url");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		messageView = (TextView) findViewById(R.id.textViewMessage);
		resultView = (TextView) findViewById(R.id.textViewResult);
		totalPriceView = (TextView) findViewById(R.id.tvHargaTotal);
		orderIdView = (TextView) findViewById(R.id.tvIdPesanan);
		discountView = (TextView) findViewById(R.id.textViewDiskon);
		klikBcaInput = (EditText) findViewById(R.id.editTextUserKlikBca);
		klikBcaButton = (Button) findViewById(R.id.buttonKlikBca);
		taxView = (TextView) findViewById(R.id.textViewPajak);
		priceView = (TextView) findViewById(R.id.textViewPrice);

		toolbar3 = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar3);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar3.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar3.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});
		setupToolbar(getResources().getString(R.string.page_klikbca), null);


		successLayout = (LinearLayout) findViewById(R.id.linearLayoutSuccessPayment);
		formLayout = (LinearLayout) findViewById(R.id.linearLayoutFormKlikBCA);

		// The "myorder" parcelable is cast to the hotel or flight type according to the flag, so
		// the extra must match EXTRA_HOTEL.
		if (isHotelOrder) {
			token = AnalyticsApplication.getInstance().getSession().getToken();
			this.hotelOrder = (MyorderHotel) getIntent().getParcelableExtra(
					"myorder");
			orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN)
					+ " " + hotelOrder.order_id);
		} else {
			prefs = getSharedPreferences(getString(R.string.pref_key),
					Context.MODE_PRIVATE);
			token = prefs.getString("Token", "");
			this.myOrder = (gSonMyOrder) getIntent().getParcelableExtra(
					"myorder");
			orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN)
					+ " " + myOrder.order_id);
		}
		// Runs at once; any failed price check finishes the activity before the user can book.
		this.new PriceCheckTask().execute("");

		klikBcaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty ID is rejected; any other text, including spaces, is sent as
				// typed.
				if (klikBcaInput.getText().toString().equals(""))
					AppUtils2.showToastResource(v.getContext(),
							R.string.err_ID_KLIK_BCA_empty);
				else {
					analyticsHelper.trackEvent("Click",
							"Button", "KlikBCA Submit ID");
					new BookingTask()
							.execute(klikBcaInput.getText().toString());
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 99 is matched in onOptionsItemSelected to trigger the screenshot.
		SubMenu subMenu = menu.addSubMenu(
				Menu.NONE, 99, 0, "Share");
		subMenu.setIcon(R.drawable.ic_screenshot);
		subMenu.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
			case 99:
				checkStoragePermissionAndSaveScreenshot();
				return true;
			case android.R.id.home:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					finish();
				return true;
			default:
				return super.onOptionsItemSelected(menuitem);
		}
	}

	/**
	 * With permission held, the screenshot is saved now; otherwise it is saved later from
	 * onRequestPermissionsResult.
	 */
	private void checkStoragePermissionAndSaveScreenshot() {
		if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			saveScreenshot();
		} else {
			PermissionUtils.requestPermissions(this, STORAGE_PERMISSIONS, 100);
		}
	}

	private Bitmap screenshot;

	private void saveScreenshot() {
		try {
			screenshot = ScreenshotHelper.getInstance().takeScreenshot(contentLayout);
			Toast.makeText(this, "Screenshot Saved at " + ScreenshotHelper.getInstance().saveScreenshot(this, screenshot, "indonesiaFlight").getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Screenshot not saved", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
		// Results for request codes other than 100 are ignored.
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
						Toast.makeText(PaymentBCAActivity.this,
								getResources().getString(R.string.fragment_scan_qrcode_permissionStorageFailed),
								Toast.LENGTH_SHORT).show();
					}
				});
				break;
		}
	}

	/**
	 * Posts the KlikBCA user ID with the session token and, on a confirmed response, completes the
	 * order locally and shows the payment steps.
	 */
	class BookingTask extends AsyncTask<String, Void, String> {
		gSOnPaymentBCAUsed bookingResponse;

		@Override
		protected String doInBackground(String... args) {
			String str = "";
			try {
				WebFetcher webfetcher = new WebFetcher(
						apiUrl, getApplicationContext());

				// These parameters match the price check's except for btn_booking and user_bca.
				Map<String, String> functionParams = new HashMap<String, String>();
				functionParams.put("token", token);
				functionParams.put("btn_booking", "1");
				functionParams.put("user_bca", args[0]);
				functionParams.put("output",
						"json");
				functionParams.put("lang", getLanguage());
				functionParams.put("currency", getCurrency());
				str = webfetcher.get("", functionParams);
				DebugLog.logInfo("zz", str);

				Gson gsonObj = new Gson();
				bookingResponse = gsonObj.fromJson(str,
						gSOnPaymentBCAUsed.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Cases are checked in order: no response, then server error messages, then a confirm
			// block with status "200"; anything else shows a connection error.
			if (bookingResponse == null) {
				AppUtils2.showToastResource(getApplicationContext(),
						R.string.err_connectionError);
			} else {
				AppUtils2.handleDiagnostic(bookingResponse.diagnostic,
						getApplicationContext(), analyticsHelper, isHotelOrder);
				if (bookingResponse.diagnostic.error_msgs != null) {
					AppUtils2.showLongToast(getApplicationContext(),
							bookingResponse.diagnostic.error_msgs);
				} else if (bookingResponse.diagnostic.confirm != null) {
					if (!bookingResponse.diagnostic.status.equals("200"))
						AppUtils2.showToastResource(getApplicationContext(),
								R.string.err_connectionError);
					else {
						// Hotel orders clear the session token. Flight orders keep the old token
						// as OldToken, blank Token and TokenIF, and set AlreadyBooked; commit
						// writes these synchronously before the field is cleared.
						if (isHotelOrder) {
							AnalyticsApplication.getInstance().getSession()
									.setToken("");
							analyticsHelper.trackPurchase("klikbca",
									hotelOrder, hotelOrder.total,
									hotelOrder.total_tax, getCurrency());
						} else {
							AppUtils2.processData(PaymentBCAActivity.this, myOrder.data.get(0));
							analyticsHelper.trackPurchase("klikbca", myOrder,
									myOrder.total,
									myOrder.total_tax, getCurrency());
							SharedPreferences.Editor editor = getSharedPreferences(
									getString(R.string.pref_key),
									Context.MODE_PRIVATE).edit();
							editor.putString("OldToken", token);
							editor.putString("Token", "");
							editor.putString("TokenIF", "");
							editor.putBoolean("AlreadyBooked",
									true);
							editor.commit();
							token = "";
						}

						InputMethodManager lManager = (InputMethodManager) getApplicationContext()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						lManager.hideSoftInputFromWindow(getWindow()
								.getDecorView().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						messageView.setText(bookingResponse.message);
						if (bookingResponse.steps.step != null) {
							// Steps are joined with two line breaks each, so ["A","B"] becomes
							// "A<br/><br/>B<br/><br/>" and is rendered as HTML.
							Iterator iterator = bookingResponse.steps.step.iterator();
							String list = "";
							while (iterator.hasNext()) {
								list += (String) iterator.next() + "<br/><br/>";
							}
							Spanned spanned = Html.fromHtml(list);
							resultView.setText(spanned,
									TextView.BufferType.SPANNABLE);
						}
						formLayout.setVisibility(View.GONE);
						successLayout.setVisibility(View.VISIBLE);
						// Set only on full success, after the success panel replaces the form.
						orderCompleted = true;
					}
				} else
					AppUtils2.showToastResource(getApplicationContext(),
							R.string.err_connectionError);
			}
			// Reached on every path, so the dialog shown in onPreExecute is always hidden.
			progressDialog.hide();
		}
	}

	/**
	 * Fetches the price breakdown for the current token and fills the price views; any failure
	 * closes the screen.
	 */
	class PriceCheckTask extends AsyncTask<String, Void, String> {
		gSOnPaymentCheckPrice priceResponse;

		@Override
		protected String doInBackground(String... args) {
			String str = "";
			try {
				// With no token, the order is treated as completed and the activity finishes, so
				// onDestroy opens the order list.
				if (token.equals("")) {
					orderCompleted = true;
					finish();
					return str;
				}
				WebFetcher webfetcher = new WebFetcher(
						apiUrl, getApplicationContext());

				Map<String, String> functionParams = new HashMap<String, String>();
				functionParams.put("token", token);
				functionParams.put("output",
						"json");
				functionParams.put("lang", getLanguage());
				functionParams.put("currency", getCurrency());
				str = webfetcher.get("", functionParams);
				DebugLog.logInfo("zz", str);

				Gson gsonObj = new Gson();
				priceResponse = gsonObj.fromJson(str,
						gSOnPaymentCheckPrice.class);
				// priceResponse is assigned before this log line, so an exception thrown here is
				// caught without clearing it.
				DebugLog.logInfo("zz",
						"" + priceResponse.result.grand_subtotal);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.show();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no parsed response, an error toast is shown and the screen closes, unless the
			// order was already treated as completed and the screen is closing.
			if (priceResponse == null) {
				if (!orderCompleted) {
					AppUtils2.showToastResource(getApplicationContext(),
							R.string.err_connectionError);
					finish();
				}
			} else {
				AppUtils2.handleDiagnostic(priceResponse.diagnostic,
						getApplicationContext(), analyticsHelper, isHotelOrder);
				if (priceResponse.diagnostic.error_msgs != null) {
					AppUtils2.showLongToast(getApplicationContext(),
							priceResponse.diagnostic.error_msgs);
					finish();
				} else if (priceResponse.diagnostic.status.equals("200")) {

					// Stores the response currency in the shared AppConstants.currencyCode before
					// the amounts below are formatted.
					AppConstants.currencyCode = priceResponse.result.currency;
					// The discount is shown as a negative price; the tax view shows payment_charge
					// and the price view shows sub_total.
					discountView.setText(AppUtils2
							.formatNegativePrice(priceResponse.result.payment_discount));
					totalPriceView.setText(AppUtils2
							.formatPrice(priceResponse.result.grand_total));
					priceView.setText(AppUtils2
							.formatPrice(priceResponse.result.sub_total));
					taxView.setText(AppUtils2
							.formatPrice(priceResponse.result.payment_charge));
				} else {
					AppUtils2.showToastResource(getApplicationContext(),
							R.string.err_connectionError);
					finish();
				}
			}
			progressDialog.hide();
		}
	}
}
