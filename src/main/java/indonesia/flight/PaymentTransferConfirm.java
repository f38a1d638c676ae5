/*
 * Shows the bank-transfer instructions after a booking and lets the user report the payment.
 * onCreate reads the booking reply, the hotel flag and the order from the intent. It adds one
 * detail view per bank, with logos loaded by Picasso, and records each bank name with its
 * destination code. The confirm button opens a form prefilled with the last entry and a spinner of
 * bank names. OK validates the form and runs ConfirmPaymentTask, which appends the form values and
 * the stored "OldToken" to the reply's confirm_payment URL. A confirmed "200" reply finishes the
 * screen, and onDestroy then opens TiketTabActivity.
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
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import indonesia.flight.gson.gSOnPaymentBankTransferUsed;
import indonesia.flight.gson.gSonBank;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.gSonResultConfirmPaymentUsed;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentTransferConfirm extends BaseActivity2 {
	private Button confirmButton;
	private ProgressDialog progressDialog;
	private LinearLayout bankContainer;
	private TextView totalView, statusView, orderIdView;
	private gSOnPaymentBankTransferUsed transferData;

	/**
	 * Bank name to destination code; a duplicate bank name keeps the last destination, and HashMap
	 * order, not reply order, decides the spinner order.
	 */
	private HashMap<String, String> bankDestinations = new HashMap<String, String>();
	/**
	 * Hold the last dialog entry: they prefill the next dialog and are read by ConfirmPaymentTask
	 * on its worker thread, so they must be set before the task starts.
	 */
	private String bankName = "", ownerName = "", note = "", destinationCode = "", total = "", selectedDestination = "";
	
	private boolean hasPaid =false;
	private gSonMyOrder myOrder;
	private MyorderHotel hotelOrder;
	private Boolean isHotelOrder = false; 
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
		if ( progressDialog != null ) {
	        progressDialog.dismiss();
	    }
		// Runs on every destroy but a configuration change, including after a successful
		// confirmation, so the main screen is started each time the screen closes.
		Intent mainIntent = new Intent(getApplicationContext(), TiketTabActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("checkorder", true);
		if (!isChangingConfigurations())
			startActivity(mainIntent);
		
		// Asks for the soft keyboard to be hidden while the window goes away.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}
	
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; only the dialog's positive button calls finish.
		showExitDialog();
	}
	
	private void showExitDialog(){
	    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setPositiveButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_YES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	finish();
			}
		});
	    // A null listener lets "no" just dismiss the dialog and stay on the screen.
	    dialog.setNegativeButton(R.string.Tiket_DETAIL_ORDER_DIALOG_CONFIRM_DELETE_NO, null);
	    // The message is formatted with the booking's order id from the reply.
	    dialog.setMessage(String.format(getString(R.string.payment_dialog), transferData.orderId));
	    dialog.setTitle(R.string.payment_dialog_attention);
	    dialog.show();

	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_bank_transfer_confirm);
		analyticsHelper.trackScreen("/PaymentTransferConfirm");//ANalytic.
		isHotelOrder = getIntent().getBooleanExtra(PaymentActivity.EXTRA_HOTEL, false);
		
		resetTitle();

		transferData = (gSOnPaymentBankTransferUsed)getIntent().getParcelableExtra("data");
		
		if(isHotelOrder){
			hotelOrder = (MyorderHotel)getIntent().getParcelableExtra("myorder");
		}else{
			myOrder = (gSonMyOrder)getIntent().getParcelableExtra("myorder");
		}
		
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setMessage("Loading...");
    	progressDialog.setIndeterminate(true);
    	// Not cancelable, so back cannot hide the dialog during the confirmation request.
    	progressDialog.setCancelable(false);
    	
		totalView = (TextView)findViewById(R.id.tvHargaTotal);
		orderIdView = (TextView)findViewById(R.id.tvIdPesanan);
		confirmButton = (Button)findViewById(R.id.buttonYa);
		bankContainer = (LinearLayout)findViewById(R.id.BankDataDetail);
		statusView = (TextView)findViewById(R.id.TextViewStatus);
		
		totalView.setText( AppUtils2.formatPrice( transferData.grand_total ) );
		orderIdView.setText(transferData.orderId);
		// The server message is rendered as HTML, not plain text.
		statusView.setText( Html.fromHtml(transferData.message) );
		
		for (gSonBank bank : transferData.banks) {
			View bankView = View.inflate(this, R.layout.payment_bank_detail, null);
			
			if (bank.No_Rekening == null) {
				// String.format prints "null" for a null argument, so a missing account number is
				// blanked before formatting.
				bank.No_Rekening = "";
			}

			// Recorded before the view is filled; the confirm dialog builds its spinner only from
			// these keys.
			bankDestinations.put(bank.Bank, bank.Destination);
			
			bankContainer.addView(bankView);
			((TextView)bankView.findViewById(R.id.tvTransferKeNamaBank)).setText(
					String.format(getString(R.string.Tiket_PAYMENT_TRANSFER_BANK_NAME), bank.Bank));
			((TextView)bankView.findViewById(R.id.tvBankDetail)).setText(
					String.format(getString(R.string.Tiket_PAYMENT_TRANSFER_BANK_DETAIL), bank.Nama, bank.Bank, bank.Cabang, bank.No_Rekening));

			// Both logos load asynchronously into the view already added to the container.
			Picasso.with(this).load(bank.photo_1).into((ImageView)bankView.findViewById(R.id.imageViewBank1));
			Picasso.with(this).load(bank.photo_2).into((ImageView)bankView.findViewById(R.id.imageViewBank2));
		}
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View clickedView){
				analyticsHelper.trackEvent("Click", "Button", "Transfer Bank Confirm");//ANalytic.
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(clickedView.getContext());
		        dialogBuilder.setTitle(getString(R.string.Tiket_PAYMENT_TRANSFER_DIALOG_BANK_TITLE));
		        
	        	final View dialogView  = getLayoutInflater().inflate(R.layout.payment_confirm_dialog, null);
		        dialogBuilder.setView(dialogView);
		        dialogBuilder.setCancelable(true);
		        
		        // Put the last editting
	        	((EditText)dialogView.findViewById(R.id.editTextNamaBank)).setText(bankName);
	        	((EditText)dialogView.findViewById(R.id.editTextNamaPemilikBank)).setText(ownerName);
	        	((EditText)dialogView.findViewById(R.id.editTextNote)).setText(note);
	        	
	        	// Put the spinner
	        	Spinner dropdown = (Spinner)dialogView.findViewById(R.id.spinnerTujuanBank);
	        	
	        	// Rebuilt on each opening from the map keys, so the spinner follows HashMap
	        	// iteration order.
	        	List<String> list = new ArrayList<String>();
	        	for (Map.Entry<String, String> entry : bankDestinations.entrySet()) {
	        		list.add(entry.getKey());
	        	}
	        	// Put data to spinner
	        	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
	        	clickedView.getContext(),
	        	android.R.layout.simple_spinner_item, list);

	        	dataAdapter
	        	.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	dropdown.setAdapter(dataAdapter);
	        	
		        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	 // All values are stored before validation, so a rejected entry is still
		            	 // prefilled the next time the dialog opens.
		            	 bankName = ((EditText)dialogView.findViewById(R.id.editTextNamaBank)).getText().toString();
		            	 ownerName = ((EditText)dialogView.findViewById(R.id.editTextNamaPemilikBank)).getText().toString();
		            	 note = ((EditText)dialogView.findViewById(R.id.editTextNote)).getText().toString();
		            	 selectedDestination = ((Spinner)dialogView.findViewById(R.id.spinnerTujuanBank)).getSelectedItem().toString();
		            	 total = ((EditText)dialogView.findViewById(R.id.editTextTotal)).getText().toString();
		            	 destinationCode = bankDestinations.get(selectedDestination);
		            	 
		            	 // Checks run in order: bank name, then owner name, then destination; note
		            	 // and total are not checked. The dialog closes either way, showing only a
		            	 // toast on failure.
		            	 if (bankName.equals("")) {
		            		 AppUtils2.showToastResource(getApplicationContext(), R.string.err_payment_confirm_bank_name_null);
		            	 } else if (ownerName.equals("")) {
		            		 AppUtils2.showToastResource(getApplicationContext(), R.string.err_payment_confirm_bank_account_name_null);
		            	 } else if (destinationCode.equals("")) {
		            		 AppUtils2.showToastResource(getApplicationContext(), R.string.err_payment_confirm_dest_bank_name_null);
		            	 } else {
		            		 // The reply's confirm_payment URL is passed as arg[0]; submitPayment
		            		 // appends the query to it.
		            		 new ConfirmPaymentTask().execute(transferData.confirm_payment);
		            	 }

		            }
		        });
		        dialogBuilder.setNegativeButton("Cancel",
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            }
		        });
		        dialogBuilder.show();		        
			}
		});
		
		if(!isHotelOrder){
			// Only non-hotel orders pass the first entry of the order's data list to
			// AppUtils2.processData.
			AppUtils2.processData(this,myOrder.data.get(0));
		}
	}

	/**
	 * Like the tasks in PaymentTransfer, the parsed reply is kept in confirmResult and the return
	 * value is always null.
	 */
	class ConfirmPaymentTask extends AsyncTask<String, String, String> {
		gSonResultConfirmPaymentUsed confirmResult;

		@Override
		protected String doInBackground(String... f_url) {
			return submitPayment(f_url);
		}

		@Override
		protected void onPostExecute(String file_url) {
			showSubmitResult(file_url);
		}
		
		protected String submitPayment(String ... arg) {
			try {
				// Parameters are appended with "&", so confirm_payment must already contain a
				// query string for the result to be a valid URL.
				String url = arg[0];
				SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
				// PaymentTransfer writes "OldToken" only for non-hotel bookings; for hotel orders
				// any older stored value, or the default "", is sent.
				String oldToken = prefs.getString("OldToken", "");
				// Each user value is URL-encoded as UTF-8; for example a bank name "Bank A & B"
				// becomes "Bank+A+%26+B", so the "&" cannot split the query.
				url += "&token=" + URLEncoder.encode(oldToken, "UTF-8");
				url += "&bankName=" + URLEncoder.encode(bankName, "UTF-8");
				url += "&ownName=" + URLEncoder.encode(ownerName, "UTF-8");
				url += "&destination=" + URLEncoder.encode(destinationCode, "UTF-8");
				url += "&note=" + URLEncoder.encode(note, "UTF-8");
				// The language is appended without encoding.
				url += "&output=json&lang=" + getLanguage();
				url += "&total=" + URLEncoder.encode(total, "UTF-8");
			
		        WebFetcher wf = new WebFetcher(url, getApplicationContext());
		        
				// Empty because every parameter is already in the URL.
				Map<String, String> params = new HashMap<String, String>();
				
				String jsonString = wf.get("", params);
				
				// For logging purpose
				DebugLog.logInfo("zz", jsonString);
				
				// Get the json data
				Gson gson = new Gson();
				confirmResult = gson.fromJson(jsonString, gSonResultConfirmPaymentUsed.class);
				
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

		protected void showSubmitResult(String file_url) {
			super.onPostExecute(file_url);
			
			// Failures keep the screen open so the user can retry from the confirm button.
			if (confirmResult == null) {
				// Show error
				AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
			} else {
				AppUtils2.handleDiagnostic(confirmResult.diagnostic, getApplicationContext(),analyticsHelper,isHotelOrder);
				// Check if there is any error
				if ( confirmResult.diagnostic.error_msgs != null)  {
					AppUtils2.showLongToast(getApplicationContext(), confirmResult.diagnostic.error_msgs);
				} else  if (confirmResult.diagnostic.confirm != null) {
					// Success needs no error messages, a non-null confirm and status "200"; the
					// finish that follows triggers onDestroy, which opens the main screen.
					if (confirmResult.diagnostic.status.equals("200")) {
						AppUtils2.showToastResource(getApplicationContext(), R.string.Tiket_PAYMENT_VA_Success);
						finish();
					} else {
						AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
					}
				} else {
					AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
				}
			}
			// Hidden rather than dismissed; onDestroy dismisses it when the screen closes.
			progressDialog.hide();	
		}
	}
}
