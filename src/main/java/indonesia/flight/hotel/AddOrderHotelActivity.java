/*
 * Shows a booking summary for one chosen hotel room, collects contact details and an optional
 * guest name and special request, and submits the booking through a chain of background requests.
 * onCreate reads the room from the intent and the hotel detail from the session, binds the views,
 * refills the form from shared preferences and then fills the summary. When the order button is
 * pressed, validateAndSave fills orderParams and contactParams and saves the form. MyOrderTask,
 * OrderTask, CheckoutTask, an optional LoginCheckoutTask and then CreateAccountTask run in that
 * order, each started from the previous one's onPostExecute. The tasks share token, checkoutUri,
 * nextCheckoutUri and orderDetailId through activity fields, and one loading dialog stays up
 * across the whole chain.
 */
package indonesia.flight.hotel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.gSonMyOrderResultUsed;
import indonesia.flight.gson.hotel.gSonFinalCheckoutHotelModel;
import indonesia.flight.gson.hotel.gSonHotelCheckoutModel;
import indonesia.flight.gson.hotel.gSonHotelCreateAccount;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelOrderModel;
import indonesia.flight.gson.hotel.loginCheckoutHotelModel;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddOrderHotelActivity extends BaseActivity2 {

	TextView hotelNameView;
	TextView roomNameView;
	TextView additionalDataView;
	TextView totalPriceView;
	TextView addressView;
	TextView checkinView;
	TextView checkoutView;
	TextView durationView;
	ImageView breakfastIcon;
	TextView breakfastView;
	ImageView wifiIcon;
	TextView wifiView;
	TextView maxOccupancyView;
	TextView pricePerDayView;
	ImageView roomImageView;

	EditText otherGuestNameEdit;
	EditText additionalInfoEdit;
	Spinner otherGuestSalutationSpinner;
	Spinner salutationSpinner;
	EditText nameEdit;
	EditText emailEdit;
	EditText phoneEdit;
	
	LinearLayout policyLayout;
	Button orderButton;
	LinearLayout contentLayout;
	LinearLayout otherGuestLayout;
	LinearLayout additionalInfoLayout;
	
	private CheckBox otherGuestSwitch;
	private CheckBox additionalInfoSwitch;
	
	/**
	 * Holds the last submitted contact form under keys such as ConFullName and aFullName1;
	 * validateAndSave writes them and restoreSavedForm reads them back on the next visit.
	 */
	private SharedPreferences prefs;
	
	/**
	 * One dialog shared by every step of the request chain; a failing step or the final navigation
	 * dismisses it through hideLoadingDialog.
	 */
	private AlertDialog loadingDialog = null;

	DataHotel hotelData;

	/**
	 * The room picked on the previous screen, taken from the intent extra "DataHotel"; it supplies
	 * bookUri, price, breakfast flag, facilities and photo.
	 */
	gSonHotelDetailModel.Result roomResult;
	gSonHotelDetailModel hotelDetail;

	/**
	 * Both maps are created empty in populateDetails and filled in validateAndSave.
	 * LoginCheckoutTask and CreateAccountTask then use these same map objects as query parameters
	 * and add detailId, token, output and lang to them.
	 */
	Map<String,String> contactParams;
	Map<String,String> orderParams;

	/**
	 * orderDetailId and checkoutUri are set by OrderTask, and nextCheckoutUri is set by
	 * CheckoutTask. Later steps read them, so the tasks must run in chain order.
	 */
	String orderDetailId;
	String checkoutUri;
	String nextCheckoutUri;
	private String token;
	
	/**
	 * Built in populateDetails and reused by the share action; they stay null when the summary was
	 * skipped.
	 */
	String nightLabel;
	String roomLabel;
	String guestLabel;

	/**
	 * Task references are kept so onDestroy can cancel whatever is still pending.
	 */
	private MyOrderTask myOrderTask;
	private OrderTask orderTask;
	private CheckoutTask checkoutTask;
	private LoginCheckoutTask loginCheckoutTask;
	private CreateAccountTask createAccountTask;
	private FinalCheckoutTask finalCheckoutTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order_hotel);
		resetTitle();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

		// Both parcelables come from the same extras bundle; a launch with no extras throws here
		// because getExtras returns null.
		roomResult = getIntent().getExtras().getParcelable("DataHotel");
		hotelDetail = AnalyticsApplication.getInstance().getSession().getHotelDetail();

		hotelData = getIntent().getExtras().getParcelable("mDataHotel");
		// bindViews must run first, because restoreSavedForm writes into the bound views and
		// populateDetails reads the checkboxes and creates the parameter maps that the order click
		// needs.
		bindViews();
		restoreSavedForm();
		
		populateDetails();
	}
	
	private void restoreSavedForm(){
		// The defaults are position 0 and empty text for a first visit. The special-request
		// checkbox always starts unchecked because its text is never saved.
		salutationSpinner.setSelection(prefs.getInt("ConSalutation", 0));
		nameEdit.setText(prefs.getString("ConFullName", ""));
		phoneEdit.setText(prefs.getString("ConPhone", ""));
		emailEdit.setText(prefs.getString("conEmailAddress", ""));
		otherGuestNameEdit.setText(prefs.getString("aFullName1", ""));
		otherGuestSalutationSpinner.setSelection(prefs.getInt("aSalutation1", 0));		
		additionalInfoSwitch.setChecked(false);
	}

	private void bindViews(){
		hotelNameView = (TextView)findViewById(R.id.tvHotelName);
		roomNameView = (TextView)findViewById(R.id.tvHotelRoomName);
		additionalDataView = (TextView)findViewById(R.id.tvHotelAdditionalData);
		addressView = (TextView)findViewById(R.id.tvHotelAddress);
		checkinView = (TextView)findViewById(R.id.tvDateCheckin);
		checkoutView = (TextView)findViewById(R.id.tvDateCheckout);
		durationView = (TextView)findViewById(R.id.tvDuration);
		roomImageView = (ImageView)findViewById(R.id.ivHotelRoom);
		breakfastIcon = (ImageView)findViewById(R.id.ivBreakfast);
		breakfastView = (TextView)findViewById(R.id.tvBreakfast);
		wifiIcon = (ImageView)findViewById(R.id.ivWifi);
		wifiView = (TextView)findViewById(R.id.tvWifi);
		maxOccupancyView = (TextView)findViewById(R.id.tvMaxOccupancy);
		totalPriceView  = (TextView)findViewById(R.id.tvHargaTotal);
		pricePerDayView = (TextView)findViewById(R.id.tvPricePerday);
		nameEdit = (EditText)findViewById(R.id.editText_NAMA_DEPAN);
		policyLayout = (LinearLayout)findViewById(R.id.layout_privacy_policy);
		otherGuestSwitch = (CheckBox)findViewById(R.id.switchForOtherGuest);
		additionalInfoSwitch = (CheckBox)findViewById(R.id.switchAdditionalInfo);
		additionalInfoLayout = (LinearLayout)findViewById(R.id.layoutAdditionalInfo);
		emailEdit = (EditText)findViewById(R.id.editText_INFO_Email);
		phoneEdit = (EditText)findViewById(R.id.editText_INFO_KONTAK_NO_TELP);
		orderButton = (Button)findViewById(R.id.buttonOrder);
		contentLayout = (LinearLayout)findViewById(R.id.linearLayoutAddOrder);
		otherGuestLayout = (LinearLayout)findViewById(R.id.layoutOtherGuest);
		new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
				.setMargins(0, AppUtils2.dpToPx(getApplicationContext(), 10), 0, 0);

		otherGuestNameEdit = (EditText)findViewById(R.id.editText_NAMA_DEPAN_TAMU);
		additionalInfoEdit = (EditText)findViewById(R.id.editText_AdditionalInfo);
		otherGuestSalutationSpinner = (Spinner)findViewById(R.id.spinnerTittleGuest);
		salutationSpinner = (Spinner)findViewById(R.id.spinnerTittle);

		orderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validateAndSave also fills the request maps and writes preferences, so the chain
				// below runs only after both have happened.
				if(validateAndSave()){					
					try{
						// Hides the keyboard before the dialog appears; a failure here is only
						// logged and does not stop the order.
						InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0); 
					}catch(Exception e){
						e.printStackTrace();
					}					
					// The token is read at click time and stored in a field that every task reads.
					token = AnalyticsApplication.getInstance().getSession().getToken();
					// With an empty token or no bookUri, nothing starts and no dialog or message
					// is shown.
					if(!token.equalsIgnoreCase("") && 
							roomResult != null &&
							roomResult.bookUri != null){
						// The dialog is shown before the first request, and each step in the chain
						// is responsible for hiding it when it fails.
						showLoadingDialog(getResources().getString(R.string.hotel_Progress_AddOrder));
						myOrderTask = new MyOrderTask(roomResult.bookUri);
						myOrderTask.execute();
					}
				}
			}
			
		});
	}

	private void populateDetails(){
		// The maps are created even when the summary below is skipped, so validateAndSave can
		// always put into them.
		contactParams = new HashMap<String, String>();
		orderParams = new HashMap<String, String>();

		// When any of the three sources is missing, the whole summary and the checkbox listeners
		// are skipped; only the touch listener at the end is still attached.
		if(hotelData != null &&
				roomResult != null &&
				hotelDetail != null){
			// The checkout date is the start of the check-in day plus the stay length in days; for
			// example, checking in on the 10th for a duration of 3 gives a checkout on the 13th.
			Calendar cIn = AppUtils2.startOfDay(hotelData.datePergi);
			cIn.add(Calendar.DATE, hotelData.duration);
			Date cOut = cIn.getTime();
			// Only the &amp; entity is unescaped in the hotel name; the address below goes through
			// Html.fromHtml instead.
			hotelNameView.setText(hotelDetail.breadcrumb.business_name.replace("&amp;", "&"));
			// price arrives as a string and is parsed as a double; a non-numeric value throws
			// here, and onCreate does not catch it.
			pricePerDayView.setText(AppUtils2.formatPrice(Double.parseDouble(roomResult.price)));

			// The HTML address is used when present; otherwise the breadcrumb area name is shown.
			addressView.setText((hotelDetail.general.address != null)?
					Html.fromHtml(hotelDetail.general.address):
						hotelDetail.breadcrumb.area_name);
			checkinView.setText(AppUtils2.formatDayMonthYear(hotelData.datePergi));
			checkoutView.setText(AppUtils2.formatDayMonthYear(cOut));
			roomNameView.setText(roomResult.room_name);
			// In English, an "s" is appended when the count is above 1, so a duration of 2 gives
			// the night label plus "s". Other languages use the resource text unchanged.
			nightLabel = (hotelData.duration > 1 && getLanguage().equalsIgnoreCase("en"))?
					getResources().getString(R.string.malam) + "s":getResources().getString(R.string.malam);		
					roomLabel = (hotelData.room > 1 && getLanguage().equalsIgnoreCase("en"))?
							getResources().getString(R.string.hotel_fragment_home_room) + "s":getResources().getString(R.string.hotel_fragment_home_room);
							guestLabel = (hotelData.guest > 1 && getLanguage().equalsIgnoreCase("en"))?
									getResources().getString(R.string.hotel_fragment_home_guest) + "s"
									:getResources().getString(R.string.hotel_fragment_home_guest);
									
									durationView.setText(hotelData.duration +" "+ nightLabel);
									additionalDataView.setText(hotelData.room + " " + roomLabel + " , " + hotelData.guest + " " + guestLabel);
									// with_breakfasts is compared as the strings "0" and "1"; any
									// other value leaves the icon and text as the layout defines
									// them.
									if(roomResult.with_breakfasts.equalsIgnoreCase("0")){
										Picasso.with(this)
										.load(R.drawable.ic_breakfast_grey)
										.into(breakfastIcon);
										breakfastView.setText(getResources().getString(R.string.hotel_without_breakfast));
									}else if(roomResult.with_breakfasts.equalsIgnoreCase("1")){
										Picasso.with(this)
										.load(R.drawable.ic_breakfast_red)
										.into(breakfastIcon);
										breakfastView.setText(getResources().getString(R.string.hotel_free_breakfast));						
									}

									// The {count} placeholder in the resource string is replaced
									// with the raw max_occupancy text.
									if(roomResult.max_occupancy != null && !roomResult.max_occupancy.equalsIgnoreCase("")){
										maxOccupancyView.setText(getResources().getString(R.string.hotel_max_occupancy).replace("{count}", roomResult.max_occupancy));
									}
									
									// Wifi counts as present when any facility name contains
									// "Wifi"; the match is case-sensitive.
									Boolean isWifi = false;
									if(roomResult.room_facility != null && roomResult.room_facility.size() > 0){
										for(String f:roomResult.room_facility){
											if(f.contains("Wifi")){
												isWifi = true;
											}
										}
									}
									
									if(isWifi){
										Picasso.with(this)
										.load(R.drawable.ic_wifi_red)
										.into(wifiIcon);
										wifiView.setText(getResources().getString(R.string.hotel_free_wifi));
									}else{
										Picasso.with(this)
										.load(R.drawable.ic_wifi_grey)
										.into(wifiIcon);
										wifiView.setText(getResources().getString(R.string.hotel_without_wifi));
									}
									
									// The total is rooms times nights times the nightly price. For
									// example, 2 rooms for 3 nights at 500000 gives 3000000, while
									// the per-day view shows only 500000.
									Double mTotal = (double) (hotelData.room * hotelData.duration * Double.parseDouble(roomResult.price));
									// The room photo is loaded only when a non-empty URL is given;
									// otherwise the image view keeps its layout content.
									if(roomResult.photo_url != null && !roomResult.photo_url.equalsIgnoreCase("")){
										AppUtils2.loadImageSized(this, roomResult.photo_url, roomImageView, 90);
									}
									
									totalPriceView.setText(AppUtils2.formatPrice(mTotal));
									
									// A policy row is added only when some policy's name matches
									// the room name, ignoring case.
									if(findPolicy(roomResult.room_name) != null){
										gSonHotelDetailModel.Policy p = findPolicy(roomResult.room_name);
										View view = View.inflate(this, R.layout.view_policy_book_hotel, null);
										TextView row1 = (TextView)view.findViewById(R.id.tvPolicy);
										TextView row2 = (TextView)view.findViewById(R.id.tvPolicy1);
										RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.layout_policy1);
										
										row1.setText(p.tier_one);
										// The second tier gets its own row only when its text
										// differs from the first; when the tiers are identical,
										// that row is hidden.
										if(!p.tier_one.equalsIgnoreCase(p.tier_two)){											
											row2.setText(p.tier_two);
										}else{
											rl.setVisibility(View.GONE);
										}

										policyLayout.addView(view);
									}
									
									// Both optional sections start collapsed and are expanded only
									// by their checkboxes.
									AppUtils2.collapseView(otherGuestLayout, 400);
									AppUtils2.collapseView(additionalInfoLayout, 400);
									
									otherGuestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(CompoundButton buttonView,
												boolean isChecked) {
											if(isChecked){
												AppUtils2.expandView(otherGuestLayout, 400);
											}else{
												// The validation error is cleared on collapse so
												// that a hidden field does not keep showing a stale
												// error.
												otherGuestNameEdit.setError(null);
												AppUtils2.collapseView(otherGuestLayout, 400);
											}
										}
									});
									
									additionalInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(CompoundButton buttonView,
												boolean isChecked) {
											if(isChecked){
												AppUtils2.expandView(additionalInfoLayout, 400);
											}else{
												additionalInfoEdit.setError(null);
												AppUtils2.collapseView(additionalInfoLayout, 400);
											}											
										}
									});
									// The saved state is restored after the listener is attached,
									// so a saved checked state also expands the guest section.
									otherGuestSwitch.setChecked(prefs.getBoolean("aForOtherGuest", false));
		}

		additionalInfoEdit.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) { 
				// Disallow the touch request for parent scroll on touch of child view
			
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false lets the EditText still handle the touch itself, for example to
				// scroll its text or place the cursor.
				return false;
			} 
		});
	}

	/**
	 * Scans the whole list without stopping, so when several policies share the room's name the
	 * last one wins. Returns null when the policy list is null or nothing matches; hotelDetail
	 * must not be null.
	 */
	private gSonHotelDetailModel.Policy findPolicy(String name){
		gSonHotelDetailModel.Policy p = null;
		if(hotelDetail.policy != null){
			for(int i=0 ; i<hotelDetail.policy.size(); i++){
				p = (hotelDetail.policy.get(i).name.equalsIgnoreCase(name))?
						hotelDetail.policy.get(i):p;
			}
		}
		
		return p;
	}

	/**
	 * Checks, in order, the name, the email (non-empty and valid), the phone, the other guest's
	 * name only when that box is checked, and the special request only when that box is checked.
	 * It stops at the first failure, setting an error and focus on that field. Only when every
	 * check passes does it fill the maps and save the form.
	 */
	private boolean validateAndSave(){
		boolean stat = true;

		if(nameEdit.getText().toString().equalsIgnoreCase("")){
			nameEdit.setError(getResources().getString(R.string.hotel_email_err));
			nameEdit.requestFocus();
			stat = false;
		}else if (emailEdit.getText().toString().equalsIgnoreCase("") || !AppUtils2.isValidEmail(emailEdit.getText().toString())){
			emailEdit.setError(getResources().getString(R.string.hotel_email_err));
			emailEdit.requestFocus();
			stat = false;
		}
		else if (phoneEdit.getText().toString().equalsIgnoreCase("")){
			phoneEdit.setError(getResources().getString(R.string.hotel_email_err));
			phoneEdit.requestFocus();
			stat = false;
		}
		else if (otherGuestSwitch.isChecked() && otherGuestNameEdit.getText().toString().equalsIgnoreCase("")){
			otherGuestNameEdit.setError(getResources().getString(R.string.hotel_email_err));
			otherGuestNameEdit.requestFocus();
			stat = false;
		}
		else if (additionalInfoSwitch.isChecked() && additionalInfoEdit.getText().toString().equalsIgnoreCase("")){
			additionalInfoEdit.setError(getResources().getString(R.string.Tiket_TV_Validate_Formhotel_Specialrequest_Guest));
			additionalInfoEdit.requestFocus();
			stat = false;
		}
		else{
			SharedPreferences.Editor ed = prefs.edit();
			// A previously stored login email takes priority over the typed one for orderParams
			// and conEmailAddress. For example, with a@x stored and b@x typed, orderParams gets
			// a@x, but contactParams "emailAddress" gets b@x further down. When no login email is
			// stored, the typed email is saved as the login email for later orders.
			String at = prefs.getString("emailLoginAddress", "");			
			if(at.equalsIgnoreCase("")){
				orderParams.put("emailAddress", emailEdit.getText().toString());	
				
				contactParams.put("conEmailAddress", emailEdit.getText().toString());
				
				ed.putString("emailLoginAddress", emailEdit.getText().toString());			
				ed.putString("conEmailAddress", emailEdit.getText().toString());		
			}else{
				orderParams.put("emailAddress", at);
				
				contactParams.put("conEmailAddress", at);
				
				ed.putString("emailLoginAddress", at);
				ed.putString("conEmailAddress", at);
			}
					
			// The salutation is the title for the spinner position with a trailing period. The
			// full typed name goes into firstName and lastName is sent empty.
			orderParams.put("salutation", AppUtils2.getTitleForCode(salutationSpinner.getSelectedItemPosition())+".");
			orderParams.put("firstName", nameEdit.getText().toString());
			orderParams.put("lastName", "");
			orderParams.put("phone", phoneEdit.getText().toString());		

			// The guest salutation spinner is always used. The guest name comes from the
			// other-guest field when its box is checked, and from the contact name otherwise.
			contactParams.put("salutation", AppUtils2.getTitleForCode(otherGuestSalutationSpinner.getSelectedItemPosition())+".");
			contactParams.put("firstName", otherGuestSwitch.isChecked() ? otherGuestNameEdit.getText().toString() : nameEdit.getText().toString());
			contactParams.put("lastName", "");
			contactParams.put("emailAddress", emailEdit.getText().toString());
			contactParams.put("phone", phoneEdit.getText().toString());		
			contactParams.put("conSalutation", AppUtils2.getTitleForCode(salutationSpinner.getSelectedItemPosition())+".");
			contactParams.put("conFirstName", nameEdit.getText().toString());
			contactParams.put("conLastName", "");
			contactParams.put("conPhone", this.phoneEdit.getText().toString());
			contactParams.put("country", "id");
			// specialRequest is added only while its checkbox is checked.
			if(additionalInfoSwitch.isChecked()){
				contactParams.put("specialRequest", additionalInfoEdit.getText().toString());
			}
			
			ed.putInt("ConSalutation", salutationSpinner.getSelectedItemPosition());
			ed.putString("ConFullName", nameEdit.getText().toString());
			ed.putBoolean("aForOtherGuest", otherGuestSwitch.isChecked());
			ed.putInt("aSalutation1", otherGuestSalutationSpinner.getSelectedItemPosition());
			ed.putString("aFullName1", otherGuestNameEdit.getText().toString());
			ed.putString("ConPhone", phoneEdit.getText().toString());
			// commit writes synchronously, so the saved form is on disk before the request chain
			// starts.
			ed.commit();
		}

		return stat;
	}

	/**
	 * Builds a dialog from a custom layout with a visible progress bar. Neither the back button
	 * nor an outside touch can cancel it, and any exception is only logged.
	 */
	private void showLoadingDialog(String message){
		try{
			LayoutInflater li = LayoutInflater.from(this);

			View promptsView = li.inflate(R.layout.dialog_loading, null);


			TextView tvMessage = (TextView)promptsView.findViewById(R.id.textview);
			tvMessage.setText(message);
			ProgressBar bar = (ProgressBar)promptsView.findViewById(R.id.progressBar1);
			bar.setVisibility(View.VISIBLE);


			loadingDialog = new AlertDialog.Builder(this).create();
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
			loadingDialog.setView(promptsView);			
			loadingDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	/**
	 * Does nothing when there is no dialog or it is already dismissed, so failure paths may call
	 * it more than once.
	 */
	private void hideLoadingDialog(){
		try{
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The share item uses id 99, which onOptionsItemSelected handles; from Honeycomb on it is
		// also asked to appear in the action bar when there is room.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_share).getItem();
		}else{
			menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_share).getItem()
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a step that
		// finishes after destroy does not start the next step.
		if(myOrderTask != null){
			myOrderTask.cancelTask();
		}

		if(orderTask != null){
			orderTask.cancelTask();
		}

		if(loginCheckoutTask != null){
			loginCheckoutTask.cancelTask();
		}

		if(createAccountTask != null){
			createAccountTask.cancelTask();
		}

		if(finalCheckoutTask != null){
			finalCheckoutTask.cancelTask();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean stat = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes this screen only on Honeycomb and later; on older versions the tap is
			// consumed and ignored.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				finish();
			}
			break;

		case 99:
			// Builds text such as "name(1 room X 2 nights X price)" from the labels set in
			// populateDetails; without any of its three sources nothing is shared.
			if(hotelData != null && roomResult != null && hotelDetail != null){
				String text = "";
				text = hotelDetail.breadcrumb.business_name + "(" +hotelData.room + " " + roomLabel + " X " + hotelData.duration +" "+ nightLabel 
						+ " X "+AppUtils2.formatPrice(Double.parseDouble(roomResult.price)) +")" + "\n";	

				shareText(text + "\nAvailable On Indonesia Flight : http://app.example");
			}
			break;
		default:
			stat = super.onOptionsItemSelected(item);
		}
		return stat;
	}

	/**
	 * Shares plain text through the system chooser.
	 */
	public void shareText(final String vtext) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, vtext);
		startActivity(Intent.createChooser(shareIntent, "Share With"));
	}

	/**
	 * Runs only when CheckoutTask reports that the user is not logged in. It sends orderParams
	 * plus detailId, saveContinue and the token to nextCheckoutUri; a "200" status continues to
	 * CreateAccountTask, and any other status shows the server's error_msgs.
	 */
	class LoginCheckoutTask extends AsyncTask<String, String, String>{

		loginCheckoutHotelModel result;
		@Override
		protected String doInBackground(String... params) {
			return request(params);
		}

		protected void onPostExecute(String result){
			handleResult(result);
		}	

		public void cancelTask(){
			this.cancel(true);
		}

		protected String request(String... params){
			try{							
				WebFetcher fetcher = new WebFetcher(nextCheckoutUri, AddOrderHotelActivity.this);
				// This is the orderParams map itself, so the keys added below stay in it.
				Map<String, String> urlParams = orderParams;
				urlParams.put("detailId", orderDetailId);
				urlParams.put("saveContinue", "2");
				urlParams.put("token", token);
				urlParams.put("output", "json");
				urlParams.put("lang", getLanguage());

				String rawResult = fetcher.get("", urlParams);

				// The parsed response is kept in a field for handleResult on the UI thread; the
				// returned string is always null and is not used.
				result = new Gson().fromJson(rawResult, loginCheckoutHotelModel.class);
			}catch(Exception e){
				e.printStackTrace();
				hideLoadingDialog();
				AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
			}

			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * A missing result or diagnostic, or any exception while handling it, ends the chain with
		 * a connection-error dialog.
		 */
		protected void handleResult(String rawResult) {
			super.onPostExecute(rawResult);
			try{
				if(result != null && result.diagnostic != null){
					AppUtils2.handleDiagnostic(result.diagnostic, getApplicationContext(), analyticsHelper, true);
					if(result.diagnostic.status.equalsIgnoreCase("200")){
						createAccountTask = new CreateAccountTask();
						createAccountTask.execute();
					}else{
						hideLoadingDialog();
						AppUtils2.showDialog(AddOrderHotelActivity.this, result.diagnostic.error_msgs);
					}
				}else{
					AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
					hideLoadingDialog();				
				}
			}catch(Exception e){
				hideLoadingDialog();
				AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
			}

		}
	}

	/**
	 * The last step of the chain. It sends contactParams plus detailId and the token to
	 * nextCheckoutUri. Any parsed diagnostic, whatever its status, leads to the cart screen, while
	 * a null result shows a connection error.
	 */
	class CreateAccountTask extends AsyncTask<String, String, String>{

		gSonHotelCreateAccount result;
		@Override
		protected String doInBackground(String... params) {
			return request(params);
		}

		protected void onPostExecute(String result){
			handleResult(result);
		}	

		public void cancelTask(){
			this.cancel(true);
		}

		protected String request(String... params){
			try{							
				WebFetcher fetcher = new WebFetcher(nextCheckoutUri, AddOrderHotelActivity.this);
				// This is the contactParams map itself, so detailId, token, output and lang are
				// added into it.
				Map<String, String> urlParams = contactParams;
				urlParams.put("detailId", orderDetailId);
				urlParams.put("token", token);
				urlParams.put("output", "json");
				urlParams.put("lang", getLanguage());

				String rawResult = fetcher.get("", urlParams);

				result = new Gson().fromJson(rawResult, gSonHotelCreateAccount.class);
			}catch(Exception e){
				e.printStackTrace();
				hideLoadingDialog();
			}

			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void handleResult(String rawResult) {
			super.onPostExecute(rawResult);
			try{
				if(result != null && result.diagnostic != null){
					AppUtils2.handleDiagnostic(result.diagnostic, getApplicationContext(), analyticsHelper, true);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					Intent intent = new Intent(AddOrderHotelActivity.this, TiketTabActivity.class);
					intent.putExtra("cart", true);
					intent.putExtra("payment_hotel", true);					
					// CLEAR_TOP removes the activities above an existing TiketTabActivity, and
					// finish() also closes this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();					
					hideLoadingDialog();
				}else{
					hideLoadingDialog();
					AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
				}
			}catch(Exception e){
				hideLoadingDialog();
				AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
			}

		}
	}

	/**
	 * Loads checkoutUri with the token and stores next_checkout_uri, which both of the following
	 * steps post to. When login_status is true, the login step is skipped and CreateAccountTask
	 * runs directly; when it is false, LoginCheckoutTask runs first.
	 */
	class CheckoutTask extends AsyncTask<String, String, String>{

		gSonHotelCheckoutModel result;
		@Override
		protected String doInBackground(String... params) {
			return request(params);
		}

		protected void onPostExecute(String result){
			handleResult(result);
		}	

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String request(String... params){

			try{							
				WebFetcher fetcher = new WebFetcher(checkoutUri, AddOrderHotelActivity.this);
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("token", token);
				urlParams.put("output", "json");
				urlParams.put("lang", getLanguage());

				String rawResult = fetcher.get("", urlParams);

				result = new Gson().fromJson(rawResult, gSonHotelCheckoutModel.class);
				// If parsing returned null, this line throws; the catch then hides the dialog, and
				// handleResult also reports a connection error.
				nextCheckoutUri = result.next_checkout_uri;
			}catch(Exception e){
				e.printStackTrace();
				hideLoadingDialog();
				AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
			}

			return token;
		}

		protected void handleResult(String rawResult) {
			super.onPostExecute(rawResult);
			try{
				if(result != null && result.diagnostic != null){
					AppUtils2.handleDiagnostic(result.diagnostic, getApplicationContext(), analyticsHelper, true);
					if(result.login_status){
						createAccountTask = new CreateAccountTask();
						createAccountTask.execute();
					}else{
						loginCheckoutTask = new LoginCheckoutTask();
						loginCheckoutTask.execute();
					}
				}else{					
					hideLoadingDialog();
					AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
				}
			}catch(Exception e){
				hideLoadingDialog();
				AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
			}

		}
	}

	/**
	 * Loads the order endpoint with the token. From the response it takes the checkout URI and the
	 * detail id of the last order entry, then starts CheckoutTask. When the order list is missing
	 * or empty, no further task starts and a connection error is shown.
	 */
	class OrderTask extends AsyncTask<String, String, String>{

		gSonHotelOrderModel result;
		@Override
		protected String doInBackground(String... params) {
			return request(params);
		}

		protected void onPostExecute(String result){
			handleResult(result);
		}	

		protected void onPreExecute() {
			super.onPreExecute();
		}

		public void cancelTask(){
			this.cancel(true);
		}

		protected String request(String... params){
			try{							
				WebFetcher fetcher = new WebFetcher("https://api.tiket.com/order", AddOrderHotelActivity.this);
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("token", token);
				urlParams.put("output", "json");
				urlParams.put("lang", getLanguage());

				String rawResult = fetcher.get("", urlParams);

				result = new Gson().fromJson(rawResult, gSonHotelOrderModel.class);
			}catch(Exception e){
				e.printStackTrace();
				hideLoadingDialog();
				AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
			}

			return token;
		}

		protected void handleResult(String rawResult) {
			super.onPostExecute(rawResult);
			try{
				if(result != null && result.diagnostic != null){
					AppUtils2.handleDiagnostic(result.diagnostic, getApplicationContext(), analyticsHelper, true);
					if(result.myorder != null && result.myorder.data != null && result.myorder.data.size() > 0){
						if(result.myorder.data.size() > 0){
							checkoutUri = result.checkout;
							// The last entry in the list is used; with three entries, index 2
							// supplies orderDetailId.
							orderDetailId = result.myorder.data.get(result.myorder.data.size()-1).order_detail_id;
							checkoutTask = new CheckoutTask();
							checkoutTask.execute();
						}else{
							hideLoadingDialog();
							AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
						}
					}else{
						hideLoadingDialog();
						AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
					}
				}else{
					hideLoadingDialog();
					AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
				}
			}catch(Exception e){
				hideLoadingDialog();
				AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
			}
		}
	}

	/*
	 * myOrder task
	 */
	class MyOrderTask extends AsyncTask<String, String, String>{

		/**
		 * First step of the chain: it loads the room's bookUri with the token. A "200" status
		 * continues to OrderTask, and any other status shows the server's error_msgs.
		 */
		gSonMyOrderResultUsed result;
		String response = "";
		String url;

		@Override
		protected String doInBackground(String... params) {
			return request(params);
		}

		protected void onPostExecute(String result){
			handleResult(result);
		}	

		public MyOrderTask(String url){
			this.url = url;
		}

		public void cancelTask(){
			this.cancel(true);
		}

		protected String request(String... params){

			try{
				response = "";
				// Uses the application context for the fetcher, unlike the later steps, which pass
				// the activity.
				WebFetcher fetcher = new WebFetcher(url, getApplicationContext());
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("output", "json");
				urlParams.put("token", token);
				urlParams.put("lang", getLanguage());

				String rawResult = fetcher.get("", urlParams);
				Log.d("dd", rawResult);
				result = new Gson().fromJson(rawResult, gSonMyOrderResultUsed.class);
			}catch(Exception e){
				e.printStackTrace();
			}

			// response is always the empty string; the parsed result reaches handleResult only
			// through the result field.
			return response;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void handleResult(String rawResult) {
			super.onPostExecute(rawResult);
			try{				
				if(result != null && result.diagnostic != null){
					AppUtils2.handleDiagnostic(result.diagnostic, 
							getApplicationContext(), analyticsHelper, true);
					if(result.diagnostic.status.equalsIgnoreCase("200")){
						orderTask = new OrderTask();
						orderTask.execute();
					}else{
						hideLoadingDialog();
						AppUtils2.showDialog(AddOrderHotelActivity.this, result.diagnostic.error_msgs);
					}
				}else{
					hideLoadingDialog();
					AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
				}
			}catch(Exception e){
				hideLoadingDialog();
				AppUtils2.showDialog(AddOrderHotelActivity.this, getString(R.string.err_connectionError));
			}
		}
	}

	class FinalCheckoutTask extends AsyncTask<String, String, String>{

		/**
		 * Every step reaches the screen through this activity field rather than the enclosing
		 * instance, so the field must be assigned before execute.
		 */
		gSonFinalCheckoutHotelModel result;
		AddOrderHotelActivity activity;
		@Override
		protected String doInBackground(String... params) {
			return request(params);
		}

		protected void onPostExecute(String result){
			handleResult(result);
		}	

		protected void onPreExecute() {
			super.onPreExecute();
		}

		public void cancelTask(){
			this.cancel(true);
		}

		protected String request(String... params){

			try{							
				WebFetcher fetcher = new WebFetcher("https://api.tiket.com/order", activity);
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("token", activity.token);
				urlParams.put("output", "json");
				urlParams.put("lang", activity.getLanguage());

				String rawResult = fetcher.get("", urlParams);

				result = new Gson().fromJson(rawResult, gSonFinalCheckoutHotelModel.class);
			}catch(Exception e){
				e.printStackTrace();
				activity.hideLoadingDialog();
				AppUtils2.showDialog(activity, activity.getString(R.string.err_connectionError));
			}

			return activity.token;
		}

		/**
		 * On any parsed diagnostic it performs the same cart navigation as CreateAccountTask;
		 * otherwise it hides the dialog and reports a connection error.
		 */
		protected void handleResult(String rawResult) {
			super.onPostExecute(rawResult);
			try{
				if(result != null && result.diagnostic != null){
					AppUtils2.handleDiagnostic(result.diagnostic, 
							activity.getApplicationContext(), activity.analyticsHelper, true);
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					Intent intent = new Intent(activity, TiketTabActivity.class);
					intent.putExtra("cart", true);
					intent.putExtra("payment_hotel", true);					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					activity.finish();
					
					activity.hideLoadingDialog();
				}else {
					activity.hideLoadingDialog();
					AppUtils2.showDialog(activity, activity.getString(R.string.err_connectionError));
				}
			}catch(Exception e){
				activity.hideLoadingDialog();
				AppUtils2.showDialog(activity, activity.getString(R.string.err_connectionError));
			}

		}
	}
}
