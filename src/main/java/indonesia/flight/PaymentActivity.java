/*
 * Shows a pending flight or hotel order and lets the user pick a payment method and add or remove
 * promo codes. onCreate reads the order type from the intent, renders the order rows, stores a
 * local record of the order, then starts CheckoutTask. A successful checkout enables the payment
 * buttons and chains OrderDetailTask, which rebuilds the promo list and total and may then
 * auto-apply a stored promo code through ApplyPromoTask. Removing a promo runs DeletePromoTask,
 * which also chains OrderDetailTask. All requests share the token read once in onCreate, and each
 * task's pre and post steps switch between the loading, data and error layouts.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.gSOnOrderDetailUsed;
import indonesia.flight.gson.gSonAvailablePaymentUsed;
import indonesia.flight.gson.gSonAvailablePayments;
import indonesia.flight.gson.gSonData;
import indonesia.flight.gson.gSonDeleteOrderUsed;
import indonesia.flight.gson.gSonMyOrder;
import indonesia.flight.gson.gSonMyOrderPromo;
import indonesia.flight.gson.gSonPromoCode;
import indonesia.flight.gson.hotel.DatumOrderHotel;
import indonesia.flight.gson.hotel.MyorderHotel;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CustomPaymentButtonView;
import indonesia.flight.util.DebugLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentActivity extends BaseActivity2 
{
	/**
	 * Intent extra key: true switches the screen into hotel mode. The same key and value are
	 * forwarded to every payment screen this activity starts, so the next screen reads the
	 * matching order type from "myorder".
	 */
	public static String EXTRA_HOTEL = "HOTEL";
	
	/**
	 * Last snackbar shown by a promo result. It is kept so that a touch on the scroll view can
	 * dismiss it.
	 */
	private Snackbar snackbar;
	/**
	 * Running sum of the promo values listed by showPromoCodes. It is added to on each rebuild of
	 * the promo list.
	 */
	private double promoDiscount = 0;
	private TextView promoStarText,promoCodeButton,infoText;
	/**
	 * Modal, non-cancelable spinner. Only DeletePromoTask shows it. The promo apply and delete
	 * results hide it, and onDestroy dismisses it.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Session token sent with every request. Hotel mode takes it from the application session and
	 * flight mode from the "Token" preference. In flight mode an empty string makes CheckoutTask
	 * skip its request and end in the connection error.
	 */
	private String token;
	/**
	 * Only one of the two order fields is set, chosen by isHotel. Code that uses them tests
	 * isHotel first.
	 */
	private gSonMyOrder flightOrder;
	private MyorderHotel hotelOrder;
	private LinearLayout promoLayout,loadingLayout,dataLayout,detailLayout,orderIdLayout;
	private RelativeLayout mainLayout;
	private TextView totalPriceText,orderIdText,errorText;
	private Button retryButton;
	private ProgressBar progressBar;
	/**
	 * Kept so that finish can cancel the checkout and promo requests that are still in flight.
	 */
	private CheckoutTask checkoutTask;
	private ApplyPromoTask promoTask;
	private SharedPreferences prefs;
	private ScrollView scrollView;
	/**
	 * isHotel is fixed in onCreate. hasPromo mirrors whether the last order detail listed any
	 * promo. orderConfirmed becomes true after a promo is deleted here, and from then on it stops
	 * the automatic promo apply.
	 */
	private Boolean isHotel = false,hasPromo = false,orderConfirmed=false;
	
	/**
	 * Each payment button keeps its layout state until showPaymentMethods finds an item of its
	 * type. The item then either enables the button with a click handler or disables it with the
	 * server message.
	 */
	private CustomPaymentButtonView klikBcaButton ;
	private CustomPaymentButtonView transferButton;
	private CustomPaymentButtonView creditCardButton;
    private CustomPaymentButtonView debitButton;
	private CustomPaymentButtonView ePayBriButton;
	private CustomPaymentButtonView mandiriClickpayButton;
	private CustomPaymentButtonView cimbClickButton;
	private CustomPaymentButtonView bcaKlikPayButton;
	private CustomPaymentButtonView virtualAccountButton;
	private CustomPaymentButtonView jatisButton;
	private CustomPaymentButtonView dompetkuButton;
	/**
	 * Header row that shows the order id. Both render methods inflate it into orderIdLayout.
	 */
	private View orderHeaderView;
	
	/**
	 * Home closes the screen only on API 11 and above. On older versions the item is still
	 * consumed with no effect. Other items, and any exception, fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		try
		{
			switch (menuItem.getItemId()) 
			{
				case android.R.id.home:
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						finish(); // home button closes the screen
					}
					return true; 
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	/**
	 * The views are bound before the order is rendered and before the checkout task starts,
	 * because both write straight into them.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstance) 
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_payment);
		analyticsHelper.trackScreen("/PaymentActivity");
		// Mode 0 is a private preference file. The same file is read again for the token, email
		// and promo keys.
		prefs = getSharedPreferences(this.getString(R.string.pref_key), 0);
		setToolbarTitle(getString(R.string.page_payment));
		
		mainLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
		totalPriceText = (TextView)findViewById(R.id.tvHargaTotal);
		detailLayout = (LinearLayout) findViewById(R.id.linearLayoutDetail);
		orderIdLayout = (LinearLayout) findViewById(R.id.linearLayout_orderId);
		dataLayout = (LinearLayout) findViewById(R.id.linearLayoutData);
		promoCodeButton = (TextView) findViewById(R.id.buttonPromoCode);
		promoLayout = (LinearLayout) findViewById(R.id.linearLayoutPromoPayment);
		promoStarText = (TextView) findViewById(R.id.textViewBintangPromo);
		infoText = (TextView) findViewById(R.id.textViewInfo);
		scrollView = (ScrollView) findViewById(R.id.scrollViewScroll);
		klikBcaButton = (CustomPaymentButtonView) findViewById(R.id.customKlikBca);
		transferButton = (CustomPaymentButtonView) findViewById(R.id.customButtonTransfer);
		creditCardButton = (CustomPaymentButtonView) findViewById(R.id.customCreditCard);
        debitButton = (CustomPaymentButtonView) findViewById(R.id.customOnlineBTNDebit);
		ePayBriButton = (CustomPaymentButtonView) findViewById(R.id.customePayBRI);
		cimbClickButton= (CustomPaymentButtonView) findViewById(R.id.customCIMBClick);
		bcaKlikPayButton= (CustomPaymentButtonView) findViewById(R.id.customBCAKlikPay);
		jatisButton= (CustomPaymentButtonView) findViewById(R.id.customButtonJatis);
		mandiriClickpayButton= (CustomPaymentButtonView) findViewById(R.id.customMandiriClickpay);
		virtualAccountButton= (CustomPaymentButtonView) findViewById(R.id.customVirtualAccount);
		dompetkuButton= (CustomPaymentButtonView) findViewById(R.id.customDompetku);
		
		errorText = (TextView) findViewById(R.id.textViewErrorLoad);
		retryButton = (Button) findViewById(R.id.buttonErrorLoad);
		loadingLayout = ((LinearLayout) findViewById(R.id.linearLayout));
		progressBar = ((ProgressBar) findViewById(R.id.progressBar1));
		
		// Built once here but shown only while DeletePromoTask runs.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		
		// The "myorder" extra must be the parcelable type that matches this flag, otherwise the
		// cast fails. The hotel branch expects MyorderHotel and the flight branch expects
		// gSonMyOrder.
		isHotel = getIntent().getBooleanExtra(EXTRA_HOTEL, false);
		if(isHotel)
		{
			token = AnalyticsApplication.getInstance().getSession().getToken();
			hotelOrder = (MyorderHotel) getIntent().getParcelableExtra("myorder");
			showHotelOrder();
		}
		else
		{
			token = prefs.getString("Token", "");
			flightOrder = (gSonMyOrder) getIntent().getParcelableExtra("myorder");
			showFlightOrder();
		}
		
		// Starts the load chain. The checkout result decides the payment buttons and whether the
		// order details are fetched.
		checkoutTask = new CheckoutTask();
		checkoutTask.execute();
		
		promoCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPromoDialog();
			}
		});
		
		// Returning false lets the scroll view keep handling the touch, so dismissing the snackbar
		// never blocks scrolling.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try
				{
					if(snackbar!=null)
					{
						if(snackbar.isShown())
						{
							snackbar.dismiss();
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return false;
			}
		});
	}
	
	/**
	 * Stores the login email under "conEmailAddressCheck" and the order id under "orderID" with a
	 * synchronous commit. It then sets the intent's total, adds the header and one row per hotel
	 * item, and finally saves the local order record.
	 */
	private void showHotelOrder()
	{
		String email = prefs.getString("emailLoginAddress", "");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("conEmailAddressCheck", email);
		editor.putString("orderID", hotelOrder.order_id);
		editor.commit();
		
		// This total comes from the intent. OrderDetailTask later replaces it with the server
		// total.
		totalPriceText.setText(AppUtils2.formatPrice(hotelOrder.total_without_tax));
		
		TableRow.LayoutParams params;
		
		params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, AppUtils2.dpToPx(getApplicationContext(), 2));
		params.setMargins(AppUtils2.dpToPx(getApplicationContext(), 10), 0, AppUtils2.dpToPx(getApplicationContext(), 10), 0);
		
		orderHeaderView = View.inflate(this,R.layout.listview_order_detail_header, null);
		orderIdText = (TextView) orderHeaderView.findViewById(R.id.textView_orderId);
		orderIdText.setText(String.format(getString(R.string.order_id), hotelOrder.order_id));
		orderIdText.setVisibility(View.VISIBLE);
		orderIdLayout.addView(orderHeaderView);
		
		int xx = 0;
		for(final DatumOrderHotel data : hotelOrder.data)
		{
			View v = View.inflate(this,R.layout.list_payment_hotel_row, null);
			detailLayout.addView(v);

			String night = "", room ="", guest = "";
			// Plurals are added only when the language is "en" and the count is above 1. Two
			// nights gives the night string plus "s", while one night or any other language gives
			// the plain string. The counts arrive as strings and must parse as integers.
			if(Integer.parseInt(data.detail.nights)>1 && ( getLanguage().equalsIgnoreCase("en")))
				night = getResources().getString(R.string.malam) + "s";
			else night = getResources().getString(R.string.malam);
			
			if(Integer.parseInt(data.detail.rooms)>1 && ( getLanguage().equalsIgnoreCase("en")))
				room = getResources().getString(R.string.hotel_fragment_home_room) + "s";
			else room = getResources().getString(R.string.hotel_fragment_home_room);
		
			if(Integer.parseInt(data.detail.adult)>1 && ( getLanguage().equalsIgnoreCase("en")))
				guest = getResources().getString(R.string.hotel_fragment_home_guest) + "s";
			else guest = getResources().getString(R.string.hotel_fragment_home_guest);
			
			// Dates are expected as "dd MMM yyyy", for example "05 Jan 2016", parsed with the
			// default locale. If parsing fails the raw strings are shown instead. Only "&amp;" is
			// unescaped in the hotel name.
			DateFormat df = new SimpleDateFormat("dd MMM yyyy");
			((TextView)v.findViewById(R.id.textViewHotelName)).setText(data.order_name.replace("&amp;", "&"));
			((TextView)v.findViewById(R.id.textViewRoomType)).setText(data.order_name_detail);
			
			try {
				((TextView)v.findViewById(R.id.tvDateCheckin)).setText(AppUtils2.formatShortDayDate(df.parse(data.detail.startdate)));
				((TextView)v.findViewById(R.id.tvDateCheckout)).setText(AppUtils2.formatShortDayDate(df.parse(data.detail.enddate)));
			} catch (Exception e) {
				e.printStackTrace();
				((TextView)v.findViewById(R.id.tvDateCheckin)).setText(data.detail.startdate);
				((TextView)v.findViewById(R.id.tvDateCheckout)).setText(data.detail.enddate);
			}
			((TextView)v.findViewById(R.id.textViewHotelRoom)).setText(data.detail.rooms+" "+room+", "+data.detail.adult+" "+guest+", "+data.detail.nights+" "+night);

			AppUtils2.loadImageSized(this, data.order_photo, (ImageView) v.findViewById(R.id.imageViewHotel), 60);
			xx++;
		}
		
		// The record is saved after rendering, so a failed save never leaves the screen
		// half-built.
		saveHotelOrderData();
	}
	
	/**
	 * Writes the same two preferences as the hotel path. It then renders one row per flight item,
	 * with a divider between rows, and saves the local record.
	 */
	private void showFlightOrder()
	{
		final String email = prefs.getString("emailLoginAddress", "");
		totalPriceText.setText(AppUtils2.formatPrice(flightOrder.total_without_tax));
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("conEmailAddressCheck", email);
		editor.putString("orderID", flightOrder.order_id);
		editor.commit();

		
		// Divider layout: full width, 2 dp tall, with 10 dp margins on the left and right. It is
		// used only between flight rows.
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, AppUtils2.dpToPx(getApplicationContext(), 2));
		params.setMargins(AppUtils2.dpToPx(getApplicationContext(), 10), 0, AppUtils2.dpToPx(getApplicationContext(), 10), 0);
		
		orderHeaderView = View.inflate(this,R.layout.listview_order_detail_header, null);
		orderIdText = (TextView) orderHeaderView.findViewById(R.id.textView_orderId);
		orderIdText.setText(String.format(getString(R.string.order_id), flightOrder.order_id));
		orderIdText.setVisibility(View.VISIBLE);
		orderIdLayout.addView(orderHeaderView);
		
		int xx = 0;
		
		for(final gSonData data : flightOrder.data)
		{
			View v = View.inflate(this,R.layout.list_payment_row, null);
			detailLayout.addView(v);
			((TextView) v.findViewById(R.id.textViewArrivalTime)).setText(getText(R.string.Tiket_TIBA)+" : "+(data.detail.arrival_time));
			((TextView)v.findViewById(R.id.textViewDepatureTime)).setText(getText(R.string.Tiket_PERGI)+" : "+(data.detail.departure_time));
			((TextView) v.findViewById(R.id.textViewFlightDestination)).setText(data.order_name);
			((TextView) v.findViewById(R.id.textViewFlightName)).setText(data.order_name_detail);
			((TextView) v.findViewById(R.id.textViewDepatureDate)).setText(getText(R.string.Tiket_DETAIL_ORDER_TANGGAL) + " : " + data.detail.flight_date);
			
			v.findViewById(R.id.buttonAddToCalendar).setVisibility(View.GONE);
			// Builds a calendar insert intent from this item's date and times.
			v.findViewById(R.id.buttonAddToCalendar).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	String dp = data.detail.departure_time;
		        	String ar = data.detail.arrival_time;
		        	Calendar cal = Calendar.getInstance();
	                
					Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					// arrival on the next day when it is not after departure
					int days = 0;
					// Example: departure "23:10" and arrival "01:30" give days = 1, so the event
					// ends at 01:30 on the day after flight_date.
					if(!AppUtils2.isTimeAfter(dp, ar))
					{
						days  = 1;
					}
					// The begin time uses a zero-day offset, so it always falls on flight_date.
					intent.putExtra(
					        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
					        AppUtils2.parseDateTimePlusDays(data.detail.flight_date+" "+dp, 0));
					intent.putExtra(
					        CalendarContract.EXTRA_EVENT_END_TIME,
					        AppUtils2.parseDateTimePlusDays(data.detail.flight_date+" "+ar, days));

					// The title format string receives order_name_detail first and order_name
					// second.
					intent.putExtra(
					        Events.TITLE,
					        String.format(getString(R.string.Tiket_PAYMENT_Add_to_Calendar_Subject),
					        		data.order_name_detail,data.order_name));
					intent.putExtra(
					        Events.EVENT_LOCATION,
					        getString(R.string.Tiket_airport)+" "+data.detail.departure_airport_name);
					// The event is marked private and busy, with an alarm flag set.
					intent.putExtra(
					        Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
					intent.putExtra(
					        Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
					intent.putExtra(
					        Events.HAS_ALARM    , 1);
					startActivity(intent);
	                
				}
			});
			
			// a row opens the line's own page
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(PaymentActivity.this, ViewPaidActivity.class).putExtra("url", data.uri));
				}
			});

			// Picasso shows the flight placeholder until the photo loads, and keeps it if loading
			// fails.
			com.squareup.picasso.Picasso.with(this)
	           .load(data.order_photo)
	           .placeholder(R.drawable.ic_flight)
	           .into((ImageView) v.findViewById(R.id.imageViewMaskapai));

			// A divider is added after every row except the last. With three items, dividers
			// follow rows 0 and 1 only.
			if(xx!=flightOrder.data.size()-1)
			{
				View divider = new View(getApplicationContext());
				divider.setBackgroundColor(Color.parseColor("#cdcdcd"));
				detailLayout.addView(divider, params);
			}
			xx++;
		}
		
		if(!AppConstants.enableLogging)
		{
		}
		
		saveFlightOrderData();
	}
	
	/**
	 * Runs after each successful order-detail load. It does nothing once a promo has been deleted,
	 * when the order already has a promo, or when the "bannerAuto" preference is empty. The second
	 * argument is false here, so ApplyPromoTask suppresses error snackbars and tracks a success as
	 * an auto-apply event. After a success the order is reloaded, hasPromo becomes true and the
	 * code is not sent again. After a failure no reload starts.
	 */
	private void autoApplyPromo()
	{
		if(!orderConfirmed)
		{
			if(!hasPromo)
			{
				String code ="";
				if(prefs!=null)
					code = prefs.getString("bannerAuto", "");
				if(!code.isEmpty())
				{
					analyticsHelper.trackEvent("Promo", "Promo Code Auto Apply", code);
					promoTask = new ApplyPromoTask(code,false);
					promoTask.execute();
				}
			}
		}
	}
	
	/**
	 * Runs only when a login email is stored. It clears the stored record for this order id, saves
	 * an order record with 0, then saves one full record per flight item. Exceptions are logged so
	 * that rendering is not interrupted.
	 */
	private void saveFlightOrderData()
	{
		try
		{
			String email = prefs.getString("emailLoginAddress", "");
			if(!email.equals(""))
			{
				AppUtils2.removeRecord(getApplicationContext(), flightOrder.order_id);
				AppUtils2.saveRecord(getApplicationContext(), email, 0, flightOrder.order_id);
				
				for(final gSonData data : flightOrder.data)
				{
					AppUtils2.saveFullRecord(getApplicationContext(), flightOrder.order_id, data.order_detail_id, 
							data.order_name, data.detail.flight_date, data.detail.departure_time, data.detail.arrival_time, data.detail.airlines_name, data.order_photo);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as the flight version. Hotel items store the start date as their date and empty
	 * strings for the time and airline fields.
	 */
	private void saveHotelOrderData()
	{
		try
		{
			String email = prefs.getString("emailLoginAddress", "");
			if(!email.equals(""))
			{
				AppUtils2.removeRecord(getApplicationContext(), hotelOrder.order_id);
				AppUtils2.saveRecord(getApplicationContext(), email, 0, hotelOrder.order_id);
				for(DatumOrderHotel data : hotelOrder.data)
				{
					AppUtils2.saveFullRecord(getApplicationContext(), hotelOrder.order_id, data.order_detail_id, data.order_name, data.detail.startdate, "", "","", data.order_photo);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the forgot-password dialog layout, and its email field takes the promo code. A stored
	 * "PromoCode" is prefilled in upper case. Send passes true as the second argument, so promo
	 * errors appear as a snackbar. Input is sent as typed, even when empty.
	 */
	void showPromoDialog()
	{
		final LayoutInflater li = LayoutInflater.from(PaymentActivity.this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(PaymentActivity.this);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.Tiket_PAYMENT_PROMO_DIALOG_TITLE));
		
		final View promoDialog = li.inflate(R.layout.dialog_forgot_password, null);
		((TextView)promoDialog.findViewById(R.id.textViewTitle)).setText(getString(R.string.Tiket_PAYMENT_PROMO_DIALOG_DETAIL));
        final LinearLayout signupLayout = (LinearLayout) promoDialog.findViewById(R.id.layoutInfoHelp);
		final TextView signupText = (TextView) promoDialog.findViewById(R.id.textViewInfoHelp);
		String promoString = prefs.getString("PromoCode", "");
		final EditText promoText = (EditText) promoDialog.findViewById(R.id.editTextEmail);
		// Text typed in capitals. A stored code is prefilled in upper case.
		promoText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		dialog.setCancelable(true);
		dialog.setView(promoDialog);
		
		dialog.setPositiveButton(getString(R.string.Forgot_Password_Send), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id) 
			{
				String promoCode = promoText.getText().toString();
				analyticsHelper.trackEvent("Promo", "Promo Code", promoCode);
				promoTask = new ApplyPromoTask(promoCode,true);
				promoTask.execute();
				// cancel is used rather than dismiss so that the cancel listener runs and toggles
				// the keyboard closed after the send as well.
				dialog.cancel();
			}
		});
		
	    if(!promoString.equals(""))
        {
            promoText.setText(promoString.toUpperCase());
        }
		dialog.setNegativeButton(getString(R.string.Forgot_Password_Cancel), new DialogInterface.OnClickListener() 
		{
		        public void onClick(DialogInterface dialog,int id) 
		        {
		                dialog.cancel();
		        }
		});
		dialog.setOnCancelListener(new OnCancelListener() 
		{
		        @Override
		        public void onCancel(DialogInterface dialog) 
		        {
		        	try
					{
			        	InputMethodManager imm = ((InputMethodManager)PaymentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
						// The keyboard was forced open when the dialog was shown, so this toggle
						// closes it again.
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
		        }
		});
		dialog.show();
		try
		{
			// Focus and the forced keyboard are set after show, once the dialog's field is on
			// screen.
			promoText.requestFocus();
			InputMethodManager imm = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the checkout and promo tasks with interruption. A cancelled AsyncTask skips
	 * onPostExecute, so neither task updates views after the screen closes.
	 */
	@Override
	public void finish() 
	{
		super.finish();
		
		if(checkoutTask!=null)
		{
			try
			{
				checkoutTask.cancelTask();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if(promoTask!=null)
		{
			try
			{
				promoTask.cancelTask();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Back goes through finish, so pending requests are cancelled here too.
	 */
	@Override
	public void onBackPressed() 
	{
		finish();
	}
	
	/**
	 * Opens the web-based payment screen. It passes the server's payment type, link and label as
	 * the toolbar title, plus the order that matches isHotel and the hotel flag.
	 */
	private void openPaymentWeb(String type,String url, String name)
	{
		Intent intent = new Intent(getApplicationContext(),PaymentAllKlikActivity.class);
		intent.putExtra("url", url);
		intent.putExtra(PaymentAllKlikActivity.toolbarExtra, name);
		intent.putExtra("paymenttype", type);
		if(isHotel)
			intent.putExtra("myorder", hotelOrder);
		else
			intent.putExtra("myorder", flightOrder);
		intent.putExtra(EXTRA_HOTEL,isHotel);
		startActivity(intent);
	}
	
	/**
	 * Passes the whole payment item under "data" together with the title, the matching order and
	 * the hotel flag.
	 */
	private void openVirtualAccount(String name, gSonAvailablePayments mData)
	{
		Intent intent = new Intent(getApplicationContext(),PaymentVirtualAccountActivity.class);
		intent.putExtra("data", mData);
		intent.putExtra("title", name);
		if(isHotel)
			intent.putExtra("myorder", hotelOrder);
		else
			intent.putExtra("myorder", flightOrder);
		intent.putExtra(EXTRA_HOTEL,isHotel);
		startActivity(intent);
	}
	
	/**
	 * Loads the payment methods available for the token. doInBackground always returns null, so
	 * the outcome travels in the result field. That field stays null when the request is skipped,
	 * fails, or the body is empty, since Gson returns null for empty input.
	 */
	class CheckoutTask extends AsyncTask<Void, Void, String> 
	{

		gSonAvailablePaymentUsed result;
		@Override
		protected String doInBackground(Void... params)
		{
			String content = "";
			try
			{
				// An empty token sends nothing, so result stays null and the connection error is
				// shown.
				if(!token.equals(""))
				{
					Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
					WebFetcher fetcher = new WebFetcher("https://api.tiket.com/checkout/checkout_payment", getApplicationContext());
					Map<String, String> args = new HashMap<String, String>();
					SharedPreferences prefs = getSharedPreferences(
							getString(R.string.pref_key), 0);
					args.put("token", token);
					args.put("output", "json");
					args.put("is_apps", "true");
					args.put("lang", getLanguage());
					args.put("currency", getCurrency());
					content = fetcher.get("", args);
					DebugLog.logInfo("zz",content);
					Gson gson = new Gson();
					result = gson.fromJson(content, gSonAvailablePaymentUsed.class);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Called from finish. cancel(true) also interrupts the network thread.
		 */
		private void cancelTask()
		{
			cancel(true);
		}

		/**
		 * Hides the data, info and error views and shows the spinner while the request runs.
		 */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			retryButton.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Decision order: a null result shows the connection error; error_msgs shows the server
		 * message; confirm present with status "200" enables the payment methods and fetches the
		 * order details; anything else shows the connection error. handleDiagnostic runs first on
		 * any non-null result, and diagnostic must be present.
		 */
		@Override
		protected void onPostExecute(String _result) 
		{
			super.onPostExecute(_result);
			if(result==null)
			{
				showError(getString(R.string.err_connectionError));
			}
			else
			{
				infoText.setVisibility(View.VISIBLE);
				AppUtils2.handleDiagnostic(result.diagnostic, getApplicationContext(), analyticsHelper, isHotel);
				if(result.diagnostic.error_msgs!=null)
				{
					showError(result.diagnostic.error_msgs);
				}
				else
				{
					if(result.diagnostic.confirm!=null)
					{
						if(result.diagnostic.status.equals("200"))
						{
							showPaymentMethods(result.available_payment);
							// Success here does not reveal dataLayout. The chained OrderDetailTask
							// does that through showPromoCodes, so both requests must succeed
							// before the methods become visible.
							new OrderDetailTask().execute("");
						}
						else
						{
							showError(getString(R.string.err_connectionError));
						}
					}
					else
					{
						showError(getString(R.string.err_connectionError));
					}
				}
			}
		}
	}
	
		
	/**
	 * Sends one promo code with the token, and the result arrives in the result field. Unlike
	 * checkout, no empty-token check is made before the request.
	 */
	class ApplyPromoTask extends AsyncTask<Void, Void, String> 
	{

		gSonPromoCode result;
		String promoCode = "";
		boolean autoApply = true;
		
		/**
		 * auto controls feedback: true shows error snackbars, false suppresses them and tracks a
		 * success as an auto-apply event.
		 */
		public ApplyPromoTask(String code,boolean auto)
		{
			promoCode = code;
			autoApply = auto;
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			String content = "";
			try
			{
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				WebFetcher fetcher = new WebFetcher("https://api.tiket.com/order/addPromoCode", getApplicationContext());
				Map<String, String> args = new HashMap<String, String>();
				SharedPreferences prefs = getSharedPreferences(
						getString(R.string.pref_key), 0);
				args.put("token", token);
				args.put("output", "json");
				args.put("lang", getLanguage());
				args.put("currency", getCurrency());
				args.put("promo_code", promoCode);
				content = fetcher.get("", args);
				Gson gson = new Gson();
				result = gson.fromJson(content, gSonPromoCode.class);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		private void cancelTask()
		{
			cancel(true);
		}

		/**
		 * Hides the data and error views while the code is being checked. infoText keeps its
		 * current state.
		 */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			retryButton.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Every branch restores the data layout. A null result always shows the connection
		 * snackbar. error_msgs and a non-200 status show a snackbar only when autoApply is true.
		 * Success always shows the success snackbar and reloads the order details, so the new
		 * promo and total appear. Confirm missing without errors only restores the layout.
		 */
		@Override
		protected void onPostExecute(String _result) 
		{
			super.onPostExecute(_result);
			if(result==null)
			{
				snackbar = AppUtils2.showSnackbarResourceWithFlag(getApplicationContext(), mainLayout, R.string.err_connectionError,true);
				loadingLayout.setVisibility(View.GONE);
				dataLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				AppUtils2.handleDiagnostic(result.diagnostic, getApplicationContext(), analyticsHelper, isHotel);
				loadingLayout.setVisibility(View.GONE);
				dataLayout.setVisibility(View.VISIBLE);
				infoText.setVisibility(View.VISIBLE);
				if(result.diagnostic.error_msgs!=null)
				{
					if(autoApply)
						snackbar = AppUtils2.showSnackbar(getApplicationContext(), mainLayout, result.diagnostic.error_msgs,true);
					loadingLayout.setVisibility(View.GONE);
					dataLayout.setVisibility(View.VISIBLE);
					infoText.setVisibility(View.VISIBLE);
				}
				else if(result.diagnostic.confirm!=null)
				{
					if(result.diagnostic.status.equals("200"))
					{
						if(result.diagnostic.error_msgs!=null)
						{
							if(autoApply)
								snackbar = AppUtils2.showSnackbar(getApplicationContext(), mainLayout, result.diagnostic.error_msgs,true);
							loadingLayout.setVisibility(View.GONE);
							dataLayout.setVisibility(View.VISIBLE);
							infoText.setVisibility(View.VISIBLE);
						}
						else
						{
							snackbar = AppUtils2.showSnackbar(getApplicationContext(),mainLayout, 
									getString(R.string.Tiket_PAYMENT_PROMO_DIALOG_SUKSES),true);
							if(!autoApply)
								analyticsHelper.trackEvent("Promo", "Promo Code Auto Apply Success", promoCode);
							new OrderDetailTask().execute("");
						}
					}
					else
					{
						if(autoApply)
							snackbar = AppUtils2.showSnackbarResourceWithFlag(getApplicationContext(),mainLayout, R.string.err_connectionError,true);
						loadingLayout.setVisibility(View.GONE);
						dataLayout.setVisibility(View.VISIBLE);
						infoText.setVisibility(View.VISIBLE);
					}
				}
			}
			// hide rather than dismiss, so the dialog can be shown again by a later delete.
			loadingDialog.hide();
		}
	}
	
	/**
	 * Keeps loadingLayout visible but swaps the spinner for the message and a retry button. Retry
	 * always restarts from checkout, even when the error came from the order-detail load.
	 */
	public void showError(String msg)
	{
		loadingLayout.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.GONE);
		infoText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
		errorText.setText(msg);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An AsyncTask instance runs only once, so each retry needs a new CheckoutTask.
				checkoutTask = null;
				checkoutTask = new CheckoutTask();
				checkoutTask.execute();
			}
		});
	}
	
	/**
	 * Maps each server item to a button by its type. A link of "#" marks a method as unavailable:
	 * its button is disabled and shows the server message as subtext. Every other link enables the
	 * button with a click handler. A later item of the same type overwrites an earlier one, and
	 * every item must carry a non-null link.
	 */
	public void showPaymentMethods(List<gSonAvailablePayments> data)
	{
		for(final gSonAvailablePayments item : data)
		{
			if(item.type!=null)
			{
				if(item.type.equals("klikbca") && !item.link.equals("#"))
				{
					klikBcaButton.setName(item.text);
					klikBcaButton.setEnabled(true);
					klikBcaButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "KlikBCA");
							Intent intent = new Intent(view.getContext(),PaymentBCAActivity.class);
							intent.putExtra("url", item.link);
							if(isHotel)
								intent.putExtra("myorder", hotelOrder);
							else
								intent.putExtra("myorder", flightOrder);
							intent.putExtra(EXTRA_HOTEL,isHotel);
							startActivity(intent);
						}
					});
				}
				else if(item.type.equals("klikbca") && item.link.equals("#"))
				{
					klikBcaButton.setEnabled(false);
					klikBcaButton.setName(item.text);
					klikBcaButton.setSubText(item.message);
				}
				else if(item.type.equals("banktransfer") && !item.link.equals("#"))
				{
					// The label comes from a local string rather than the server text. The click
					// opens the virtual-account screen with this item.
					transferButton.setName(getString(R.string.Tiket_PAYMENT_TRANSFER_LEWAT_BANK));
					transferButton.setEnabled(true);
					transferButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "Transfer Bank");
							openVirtualAccount(getString(R.string.Tiket_PAYMENT_TRANSFER_LEWAT_BANK), item);
						}
					});
				}
				else if(item.type.equals("banktransfer") && item.link.equals("#"))
				{
					transferButton.setEnabled(false);
					transferButton.setName(getString(R.string.Tiket_PAYMENT_TRANSFER_LEWAT_BANK));
					transferButton.setSubText(item.message);
				}
				else if(item.type.equals("creditcard") && !item.link.equals("#"))
				{
					creditCardButton.setName(item.text);
					creditCardButton.setEnabled(true);
					creditCardButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "CreditCard");
							Intent intent = new Intent(view.getContext(),PaymentCreditCardActivity.class);
							intent.putExtra("url", item.link);
							if(isHotel)
								intent.putExtra("myorder", hotelOrder);
							else
								intent.putExtra("myorder", flightOrder);
							intent.putExtra(EXTRA_HOTEL,isHotel);
							// An extra of 1 selects the credit flow. The debit button below reuses
							// the same item and link with 0.
							intent.putExtra("cc",1);
							startActivity(intent);
						}
					});

                    // One credit-card item drives two buttons. When it is available the debit
                    // button is enabled too, and it shares the same link and analytics label.
                    debitButton.setName(getString(R.string.Tiket_PAYMENT_Online_BTN_Debit));
                    debitButton.setEnabled(true);
                    debitButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            analyticsHelper.trackEvent("Click", "Button", "CreditCard");
                            Intent intent = new Intent(view.getContext(), PaymentCreditCardActivity.class);
                            intent.putExtra("url", item.link);
                            if (isHotel)
                                intent.putExtra("myorder", hotelOrder);
                            else
                                intent.putExtra("myorder", flightOrder);
                            intent.putExtra(EXTRA_HOTEL, isHotel);
                            intent.putExtra("cc", 0);
                            startActivity(intent);
                        }
                    });
				}
				else if(item.type.equals("creditcard") && item.link.equals("#"))
				{
					creditCardButton.setEnabled(false);
					creditCardButton.setName(item.text);
					creditCardButton.setSubText(item.message);

                    debitButton.setEnabled(false);
                    debitButton.setName(getString(R.string.Tiket_PAYMENT_Online_BTN_Debit));
                    debitButton.setSubText(item.message);
				}
				else if(item.type.equals("jatis") || item.type.equals("artajasa"))
				{
                    // Two type strings share this button, so availability is checked inside the
                    // branch instead of in the condition.
                    if (item.link.equals("#")) {
						jatisButton.setEnabled(false);
						jatisButton.setName(getString(R.string.Tiket_PAYMENT_Jatis));
						jatisButton.setSubText(item.message);
                    }
                    else
                    {
						jatisButton.setName(getString(R.string.Tiket_PAYMENT_Jatis));
						jatisButton.setEnabled(true);
						jatisButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								analyticsHelper.trackEvent("Click", "Button", "Jatis");
								Intent intent = new Intent(view.getContext(),PaymentJatis.class);
								intent.putExtra("url", item.link);
								if(isHotel)
									intent.putExtra("myorder", hotelOrder);
								else
									intent.putExtra("myorder", flightOrder);
								intent.putExtra(EXTRA_HOTEL,isHotel);
								startActivity(intent);
							}
						});
                    }
				}
				else if(item.type.equals("epaybri") && !item.link.equals("#"))
				{
					// This method, and the two after it, open the shared web payment screen with
					// the server's type, link and text.
					ePayBriButton.setName(item.text);
					ePayBriButton.setEnabled(true);
					ePayBriButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "ePayBRI");
							openPaymentWeb(item.type,item.link,item.text);
						}
					});
					
				}
				else if(item.type.equals("epaybri") && item.link.equals("#"))
				{
					ePayBriButton.setEnabled(false);
					ePayBriButton.setName(item.text);
					ePayBriButton.setSubText(item.message);
				}
				else if(item.type.equals("mandiri_clickpay") && !item.link.equals("#"))
				{
					mandiriClickpayButton.setName(item.text);
					mandiriClickpayButton.setEnabled(true);
					mandiriClickpayButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "Mandiri Clickpay");
							Intent intent = new Intent(view.getContext(),PaymentMandiriActivity.class);
							intent.putExtra("url", item.link);
							if(isHotel)
								intent.putExtra("myorder", hotelOrder);
							else
								intent.putExtra("myorder", flightOrder);
							intent.putExtra(EXTRA_HOTEL,isHotel);
							startActivity(intent);
						}
					});
				}
				else if(item.type.equals("mandiri_clickpay") && item.link.equals("#"))
				{
					mandiriClickpayButton.setEnabled(false);
					mandiriClickpayButton.setName(item.text);
					mandiriClickpayButton.setSubText(item.message);
				}
				else if(item.type.equals("cimbclicks") && !item.link.equals("#"))
				{
					cimbClickButton.setName(item.text);
					cimbClickButton.setEnabled(true);
					cimbClickButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "CIMBClick");
							openPaymentWeb(item.type,item.link,item.text);
						}
					});
				}
				else if(item.type.equals("cimbclicks") && item.link.equals("#"))
				{
					cimbClickButton.setEnabled(false);
					cimbClickButton.setName(item.text);
					cimbClickButton.setSubText(item.message);
				}
				else if(item.type.equals("klikpay") && !item.link.equals("#"))
				{
					bcaKlikPayButton.setName(item.text);
					bcaKlikPayButton.setEnabled(true);
					bcaKlikPayButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "BCAKlikPay");
							openPaymentWeb(item.type,item.link,item.text);
						}
					});
				}
				else if(item.type.equals("klikpay") && item.link.equals("#"))
				{
					bcaKlikPayButton.setEnabled(false);
					bcaKlikPayButton.setName(item.text);
					bcaKlikPayButton.setSubText(item.message);
				}
				else if(item.type.equals("dompetku_plus") && !item.link.equals("#"))
				{
					dompetkuButton.setName(item.text);
					dompetkuButton.setEnabled(true);
					dompetkuButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "Dompetku");
							Intent intent = new Intent(view.getContext(),PaymentIFIndosatActivity.class);
							intent.putExtra("url", item.link);
							if(isHotel)
								intent.putExtra("myorder", hotelOrder);
							else
								intent.putExtra("myorder", flightOrder);
							intent.putExtra(EXTRA_HOTEL,isHotel);
							startActivity(intent);
						}
					});
				}
				else if(item.type.equals("dompetku_plus") && item.link.equals("#"))
				{
					dompetkuButton.setEnabled(false);
					dompetkuButton.setName(item.text);
					dompetkuButton.setSubText(item.message);
				}
			}
			else
			{
				// Items with a null type match only when their text is exactly "Virtual Account",
				// compared case-sensitively. Other untyped items are ignored.
				if(item.text!=null 
						&& item.text.equals("Virtual Account")
						&& !item.link.equals("#"))
				{
					virtualAccountButton.setName(item.text);
					virtualAccountButton.setEnabled(true);
					virtualAccountButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							analyticsHelper.trackEvent("Click", "Button", "Virtual Account");
							openVirtualAccount(item.text,item);
						}
					});
				}
				else if(item.text!=null 
						&& item.text.equals("Virtual Account")
						&& item.link.equals("#"))
				{
					virtualAccountButton.setEnabled(false);
					virtualAccountButton.setName(item.text);
					virtualAccountButton.setSubText(item.message);
				}
			}
		}
	}

	/**
	 * Dismissing here keeps a dialog that is still showing from outliving the activity's window.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(loadingDialog!=null)
			loadingDialog.dismiss();
	}
	
	/**
	 * Calls a delete URL that is passed in fully built, with the modal dialog shown. A missing
	 * confirm only toasts any status text. With confirm, it clears the promo list, resets the
	 * total, blocks the automatic promo apply and reloads the order.
	 */
	class DeletePromoTask extends AsyncTask<String, Void, String> 
	{
	
		gSonDeleteOrderUsed result;
		
		@Override
		protected String doInBackground(String... params)
		{
			String content = "";
			String url =params[0];
			try
			{
				WebFetcher fetcher = new WebFetcher(url, getApplicationContext());
				Map<String, String> args = new HashMap<String, String>();
				content = fetcher.get("", args);
				
				Gson gson = new Gson();
				result = gson.fromJson(content, gSonDeleteOrderUsed.class);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	
		@Override
		protected void onPreExecute() 
		{
			loadingDialog.show();
			super.onPreExecute();
		}
	
		@Override
		protected void onPostExecute(String _result) 
		{
			if(result!=null && result.diagnostic!=null)
			{
				AppUtils2.handleDiagnostic(result.diagnostic, getApplicationContext(), analyticsHelper, isHotel);
				if(result.diagnostic.confirm==null)
				{
					if(result.updateStatus!=null)
					{
						AppUtils2.showLongToast(getApplicationContext(), result.updateStatus);
					}
				}
				else
				{
					AppUtils2.showLongToast(getApplicationContext(), result.updateStatus);
					promoLayout.removeAllViews();
					showTotalPrice();
					// Without this flag the reload would find no promo, and autoApplyPromo would
					// immediately send the banner code the user just removed.
					orderConfirmed=true;
					new OrderDetailTask().execute("");
				}
			}
			else
			{
				AppUtils2.showToastResource(getApplicationContext(), R.string.err_connectionError);
			}
			loadingDialog.hide();
			super.onPostExecute(_result);
		}
	}
	
	/**
	 * Rebuilds the promo rows from the order detail. A delete click appends token, output, lang
	 * and currency to delete_uri with "&", so delete_uri must already carry a query string.
	 */
	private void showPromoCodes(gSOnOrderDetailUsed orderDetail)
	{
		promoLayout.removeAllViews();
		for(final gSonMyOrderPromo data : orderDetail.myorder.promo)
		{
			final View view = getLayoutInflater().inflate(R.layout.listview_order_promocode, null, false);
			TextView textPromo = (TextView) view.findViewById(R.id.textViewPromo);
			// Each row reads "<name> (<formatted value>)".
			textPromo.setText(data.name+" ("+AppUtils2.formatPrice(data.value)+")");
			ImageView button = (ImageView) view.findViewById(R.id.imageViewFlightPromoCode);
			promoDiscount += data.value;
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v0) {
					new DeletePromoTask().execute(data.delete_uri+"&token="+token+"&output=json&lang="+getLanguage()+"&currency="+getCurrency());

				}
			});
			
			promoLayout.addView(view);
		}
		// With promos, the list is shown and the add button hidden. Without them, the add button
		// returns and the total resets to the intent total. Both paths then reveal the data layout
		// and try the automatic apply.
		if(orderDetail.myorder.promo.size()>0)
		{
			showPromoSection();
			hasPromo = true;
		}
		else
		{
			hasPromo = false;
			showTotalPrice();
		}
		loadingLayout.setVisibility(View.GONE);
		dataLayout.setVisibility(View.VISIBLE);
		
		// auto apply promo from banner
		autoApplyPromo();
	}
	
	/**
	 * Shows the promo list and its star marker and hides the add-code button, so only one promo
	 * area is visible at a time.
	 */
	private void showPromoSection()
	{
		promoStarText.setVisibility(View.VISIBLE);
		promoLayout.setVisibility(View.VISIBLE);
		promoCodeButton.setVisibility(View.GONE);
	}
	
	/**
	 * Reverse of showPromoSection. It also resets the total to the order that came with the
	 * intent.
	 */
	private void showTotalPrice()
	{
		promoStarText.setVisibility(View.GONE);
		promoLayout.setVisibility(View.GONE);
		promoCodeButton.setVisibility(View.VISIBLE);
		totalPriceText.setText(isHotel ? AppUtils2.formatPrice(hotelOrder.total_without_tax) : AppUtils2.formatPrice(flightOrder.total_without_tax));
	}
	
	/**
	 * Loads the current order for the token, including its promos, checkout data and total.
	 */
	class OrderDetailTask extends AsyncTask<String, Void, String> 
	{

		gSOnOrderDetailUsed result;
		
		@Override
		protected String doInBackground(String... params)
		{
			String content = "";
			try
			{
				WebFetcher fetcher = new WebFetcher("https://api.tiket.com/order", getApplicationContext());
				Map<String, String> args = new HashMap<String, String>();
				args.put("token", token);
				args.put("output", "json");
				args.put("lang", getLanguage());
				args.put("currency", getCurrency());
				content = fetcher.get("", args);
				
				Gson gson = new Gson();
				result = gson.fromJson(content, gSOnOrderDetailUsed.class);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			retryButton.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Success needs every part in turn: a non-null result, no error_msgs, confirm present,
		 * status "200", non-null myorder and data, at least one item, and non-null checkout. An
		 * empty item list shows the empty-order message. Every other failure shows the connection
		 * error.
		 */
		@Override
		protected void onPostExecute(String _result) 
		{
			super.onPostExecute(_result);
			try
			{
				if(result==null)
				{
					showError(getString(R.string.err_connectionError));
				}
				else
				{
					// Updates the app-wide currency code before the remaining checks, so it
					// changes even when the response is later rejected.
					if(result.diagnostic!=null)
						AppConstants.currencyCode = result.diagnostic.currency;
					AppUtils2.handleDiagnostic(result.diagnostic, getApplicationContext(), analyticsHelper, isHotel);
					if(result.diagnostic.error_msgs!=null)
					{
						showError(result.diagnostic.error_msgs);
					}
					else
					{
						if(result.diagnostic.confirm!=null)
						{
							if(result.diagnostic.status.equals("200"))
							{
								if(result.myorder!=null)
								{
									if(result.myorder.data!=null)
									{
										// An empty data list shows the "empty order" message. If
										// myorder, its data or checkout is null, the connection
										// error is shown.
										if(result.myorder.data.size()>0)
										{
											if(result.checkout!=null)
											{
												showPromoCodes(result);
												// Set after showPromoCodes, so the server total
												// replaces the intent total that showTotalPrice may
												// have just written.
												totalPriceText.setText(AppUtils2.formatPrice(result.myorder.total_without_tax));	
											}
											else
											{
												showError(getString(R.string.err_connectionError));
											}
										}
										else
										{
											showError(getString(R.string.Tiket_DETAIL_ORDER_KOSONG));
										}
									}
									else
									{
										showError(getString(R.string.err_connectionError));
									}
								}
								else
								{
									showError(getString(R.string.err_connectionError));
								}
							}
							else
							{
								showError(getString(R.string.err_connectionError));
							}
						}
						else
						{
							showError(getString(R.string.err_connectionError));
						}
					}
				}
			}
			catch(Exception e)
			{
				// Any exception while handling the response, such as a missing diagnostic, ends in
				// the connection error with a retry button.
				e.printStackTrace();
				showError(getString(R.string.err_connectionError));
			}
		}
	}
	
}
