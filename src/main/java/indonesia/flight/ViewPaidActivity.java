/*
 * Shows a paid flight order fetched from the URL passed in the "url" extra, and offers to resend
 * the ticket or download it as a PDF. onCreate reads the saved token, prepares one progress dialog
 * shared by both tasks, binds the views and starts LoadOrderTask. That task adds token, language
 * and currency to the URL, parses the JSON with Gson and, on success, fills the views and shows
 * the resend and download buttons when the order has their URIs. Every load failure shows a
 * message and closes the screen, while a failed resend only shows a message.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import indonesia.flight.gson.gSonManageOrderPaid;
import indonesia.flight.gson.gSonPassengerData;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.HashMap;

public class ViewPaidActivity extends BaseActivity2 {

	public ImageView airlineLogo;

	public TextView adultDetail, flightName, flightDestination, flightNameSmall, travelDate, totalPrice, departureTime, arrivalTime, bookCode;

	private ProgressDialog progressDialog;
	private Button resendButton, downloadButton;
	private SharedPreferences preferences;
	/**
	 * Empty when no token is saved; the requests then carry an empty token parameter.
	 */
	private String token = "";
	/**
	 * Holds the order URL from the intent; the load task appends its query parameters to it before
	 * fetching.
	 */
	public String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view_paid);

		preferences = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
		token = preferences.getString("Token", "");

		progressDialog = new ProgressDialog(ViewPaidActivity.this);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(true);
		// Neither Back nor outside taps close the dialog, so the user waits for the request to
		// end.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		bindViews();
		// The "" argument is not read; LoadOrderTask takes its URL from the url field.
		new LoadOrderTask().execute("");
	}

	@Override
	protected void onDestroy() {
		// onPostExecute only hides the dialog, so it is dismissed here to release its window when
		// the activity goes away.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void bindViews() {
		airlineLogo = (ImageView) findViewById(R.id.imageViewMaskapai);
		adultDetail = (TextView) findViewById(R.id.textViewAdultDetail);
		arrivalTime = (TextView) findViewById(R.id.textViewArrivalTime);
		travelDate = (TextView) findViewById(R.id.textViewDate);
		departureTime = (TextView) findViewById(R.id.textViewDepatureTime);
		flightDestination = (TextView) findViewById(R.id.textViewFlightDestination);
		bookCode = (TextView) findViewById(R.id.textViewBookCode);
		flightName = (TextView) findViewById(R.id.textViewFlightName);
		flightNameSmall = (TextView) findViewById(R.id.textViewFlightNameSmall);
		totalPrice = (TextView) findViewById(R.id.textViewFlightTotalPrice);
		resendButton = (Button) findViewById(R.id.buttonResendTicket);
		downloadButton = (Button) findViewById(R.id.buttonDownloadTicket);
	}

	/**
	 * Asks the server to send the ticket again, using send_uri from the loaded order as params[0].
	 * Unlike the load task, it adds no currency and never closes the screen.
	 */
	class ResendTicketTask extends AsyncTask<String, String, String> {
		gSonManageOrderPaid response;

		@Override
		protected String doInBackground(String... params) {
			try {

				url = params[0] + "&token=" + token + "&output=json&lang=" + getLanguage();

				WebFetcher fetcher = new WebFetcher(url, getApplicationContext());

				String json = fetcher.get("", new HashMap<String, String>());
				DebugLog.logInfo("zz", json);
				Gson gson = new Gson();
				response = gson.fromJson(json, gSonManageOrderPaid.class);

			} catch (Exception e) {
				// Any network or parse failure leaves response null, which onPostExecute reports
				// as a connection error.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.hide();

			if (response == null) {
				AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);

			} else {
				// handleDiagnostic runs on every parsed reply, before the branch that picks the
				// message.
				AppUtils2.handleDiagnostic(response.diagnostic, getApplicationContext(), analyticsHelper, false);

				// Server error messages take priority; success needs both a confirm block and
				// status "200"; anything else counts as a connection error.
				if (response.diagnostic.error_msgs != null) {
					AppUtils2.showLongToast(getApplicationContext(), response.diagnostic.error_msgs);
				} else if (response.diagnostic.confirm != null) {

					if (!response.diagnostic.status.equals("200")) {
						AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
					} else {
						AppUtils2.showToastResource(getApplicationContext(), R.string.suc_resend_Success);
					}
				} else {
					AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
				}
			}
		}
	}

	class LoadOrderTask extends AsyncTask<String, String, String> {
		gSonManageOrderPaid response;

		@Override
		protected String doInBackground(String... params) {
			try {

				// The parameters start with "&", so the extra must already carry a query string;
				// for example "...?id=1" becomes "...?id=1&token=T&output=json&lang=L&currency=C".
				url = url + "&token=" + token + "&output=json&lang=" + getLanguage() + "&currency=" + getCurrency();

				WebFetcher fetcher = new WebFetcher(url, getApplicationContext());

				String json = fetcher.get("", new HashMap<String, String>());

				Gson gson = new Gson();
				response = gson.fromJson(json, gSonManageOrderPaid.class);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.hide();

			// Each failure branch calls finish, since the screen has nothing to show without an
			// order.
			if (response == null) {
				AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
				finish();
			} else {
				AppUtils2.handleDiagnostic(response.diagnostic, getApplicationContext(), analyticsHelper, false);

				if (response.diagnostic.error_msgs != null) {
					AppUtils2.showLongToast(getApplicationContext(), response.diagnostic.error_msgs);
					finish();
				} else if (response.diagnostic.confirm != null) {

					if (!response.diagnostic.status.equals("200")) {
						AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
						finish();
					} else {
						// The server's currency is written to the app-wide
						// AppConstants.currencyCode, where it stays after this screen closes.
						if(response.diagnostic != null)
							AppConstants.currencyCode = response.diagnostic.currency;

						Picasso.with(getApplicationContext()).load(response.photo).placeholder(R.drawable.ic_flight).into(airlineLogo);
						bookCode.setText(response.details.booking_code);
						flightName.setText(response.details.airlines_name + " ("
								+ response.details.flight_number + ")");
						flightNameSmall.setText(response.details.airlines_name);
						flightDestination.setText(response.details.departure_city + " - "
								+ response.details.arrival_city);
						// Builds one line per passenger: title, first name, then an optional last
						// name and "/ "-prefixed ID, birth date and passport fields. For example,
						// title "Mr", first name "A", last name "B" and ID "123", with the rest
						// null, gives "Mr. A B / 123".
						String adultsDetail = "";
						for (gSonPassengerData passenger : response.details.passengers) {
							adultsDetail += passenger.title + ". ";
							adultsDetail += passenger.first_name + " ";

							if (passenger.last_name != null)
								adultsDetail += passenger.last_name + " ";
							// Only the ID also skips an empty string; the other fields skip only
							// null, so an empty value still adds "/ ".
							adultsDetail += ((passenger.id_number == null || passenger.id_number
									.equals("")) ? "" : "/ " + passenger.id_number);
							adultsDetail += ((passenger.birth_date == null ? ""
									: "/ " + passenger.birth_date));
							adultsDetail += ((passenger.passport_no == null ? "" : "/ "
									+ passenger.passport_no));
							adultsDetail += ((passenger.passport_expiry == null ? "" : "/ "
									+ passenger.passport_expiry));
							adultsDetail += ((passenger.passport_issuing_country == null ? "" : "/ "
									+ passenger.passport_issuing_country));
							adultsDetail += ((passenger.passport_nationality == null ? "" : "/ "
									+ passenger.passport_nationality));

							// Adds a newline between passengers but not after the last one;
							// indexOf finds the first matching element in the list.
							if(response.details.passengers.indexOf(passenger) != response.details.passengers.size() -1)
								adultsDetail += "\n";
						}
						adultDetail.setText(adultsDetail);
						travelDate.setText(getText(R.string.Tiket_DETAIL_ORDER_TANGGAL) + " : "
								+ AppUtils2.reformatDateTimeFull(response.details.departure_time));
						departureTime.setText(getText(R.string.Tiket_PERGI) + " : "
								+ AppUtils2.formatTimeOnly(response.details.departure_time));
						arrivalTime.setText(getText(R.string.Tiket_TIBA) + " : "
								+ AppUtils2.formatTimeOnly(response.details.arrival_time));
						totalPrice.setText(getText(R.string.Tiket_DETAIL_ORDER_HARGA) + " : "
								+ AppUtils2.formatPrice(response.details.customer_price));

						// The resend button is made visible and wired only when the order has a
						// send URI.
						if (response.details.send_uri != null) {
							resendButton.setVisibility(View.VISIBLE);
							resendButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new ResendTicketTask().execute(response.details.send_uri);
								}
							});
						}

						// Likewise, download is offered only when the order has a print URI.
						if (response.details.print_uri != null) {
							downloadButton.setVisibility(View.VISIBLE);
							downloadButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The token is appended so the download, which DownloadManager
									// performs on its own, carries the same token as the other
									// requests.
									String PdfUrl = response.details.print_uri + "&token=" + token;
									DebugLog.logInfo("zz", response.details.print_uri);
									DownloadManager.Request request = new DownloadManager.Request(
											Uri.parse(PdfUrl));
									request.setDescription(response.details.airlines_name
											+ " ("
											+ response.details.flight_number
											+ ")\n"
											+ response.details.departure_city
											+ " - "
											+ response.details.arrival_city);
									request.setTitle("Download Ticket");
									// allowScanningByMediaScanner and setNotificationVisibility
									// exist only from API 11; the notification stays visible after
									// the download completes.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										request.allowScanningByMediaScanner();
										request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
									}
									// The file name is made from airline, flight number and
									// cities.
									request.setDestinationInExternalPublicDir(
											Environment.DIRECTORY_DOWNLOADS, response.details.airlines_name
											+ " ("
											+ response.details.flight_number
											+ ") "
											+ response.details.departure_city
											+ " - "
											+ response.details.arrival_city + ".pdf");

									// get download service and enqueue file
									DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
									// The file is saved to the public Downloads folder under the
									// name built above; the returned download id is not kept.
									manager.enqueue(request);
								}
							});
						}

					}
				} else {
					// A reply with neither error messages nor a confirm block is treated as a
					// failed load.
					AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
					finish();
				}
			}
		}
	}
}
