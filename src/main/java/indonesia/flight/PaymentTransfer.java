/*
 * Shows the price breakdown for a bank-transfer payment and then places the booking. onCreate
 * reads the endpoint url, a hotel flag and the order from the intent. It takes the token from the
 * app session for hotel orders, or from shared preferences for the rest, then starts
 * PriceLoadTask, which fetches the url and fills the price views. Submit runs BankTransferTask
 * against the same url with btn_booking=1. A confirmed "200" reply clears the stored token and
 * opens PaymentTransferConfirm with the reply and the order. Both tasks share one progress dialog,
 * shown before each request and hidden after it.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSOnPaymentBankTransferUsed;
import indonesia.flight.gson.gSOnPaymentCheckPrice;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class PaymentTransfer extends BaseActivity2 {
	private TextView totalPriceView;
	private TextView uniqueCodeView;
	private TextView orderIdView;
	private TextView priceView;
	private TextView taxView;
	private TextView discountView;
	private Button submitButton; 
	private ProgressDialog progressDialog;
	/**
	 * Sent as the "token" parameter on both requests; empty until onCreate fills it.
	 */
	private String token = "";
	/**
	 * Taken from the "url" extra; both tasks fetch it with an empty path and differ only in
	 * parameters.
	 */
	private String url = "";
	/**
	 * Decides whether hotelOrder or myOrder is filled and where the token comes from; it is also
	 * forwarded to the confirm screen.
	 */
	private Boolean isHotelOrder = false; 
	/**
	 * Only assigned on the non-hotel path in onCreate.
	 */
	private SharedPreferences prefs;
	/**
	 * Exactly one of myOrder and hotelOrder is set in onCreate, matching isHotelOrder; the other
	 * stays null.
	 */
	private gSonMyOrder myOrder;
	private MyorderHotel hotelOrder;
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen only on API 11 and later; on older levels the event is still
        // consumed, so nothing happens. Exceptions are printed and fall through to the super call.
        try 
        {
	        // Handle item selection
	        switch (item.getItemId()) {
	            case android.R.id.home:
	            	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
		            	finish();
	            	}
	                return true;
	        }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        return super.onOptionsItemSelected(item);
    }
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
		// The dialog, still up or only hidden, is dismissed here to keep it from outliving the
		// window.
		if ( progressDialog != null ) {
	        progressDialog.dismiss();
	    }
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_bank_transfer);
		analyticsHelper.trackScreen("/PaymentTransfer");//ANalytic.
		resetTitle();

        url = getIntent().getStringExtra("url");
        isHotelOrder = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);
        
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setMessage("Loading...");
    	progressDialog.setIndeterminate(true);
    	// Cancelable, so back can dismiss the dialog, but that does not stop a running AsyncTask.
    	progressDialog.setCancelable(true);
    	
		totalPriceView = (TextView)findViewById(R.id.tvHargaTotal);
		orderIdView = (TextView)findViewById(R.id.tvIdPesanan);
		discountView = (TextView)findViewById(R.id.textViewDiskon);
		submitButton = (Button)findViewById(R.id.buttonSelesaikanPemesanan);
		taxView = (TextView)findViewById(R.id.textViewPajak);
		priceView = (TextView)findViewById(R.id.textViewPrice);
		uniqueCodeView = (TextView)findViewById(R.id.textViewUniquecode);
		
		if ( isHotelOrder ) {
			// Hotel orders take the token from the app session rather than preferences.
			token = AnalyticsApplication.getInstance().getSession().getToken();
			
			hotelOrder = (MyorderHotel)getIntent().getParcelableExtra("myorder");
			// Total and order id come from the intent order as a first display; showPriceResult
			// overwrites both with the server's values.
			totalPriceView.setText(AppUtils2.formatPrice(hotelOrder.total));
			orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN) + " " + hotelOrder.order_id);
			
		} else {
			// get prefs
    		prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
    		// Default "" when no token is stored; the request is still sent with an empty token.
    		token = prefs.getString("Token", "");
    		
			myOrder = (gSonMyOrder)getIntent().getParcelableExtra("myorder");
			totalPriceView.setText(AppUtils2.formatPrice(myOrder.total));
			orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN) + " " + myOrder.order_id);
			
		}
		
		// Submit stays off until PriceLoadTask sees status "200", so a booking cannot be sent
		// before the price is shown.
		submitButton.setEnabled(false);
		// The "" argument is ignored; fetchPrice builds the request from the url and token fields.
		new PriceLoadTask().execute("");
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				analyticsHelper.trackEvent("Click", "Button", "Transfer Bank Submit");//ANalytic.
				// The button stays disabled while the request runs, until the result arrives.
				submitButton.setEnabled(false);
				new BankTransferTask().execute("");
			}
		});
	} 
	
	/**
	 * doInBackground always returns null, so the outcome travels through priceResult, written on
	 * the worker thread and read in onPostExecute on the UI thread.
	 */
	class PriceLoadTask extends AsyncTask<String, String, String> {
		gSOnPaymentCheckPrice priceResult;

		@Override
		protected String doInBackground(String... f_url) {
			return fetchPrice(f_url);
		}

		@Override
		protected void onPostExecute(String file_url) {
			showPriceResult(file_url);
		}
		
		protected String fetchPrice(String ... arg) {
			try {
		        WebFetcher wf = new WebFetcher(url, getApplicationContext());
		        
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("output", "json");
				params.put("lang", getLanguage());
				params.put("currency", getCurrency());

				String jsonString = wf.get("", params);
				
				// For logging purpose
				DebugLog.logInfo("zz", jsonString);
				
				// Get the json data
				Gson gson = new Gson();
				priceResult = gson.fromJson(jsonString, gSOnPaymentCheckPrice.class);
				// Any exception in the fetch, the parse or this log line is printed and swallowed,
				// so showPriceResult sees whatever priceResult holds at that point, null if
				// parsing never produced an object.
				DebugLog.logInfo("zz", "" + priceResult.result.grand_subtotal);

			} catch(Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		protected void showPriceResult(String file_url) {
			// Called here because the override only forwards to this method.
			super.onPostExecute(file_url);
			
			// Any failed price load closes the screen, because booking is impossible without a
			// price.
			if (priceResult == null) {
				// Show error
				AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
				finish();
			} else {
				AppUtils2.handleDiagnostic(priceResult.diagnostic, getApplicationContext(),analyticsHelper,isHotelOrder);
				// Check if there is any error
				if ( priceResult.diagnostic.error_msgs != null)  {
					AppUtils2.showLongToast(getApplicationContext(), priceResult.diagnostic.error_msgs);
					finish();
				} else if (priceResult.diagnostic.status.equals("200")) {
					// Stores the reply's currency in the shared static AppConstants.currencyCode,
					// where other code can read it.
					AppConstants.currencyCode = priceResult.result.currency;
					discountView.setText( AppUtils2.formatNegativePrice( priceResult.result.payment_discount ) );
					uniqueCodeView.setText( AppUtils2.formatPriceAmount( priceResult.result.unique_code ) );
					totalPriceView.setText( AppUtils2.formatPrice( priceResult.result.grand_total ) );
					priceView.setText( AppUtils2.formatPrice( priceResult.result.sub_total ) );
					taxView.setText( AppUtils2.formatPrice( priceResult.result.payment_charge ) );
					orderIdView.setText(getString(R.string.Tiket_PAYMENT_BCA_ID_PESANAN) + " " + priceResult.result.order_id);
					submitButton.setEnabled(true);
				} else {
					AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
					finish();
				}
			} 
			
			progressDialog.hide();
		}
	}
	
	/**
	 * Same shape as PriceLoadTask: the parsed reply is kept in transferResult and the return value
	 * is always null.
	 */
	class BankTransferTask extends AsyncTask<String, String, String> {
		gSOnPaymentBankTransferUsed transferResult;

		@Override
		protected String doInBackground(String... f_url) {
			return submitBankTransfer(f_url);
		}

		@Override
		protected void onPostExecute(String file_url) {
			showBankTransferResult(file_url);
		}
		
		protected String submitBankTransfer(String ... arg) {
			try {
		        WebFetcher wf = new WebFetcher(url, getApplicationContext());
		        
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				// The only parameter that tells this request apart from the price check.
				params.put("btn_booking", "1");
				params.put("output", "json");
				params.put("lang", getLanguage());
				params.put("currency", getCurrency());

				String jsonString = wf.get("", params);
				
				// For logging purpose
				DebugLog.logInfo("zz", jsonString);
				
				// Get the json data
				Gson gson = new Gson();
				transferResult = gson.fromJson(jsonString, gSOnPaymentBankTransferUsed.class);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		protected void showBankTransferResult(String file_url) {
			super.onPostExecute(file_url);
			// Re-enabled before the result is checked so the user can retry after any failure; on
			// success the screen finishes anyway.
			submitButton.setEnabled(true);
			
			if (transferResult == null) {
				// Show error
				AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
			} else {
				AppUtils2.handleDiagnostic(transferResult.diagnostic, getApplicationContext(),analyticsHelper,isHotelOrder);
				// Check if there is any error
				if ( transferResult.diagnostic.error_msgs != null)  {
					AppUtils2.showLongToast(getApplicationContext(), transferResult.diagnostic.error_msgs);
				} else  if (transferResult.diagnostic.confirm != null) {
					if (transferResult.diagnostic.status.equals("200")) {
						
						if (isHotelOrder) {
							// The purchase is successful, so clear the token.
							AnalyticsApplication.getInstance().getSession().setToken("");
							analyticsHelper.trackPurchase("banktransfer",hotelOrder,hotelOrder.total,hotelOrder.total_tax,getCurrency());//HotelAnalytic.		
							
						}else{
							analyticsHelper.trackPurchase("banktransfer",myOrder,myOrder.total,myOrder.total_tax,getCurrency());//ANalytic.		

							// Non-hotel path: the used token is kept as "OldToken", which
							// PaymentTransferConfirm sends with its confirmation, while "Token"
							// and "TokenIF" are blanked and "AlreadyBooked" is set. commit writes
							// synchronously, so the values exist before the next screen starts.
							SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).edit();
							edit.putString("OldToken",token);
				            edit.putString("Token", "");
				            edit.putString("TokenIF", "");

				            edit.putBoolean("AlreadyBooked", true);
				            edit.commit();
						}
						
						AppConstants.currencyCode = transferResult.result.currency;
						// The confirm screen reads these same keys: "data" for the reply, the
						// hotel flag and "myorder" for the order matching that flag.
						Intent transfer = new Intent(getApplicationContext(), PaymentTransferConfirm.class);
						transfer.putExtra("data", transferResult);
						transfer.putExtra(PaymentActivity.EXTRA_HOTEL, isHotelOrder);
						if(isHotelOrder){
							transfer.putExtra("myorder", hotelOrder);
						}else{
							transfer.putExtra("myorder", myOrder);
						}
						startActivity(transfer);
						// Removes this screen so back from the confirm screen cannot resubmit the
						// booking.
						finish();
					} else {
						AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
					}
				} else {
					AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
				}
			} 
			
			progressDialog.hide();	
		}
	}
}
