/*
 * Runs the Mandiri click-pay flow for a flight or hotel order. onCreate takes the session token
 * and order according to the EXTRA_HOTEL flag, then CheckPriceTask fetches the price breakdown
 * from the "url" extra and fills in the summary. Submit starts BookingTask with the typed card
 * number and token response. A successful booking clears the stored token, tracks the purchase,
 * swaps the form for the success panel and sets paymentDone. After that, back press asks before
 * leaving and onDestroy opens TiketTabActivity with checkorder. Both tasks share pD, token and
 * apiUrl.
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
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import screenshot.capture.util.ScreenshotHelper;

public class PaymentMandiriActivity extends BaseActivity {
	private TextView messageView;
	private TextView resultView;
	private TextView totalPriceView;
	private TextView orderIdView;
	private TextView discountView;
	private TextView policyView;
	private TextView taxView;
	private TextView priceView;
	private Button submitButton;
	private EditText tokenInput;
	private EditText cardNumberInput;
	private LinearLayout successLayout;
	private LinearLayout bcaFormLayout;
	/**
	 * Set after a successful booking, and also when CheckPriceTask finds no token; it switches on
	 * the exit confirmation and the relaunch in onDestroy.
	 */
	private Boolean paymentDone = false;
	private Toolbar toolbar7;
	private LinearLayout contentLayout;
	private SharedPreferences pref;
	private ProgressDialog pD;
	/**
	 * Empty means there is no session; it is cleared again after a successful flight booking.
	 */
	private String token = "";
	private String apiUrl = "";
	/**
	 * Taken from the order parcelable; used in the exit dialog and the policy text, while the
	 * order ID label uses the one from the price response.
	 */
	String orderId = "";
	private gSonMyOrder myOrder;
	private MyorderHotel hotelOrder;
	private Boolean isHotelOrder = false;

	@Override
	protected void onDestroy() {
		// The order tabs are relaunched only once paymentDone is set; otherwise destroying simply
		// returns to the previous screen.
		if (paymentDone) {
			this.getWindow()
					.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			Intent intent = new Intent(getApplicationContext(), TiketTabActivity.class);
			intent.putExtra("checkorder", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.onDestroy();

		// Closes the progress dialog, whether still shown by an unfinished task or only hidden, so
		// it does not outlive the activity.
		if (pD != null) {
			pD.cancel();
			pD.hide();
		}
	}

	@Override
	public void onBackPressed() {
		// Before payment, back behaves normally; afterwards the dialog's finish leads to onDestroy
		// and the relaunch.
		if (paymentDone)
			showExitDialog();
		else
			super.onBackPressed();
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null);
		builder.setMessage(String.format(getString(R.string.payment_dialog), orderId));
		builder.setTitle(R.string.payment_dialog_attention);

		builder.show();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_mandiri);
		analyticsHelper.trackScreen("/PaymentMandiriActivity");
		isHotelOrder = getIntent().getBooleanExtra(
				PaymentActivity.EXTRA_HOTEL, false);
		// Hotel orders keep their token in the application session, flight orders under "Token" in
		// the pref_key preferences.
		if (isHotelOrder) {
			token = AnalyticsApplication.getInstance().getSession().getToken();
			hotelOrder = getIntent().getParcelableExtra("myorder");
			orderId = hotelOrder.order_id;
		} else {
			pref = getSharedPreferences(getString(R.string.pref_key),
					Context.MODE_PRIVATE);
			token = pref.getString("Token", "");
			myOrder = getIntent().getParcelableExtra("myorder");
			orderId = myOrder.order_id;
		}

		// The endpoint that both CheckPriceTask and BookingTask post to.
		apiUrl = getIntent().getStringExtra("url");
		pD = new ProgressDialog(PaymentMandiriActivity.this);
		pD.setMessage("Loading...");
		pD.setIndeterminate(true);
		pD.setCancelable(false);
		// The user cannot dismiss this dialog, so only the tasks' hide calls or onDestroy close
		// it.
		pD.setCanceledOnTouchOutside(false);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		messageView = (TextView) findViewById(R.id.textViewMessage);
		resultView = (TextView) findViewById(R.id.textViewResult);
		totalPriceView = (TextView) findViewById(R.id.tvHargaTotal);
		orderIdView = (TextView) findViewById(R.id.tvIdPesanan);
		discountView = (TextView) findViewById(R.id.textViewDiskon);
		cardNumberInput = (EditText) findViewById(R.id.editTextUserNomorKartu);
		tokenInput = (EditText) findViewById(R.id.editTextUserToken);
		policyView = (TextView) findViewById(R.id.textViewPolicy);
		submitButton = (Button) findViewById(R.id.buttonKlikMandiri);
		taxView = (TextView) findViewById(R.id.textViewPajak);
		priceView = (TextView) findViewById(R.id.textViewPrice);
		toolbar7 = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar7);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar7.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar7.setNavigationOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		setupToolbar(getResources().getString(R.string.page_mandiriClick), null);
		successLayout = (LinearLayout) findViewById(R.id.linearLayoutSuccessPayment);
		bcaFormLayout = (LinearLayout) findViewById(R.id.linearLayoutFormKlikBCA);
		// The summary views stay empty until this task returns; the submit button is wired right
		// after and sends whatever the two fields hold, including empty text.
		new CheckPriceTask().execute("");
		submitButton.setOnClickListener(
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						analyticsHelper.trackEvent(
								"Click",
								"Button",
								"MandiriClick Submit ID");
						// The card number goes in as params[0] and the token field as params[1],
						// which BookingTask sends as card_no and token_response.
						new BookingTask().execute(cardNumberInput.getText()
								.toString(), tokenInput.getText().toString());
					}
				});
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.addSubMenu(Menu.NONE, 99, 0, "Share")
				.setIcon(R.drawable.ic_screenshot).getItem()
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (android.os.Build.VERSION.SDK_INT >= 11)
					finish();
				return true;
			case 99:
				requestScreenshot();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private Bitmap screenshot;
	private static final String[] storagePermissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Saves at once if write permission is held; otherwise the save waits for a grant delivered to
	 * onRequestPermissionsResult under code 100.
	 */
	private void requestScreenshot() {
		if (PermissionUtils.hasPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			saveScreenshot();
		} else {
			PermissionUtils.requestPermissions(this,
					storagePermissions,
					100);
		}
	}

	/**
	 * Captures contentLayout and saves it through ScreenshotHelper under "indonesiaFlight",
	 * toasting the folder path; a failure is printed and toasted.
	 */
	private void saveScreenshot() {
		try {
			screenshot = ScreenshotHelper.getInstance().takeScreenshot(contentLayout);
			File folder = ScreenshotHelper.getInstance().saveScreenshot(PaymentMandiriActivity.this,
					screenshot, "indonesiaFlight");
			Toast.makeText(PaymentMandiriActivity.this,
					"Screenshot Saved at " + folder.getAbsolutePath(),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(PaymentMandiriActivity.this, "Screenshot not saved", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 100:
				// onGranted also checks the first result, since a single permission was requested.
				PermissionUtils.handleGrantResults(grantResults, new PermissionUtils.PermissionCallback() {
					@Override
					public void onGranted() {
						// Response to permission granted
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
							saveScreenshot();
					}

					@Override
					public void onDenied() {
						Toast.makeText(PaymentMandiriActivity.this, getResources().getString(R.string.fragment_scan_qrcode_permissionStorageFailed), Toast.LENGTH_SHORT).show();
					}
				});
				break;
			default:
		}
	}

	/**
	 * Fetches the price breakdown for the current token in the background. On the UI thread, it
	 * either finishes with a toast on failure or fills in the discount, total, policy, subtotal,
	 * payment charge and order ID.
	 */
	class CheckPriceTask extends AsyncTask<String, Void, String> {
		gSOnPaymentCheckPrice checkPriceResult;

		@Override
		protected String doInBackground(String... params) {
			try {
				// Without a session token there is nothing to pay for
				if (token.equals("")) {
					// checkPriceResult stays null on this path; paymentDone keeps onPostExecute from
					// showing the connection error and makes onDestroy open the order tabs.
					paymentDone = true;
					finish();
				} else {
					WebFetcher fetcher = new WebFetcher(apiUrl,
							getApplicationContext());
					Map<String, String> postParams = new HashMap<String, String>();
					postParams.put("token", token);
					postParams.put("output", "json");
					postParams.put("lang", getLanguage());
					postParams.put("currency", getCurrency());
					// The response body is parsed directly into gSOnPaymentCheckPrice; a failure
					// in either the fetch or the parse leaves checkPriceResult null, which
					// onPostExecute reports as a connection error.
					String constructedUrl = fetcher.get("", postParams);
					DebugLog.logInfo("zz", constructedUrl);
					Gson gson = new Gson();
					checkPriceResult = gson.fromJson(constructedUrl,
							gSOnPaymentCheckPrice.class);
					DebugLog.logInfo("zz", checkPriceResult.result.grand_subtotal
							+ "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pD.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (checkPriceResult == null) {
				if (!paymentDone) {
					AppUtils2.showToastResource(getApplicationContext(),
							R.string.err_connectionError);
					finish();
				}
			} else {
                // handleDiagnostic runs for every parsed response, before the error and status
                // checks.
                AppUtils2.handleDiagnostic(checkPriceResult.diagnostic,
                        PaymentMandiriActivity.this.getApplicationContext(), analyticsHelper, isHotelOrder);
				// Checks run in order: any error messages are shown and the screen closes; a
				// status other than "200" gives the generic error and closes; only "200" fills in
				// the views.
				if (checkPriceResult.diagnostic.error_msgs != null) {
					AppUtils2.showLongToast(getApplicationContext(),
							checkPriceResult.diagnostic.error_msgs);
					finish();
				}
				else
				if (!checkPriceResult.diagnostic.status.equals("200")) {
					AppUtils2.showToastResource(getApplicationContext(),
							R.string.err_connectionError);
					finish();
				} else {
					// Stores the response currency globally in AppConstants.currencyCode before
					// any price below is formatted.
					AppConstants.currencyCode = checkPriceResult.result.currency;
					discountView.setText(AppUtils2
							.formatNegativePrice(checkPriceResult.result.payment_discount));
					totalPriceView.setText(AppUtils2
							.formatPrice(checkPriceResult.result.grand_total));
					// The policy string gets the formatted grand total as its first argument and
					// orderId as its second, and is rendered as HTML.
					policyView
							.setText(Html
									.fromHtml(String
											.format(getString(R.string.Tiket_PAYMENT_MANDIRI_CLICK_POLICY),
                                                    AppUtils2.formatPrice(checkPriceResult.result.grand_total),
													orderId)));
					priceView.setText(AppUtils2
							.formatPrice(checkPriceResult.result.sub_total));
					taxView.setText(AppUtils2
							.formatPrice(checkPriceResult.result.payment_charge));
					orderIdView
							.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN)
									+ " " + checkPriceResult.result.order_id);
				}
			}
			// Hides the dialog on every path, including the ones that have just called finish.
			pD.hide();
		}
	}

	/**
	 * Posts the booking with btn_booking set to "1" plus the card number and token response. On
	 * success it records the purchase and shows the returned instructions; the form stays visible
	 * on any failure so the user can submit again.
	 */
	class BookingTask extends AsyncTask<String, Void, String> {
		gSOnPaymentBCAUsed bookingResult;

		@Override
		protected String doInBackground(String... params) {
			try {
				WebFetcher fetcher = new WebFetcher(apiUrl,
						getApplicationContext());
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", token);
				postParams.put("btn_booking", "1");
				postParams.put("card_no", params[0]);
				postParams.put("token_response", params[1]);
				postParams.put("output", "json");
				postParams.put("lang", getLanguage());
				postParams.put("currency", getCurrency());
				String constructedUrl = fetcher.get("", postParams);
				DebugLog.logInfo("zz", constructedUrl);
				Gson gson = new Gson();
				bookingResult = gson.fromJson(constructedUrl,
						gSOnPaymentBCAUsed.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pD.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (bookingResult == null) {
				AppUtils2.showToastResource(getApplicationContext(),
						R.string.err_connectionError);
			} else {
                AppUtils2.handleDiagnostic(bookingResult.diagnostic,
                        PaymentMandiriActivity.this.getApplicationContext(), analyticsHelper, isHotelOrder);
				// Checks in order: error messages, a missing confirm, then a status other than
				// "200". Each shows a toast and leaves the form as it was; only a response passing
				// all three counts as paid.
				if (bookingResult.diagnostic.error_msgs != null)
					AppUtils2.showLongToast(getApplicationContext(),
							bookingResult.diagnostic.error_msgs);
				else if (bookingResult.diagnostic.confirm == null)
					AppUtils2.showToastResource(getApplicationContext(),
							R.string.err_connectionError);
				else if (!bookingResult.diagnostic.status.equals("200"))
					AppUtils2.showToastResource(getApplicationContext(),
							R.string.err_connectionError);

				else {
					if (isHotelOrder) {
						// Clears the hotel session token and tracks the purchase with the hotel
						// total and tax.
						AnalyticsApplication.getInstance().getSession().setToken("");
						analyticsHelper.trackPurchase("mandiriclickpay",
                                hotelOrder, hotelOrder.total, hotelOrder.total_tax, getCurrency());
					} else {
						AppUtils2.processData(PaymentMandiriActivity.this, myOrder.data.get(0));
						analyticsHelper.trackPurchase("mandiriclickpay",
                                myOrder,
								myOrder.total, myOrder.total_tax, getCurrency());
						// Moves the flight token to "OldToken", empties "Token" and "TokenIF" and
						// sets AlreadyBooked. commit writes synchronously, and the in-memory token
						// is cleared too, so a repeated submit sends an empty token.
						SharedPreferences.Editor editor = getSharedPreferences(
								getString(R.string.pref_key), Context.MODE_PRIVATE)
								.edit();
						editor.putString("OldToken", token);
						editor.putString("Token", "");
						editor.putString("TokenIF", "");
						editor.putBoolean("AlreadyBooked", true);
						editor.commit();
						token = "";
					}
					((InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									PaymentMandiriActivity.this.getWindow()
											.getDecorView().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					messageView.setText(bookingResult.message);
					// Each step is followed by two HTML line breaks; for example, steps "A" and
					// "B" become "A<br/><br/>B<br/><br/>" before rendering. A null step list
					// leaves resultView untouched.
					if (bookingResult.steps.step != null) {
						String content = "";
						for (String step : bookingResult.steps.step) {
							content += step + "<br/><br/>";
						}
						Spanned htmlText = Html.fromHtml(content);
						resultView.setText(htmlText, TextView.BufferType.SPANNABLE);
					}
					// Swaps the form for the success panel; setting paymentDone from here on
					// triggers the exit confirmation and the relaunch of the order tabs.
					bcaFormLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
					paymentDone = true;
				}
			}
			pD.hide();
		}
	}
}
