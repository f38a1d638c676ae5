/*
 * Runs the flight booking form: it loads fresh flight data for the chosen depart (and optional
 * return) flight, optionally loads baggage options, builds one form per passenger, and submits the
 * order. Control runs from onCreate to loadFlightData, which starts FlightDataTask; that task
 * either starts BaggageLoadTask or calls buildPassengerForms directly, and BaggageLoadTask also
 * ends in buildPassengerForms. The order button calls submitOrder, which reads every passenger
 * form into request parameters, saves the entries to shared preferences, and starts
 * OrderSubmitTask; on success that task calls openCart. The activity fields flightData,
 * departResult, returnResult, baggageList, totalPrice and the required-field flags are shared
 * across these steps, so each step assumes the earlier ones have filled them.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import indonesia.flight.data.DataOrder;
import indonesia.flight.data.DataOrderChild;
import indonesia.flight.data.DataOrderInfant;
import indonesia.flight.data.DataOrderParent;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonBaggageData;
import indonesia.flight.gson.gSonDetailBaggage;
import indonesia.flight.gson.gSonFlightResult;
import indonesia.flight.gson.gSonFlightResultFlightInfo;
import indonesia.flight.gson.gSonGetFlightDataUsed;
import indonesia.flight.gson.gSonListBaggageUsed;
import indonesia.flight.gson.gSonMyOrderResultUsed;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.ViewFlightDuration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all view references, loaded server data and per-booking flags as instance fields, because
 * the async tasks, the click listeners and submitOrder all read the same state.
 */
public class AddOrderActivity extends BaseActivity {
    public static String layoutKey = "AddOrderActivity:layout";
    private EditText contactPhoneEditText;
    private EditText captchaEditText;
    private EditText contactEmailEditText;
    private Spinner salutationSpinner;
    private ImageView airlineImage;
    private ImageView captchaImage;
    private ImageView refreshCaptchaImage;
    private ImageView returnAirlineImage;
    private Button orderButton;
    private LinearLayout passengerContainer;
    private LinearLayout captchaContainer;
    private LinearLayout errorContainer;
    private LinearLayout formContainer;
    private LinearLayout addOrderContainer;
    private LinearLayout subTotalContainer;
    private LinearLayout roundTripContainer;
    private ViewFlightDuration returnFlightDuration;
    private ViewFlightDuration departFlightDuration;
    private TextView errorText;
    private Button errorRetryButton;
    /**
     * Re-read in loadFlightData and submitOrder, so the latest token is always taken from the same
     * preference file.
     */
    private SharedPreferences prefs;
    private LinearLayout returnDetailsContainer;
    /**
     * Filled from flightData in FlightDataTask.onPostExecute and again in buildPassengerForms;
     * submitOrder and the share menu read it, so it stays null until flight data has loaded.
     */
    private gSonFlightResult departResult;
    /**
     * Null for one-way trips; only read where roundTrip is true.
     */
    private gSonFlightResult returnResult;
    private String returnArrivalCity;
    private String returnDepartureCity;
    private String departFlightId;
    private String returnFlightId;
    /**
     * Kept so onDestroy can cancel a running submission.
     */
    private OrderSubmitTask orderTask;
    /**
     * Kept so onDestroy can stop the load; the baggage task it starts is not stored here.
     */
    private FlightDataTask flightDataTask;
    private ProgressBar progressBar;
    /**
     * submitOrder indexes this array by a country spinner's selected position, so its order must
     * match the spinner entries one for one.
     */
    private String[] countryCodes;
    /**
     * Written from the background thread in FlightDataTask.doInBackground and read on the main
     * thread only after onPostExecute, which is what keeps the hand-off ordered.
     */
    private gSonGetFlightDataUsed flightData;
    /**
     * Written by BaggageLoadTask.doInBackground; addBaggageSpinner reads its departures and
     * returns lists, so it must be loaded whenever a baggage flag is set.
     */
    private gSonListBaggageUsed baggageList;
    private EditText firstPassengerNameEditText;
    private Spinner firstPassengerSalutationSpinner;
    /**
     * Stays null until the first adult form is built; the contact-field listeners check for null
     * because they can fire before that.
     */
    private CheckBox sameAsContactCheckBox;
    private String arrivalCity;
    private String departureCity;
    /**
     * Used to turn city codes into display names for the header, detail screens and share text.
     */
    TicketDatabaseHelper cityLookup;
    private TextView airlineNameText,priceText,totalPriceText,dateText,strikePriceText;
    private TextView 	subTotalText,discountText, transitText,destinationText,
            roundTripDiscountText;
    private TextView returnAirlineNameText,returnPriceText, returnDateText, returnStrikePriceText,
            returnTransitText, returnDestinationText;
    private TextView departDetailText, returnDetailText;
    private EditText contactNameEditText;

    /**
     * One inner list per passenger type, in build order: adults at index 0, then children if any,
     * then infants if any; submitOrder depends on this order to pick the right branch.
     */
    private ArrayList<List> passengerViews = new ArrayList<List>();
    /**
     * Sent as the token parameter on every request; empty when no token is stored.
     */
    private String token = "";
    private boolean roundTrip = false;
    /**
     * Accumulated with += by showDepartFlight and showReturnFlight, so it holds the combined fare
     * for all passengers on both legs once both have run.
     */
    private Double totalPrice = 0d;
    /**
     * submitOrder adds the captcha parameters only when this is non-empty.
     */
    private String lionSessionId = "";
    /**
     * Set together with passportRequired in readRequiredFields; when true submitOrder adds the
     * international parameter.
     */
    private Boolean internationalFlag = false;
    /**
     * Set from the required-field data, not from need_baggage; these flags decide whether baggage
     * spinners are built and read, while need_baggage only decides whether the baggage list is
     * fetched.
     */
    private boolean needDepartBaggage = false;
    private boolean needReturnBaggage = false;
    /**
     * This group of flags is set once by readRequiredFields and controls both which form sections
     * become visible and which values submitOrder sends and saves.
     */
    private boolean passportRequired = false;
    private boolean nationalityRequired = false;
    private boolean birthDateRequired = false;
    private boolean idRequired = false;
    private boolean passportIssueRequired = false;
    private boolean frequentFlyerRequired = false;
    /**
     * Null until the first submission; dismissLoadingDialog checks for null and for isShowing.
     */
    private AlertDialog loadingDialog = null;
    /**
     * Intent extra that may be null; loadFlightData skips it when null, submitOrder also skips it
     * when empty.
     */
    private String sessionCode="";
    private String returnSessionCode="";
    /**
     * Prices passed in by the previous screen; showPriceChangeDialog compares them to the fresh
     * adult fares, and zero means no price was passed.
     */
    private Double returnPrice=0d;
    private Double departPrice=0d;
    /**
     * Shown as the total when roundTripDeals is true, with the difference from totalPrice shown as
     * the discount.
     */
    private double roundTripDiscount=0d;
    private boolean roundTripDeals=false;

    /**
     * Releases the dialog and running tasks so no callback touches this activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing before the window is torn down keeps a still-showing dialog from leaking the
        // activity window.
        dismissLoadingDialog();
        // cancel(true) also interrupts the worker thread; the reference is cleared so the task
        // object is not reused.
        if (orderTask != null) {
            orderTask.cancel(true);
            orderTask = null;
        }
        if(flightDataTask != null){
            flightDataTask.stopTask();
            flightDataTask = null;
        }
    }

    /**
     * Sets up the layout and preferences, restores the saved contact details, reads the booking
     * extras, wires the order button and starts the flight data load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_add_order);
        cityLookup = new TicketDatabaseHelper(getApplicationContext());
        prefs = this.getSharedPreferences(getString(R.string.pref_key),
                Context.MODE_PRIVATE);

        analyticsHelper.trackScreen("/AddOrderActivity");
        // Keeps the keyboard closed on entry even though the first field is an edit text.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        resetTitle();
        countryCodes = getResources().getStringArray(R.array.country_code);
        // Upper-cased in place once so every code later sent with the order is in upper case.
        for(int i = 0;i<countryCodes.length; i++)countryCodes[i]=countryCodes[i].toUpperCase();
        // Must run before the preference restore below, which writes into the views it looks up.
        findViews();

        // Restores the contact details saved by the previous submitOrder; first-time users get
        // position 0 and empty fields.
        salutationSpinner.setSelection(prefs.getInt("ConSalutation", 0));
        contactNameEditText.setText(prefs.getString("ConFullName", ""));

        contactPhoneEditText.setText(prefs.getString("ConPhone", ""));
        contactEmailEditText.setText(prefs.getString("conEmailAddress", ""));

        // Flight ids, city codes and prices come from the search screen; returnFlightId and the
        // return cities are only used when round_trip is true.
        roundTrip = getIntent().getBooleanExtra("round_trip", false);
        departFlightId = getIntent().getStringExtra("gSonFlightResultID");
        returnFlightId = getIntent().getStringExtra("ret_gSonFlightResultID");
        arrivalCity = getIntent().getStringExtra("arr");
        departureCity = getIntent().getStringExtra("dep");
        returnArrivalCity = getIntent().getStringExtra("ret_arr");
        returnDepartureCity = getIntent().getStringExtra("ret_dep");
        roundTripDiscount = getIntent().getDoubleExtra("discountRT", 0d);
        roundTripDeals=getIntent().getBooleanExtra("RTDeals", false);
        // Session codes from the search results; both may be null and are then left out of the
        // requests.
        sessionCode=getIntent().getStringExtra("sss");
        returnSessionCode=getIntent().getStringExtra("sssr");
        // A missing extra gives 0, which showPriceChangeDialog treats as nothing to compare.
        returnPrice=getIntent().getDoubleExtra("ret_price", 0);
        departPrice=getIntent().getDoubleExtra("dep_price", 0);

        // The button lives in the form, which stays hidden until buildPassengerForms has run, so
        // flightData is loaded by the time this fires.
        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Failures while hiding the keyboard are only logged so they never block the
                    // order.
                    InputMethodManager imm = (InputMethodManager) AddOrderActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(formContainer.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only starts the async submission; the analytics event below is sent whether or
                // not the order later succeeds.
                submitOrder();
                analyticsHelper.trackEvent("Click", "Button", "Order");
                // Event values use the outbound city codes, the display currency and the leg dates
                // from the loaded flight data.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_destination_a", departureCity);
                eventValue.put("af_destination_b", arrivalCity);
                eventValue.put("af_currency", getCurrency());
                eventValue.put("af_date_a", flightData.departures.flight_date);
                // The return date is added only for round trips, because flightData.returns is
                // null otherwise.
                if(roundTrip){
                    eventValue.put("af_date_b", flightData.returns.flight_date);
                }
                analyticsHelper.trackEventMap("af_travel_booking", eventValue);
            }
        });

        // Everything else on the screen waits on this load; the form stays hidden until it
        // completes.
        loadFlightData();

    }

    /**
     * Builds the request for the selected flight ids and starts FlightDataTask; also used by the
     * retry button in showLoadError, so it must work when called more than once.
     */
    private void loadFlightData(){
        Map<String ,String> reqParams = new HashMap<String ,String >();
        prefs = this.getSharedPreferences(getString(R.string.pref_key),
                Context.MODE_PRIVATE);
        // Re-read on each call so a retry picks up a newly stored token.
        token = prefs.getString("Token", "");
        reqParams.put("token", token);
        reqParams.put("output", "json");
        reqParams.put("lang", getLanguage());
        reqParams.put("currency", getCurrency());
        reqParams.put("flight_id", departFlightId);

        // Only null is skipped here; an empty session code is still sent, unlike in submitOrder.
        if(sessionCode!=null) reqParams.put("sss",sessionCode);
        // Return id and return session code are added only for round trips.
        if(roundTrip) {
            reqParams.put("ret_flight_id", returnFlightId);
            if(returnSessionCode!=null) reqParams.put("sssr",returnSessionCode);
        }
        FlightDataTask task = new FlightDataTask();
        flightDataTask = task;
        // From API 11 the default execute runs tasks one at a time, so the thread pool executor is
        // named to let this task run beside others; older versions already run them in parallel.
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    reqParams);

        else
            task.execute(reqParams);
    }

    /**
     * Turns the server's required-field entries into the boolean flags; a flag is set only when
     * its entry is present with mandatory equal to 1, and none are ever reset to false here.
     */
    public void readRequiredFields(){
        // Keys end in a passenger number; with 1 appended for the first adult, dcheckinbaggagea1
        // plus 1 gives dcheckinbaggagea11, which is the same name submitOrder builds for the first
        // adult's depart baggage.
        if(flightData.required.dcheckinbaggagea11 != null){
            if(flightData.required.dcheckinbaggagea11.mandatory == 1)
                needDepartBaggage = true;
        }
        if(flightData.required.rcheckinbaggagea11 != null){
            if(flightData.required.rcheckinbaggagea11.mandatory == 1)
                needReturnBaggage = true;
        }
        // A mandatory passport number marks the booking as international, which adds the
        // international parameter on submit.
        if(flightData.required.passportnoa1 != null){
            if(flightData.required.passportnoa1.mandatory == 1) {
                internationalFlag = true;
                passportRequired = true;
            }
        }
        if(flightData.required.ida1 != null){
            if(flightData.required.ida1.mandatory == 1)
                idRequired =true;
        }
        if(flightData.required.birthdatea1 != null){
            if(flightData.required.birthdatea1.mandatory == 1)
                birthDateRequired =true;
        }
        if(flightData.required.passportnationalitya1 != null){
            if(flightData.required.passportnationalitya1.mandatory == 1)
                nationalityRequired =true;
        }
        if(flightData.required.passportissueddatea1 != null){
            if(flightData.required.passportissueddatea1.mandatory == 1)
                passportIssueRequired =true;
        }
        if(flightData.required.frequentflyera1 != null){
            if(flightData.required.frequentflyera1 != null)
                frequentFlyerRequired =true;
        }
    }

    /**
     * Reads the contact fields and every passenger form into one flat parameter map, saves the
     * entries to preferences for next time, and starts OrderSubmitTask; it assumes
     * buildPassengerForms has already filled passengerViews and the required-field flags.
     */
    private void submitOrder() {
        Map<String, String> reqParams = new HashMap<String ,String >();
        DataOrder orderRequest= new DataOrder();
        // departResult must be set, which FlightDataTask guarantees before the form is shown.
        orderRequest.setFlight_id(departResult.flight_id);
        orderRequest.setConSalutation(salutationSpinner.getSelectedItemPosition());
        orderRequest.setConFirstName(contactNameEditText.getText().toString());
        orderRequest.setConPhone(contactPhoneEditText.getText().toString());
        orderRequest.setConEmailAddress(contactEmailEditText.getText().toString());

        prefs = AddOrderActivity.this.getSharedPreferences(getString(R.string.pref_key),
                Context.MODE_PRIVATE);
        token = prefs.getString("Token", "");

        reqParams.put("token", token);
        reqParams.put("output", "json");
        reqParams.put("flight_id", orderRequest.getFlight_id());
        // Session codes are sent only when non-null and non-empty.
        if(sessionCode!=null) {
            if(!sessionCode.equals("")) {
                reqParams.put("sss",sessionCode);
            }
        }

        // internationalFlag is only set by readRequiredFields when a passport number is mandatory.
        if(internationalFlag){
            reqParams.put("international", "1");
        }
        // returnResult is read only here, because it is null for one-way bookings.
        if(roundTrip){
            orderRequest.setRet_flight_id(returnResult.flight_id);
            reqParams.put("ret_flight_id", orderRequest.getRet_flight_id());
            if(returnSessionCode!=null){
                if(!returnSessionCode.equals("")) {
                    reqParams.put("sssr",returnSessionCode);
                }
            }
        }
        // The salutation is sent as the value AppUtils2 maps from the spinner position, not the
        // raw position.
        reqParams.put("conSalutation", AppUtils2.getTitleForCode(orderRequest.getConSalutation()));
        reqParams.put("conFirstName", orderRequest.getConFirstName().trim());
        reqParams.put("conPhone", orderRequest.getConPhone());
        reqParams.put("conEmailAddress", orderRequest.getConEmailAddress());
        reqParams.put("lang", getLanguage());
        reqParams.put("currency", getCurrency());
        // Each of the three airline flag parameters is 1 when the lowercased depart airline name
        // equals its key and 0 otherwise; only the depart leg's airline decides them.
        if (departResult.airlines_name.toLowerCase().equals("lion")) {
            reqParams.put("lion", "1");
            // Captcha text and session are attached only when a captcha session id is held.
            if( !lionSessionId.equals("")){
                reqParams.put("lioncaptcha", captchaEditText.getText().toString());
                reqParams.put("lionsessionid", lionSessionId);
            }

        }else{
            reqParams.put("lion", "0");
        }
        if (departResult.airlines_name.toLowerCase().equals("batavia")) {
            reqParams.put("batavia", "1");
        }else{
            reqParams.put("batavia", "0");
        }
        if (departResult.airlines_name.toLowerCase().equals("citilink")) {
            reqParams.put("citilink", "1");
        }else{
            reqParams.put("citilink", "0");
        }
        // Counts always come from the depart leg, also for round trips.
        reqParams.put("adult", String.valueOf(flightData.departures.count_adult));
        reqParams.put("child", String.valueOf(flightData.departures.count_child));
        reqParams.put("infant", String.valueOf(flightData.departures.count_infant));

        // commit writes synchronously, so the contact details are stored before the network call
        // starts.
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt("ConSalutation", salutationSpinner.getSelectedItemPosition());
        prefEditor.putString("ConFullName", contactNameEditText.getText().toString());
        prefEditor.putString("ConPhone", contactPhoneEditText.getText().toString());
        prefEditor.putString("conEmailAddress", contactEmailEditText.getText().toString());
        prefEditor.commit();



        // Maps list index to type by the build order: index 0 is always adults; a later index is
        // children when count_child is positive and the index is not 2, otherwise infants. With
        // children, index 1 is children and 2 is infants; without children, index 1 is infants.
        for(int i = 0; i < passengerViews.size()  ; i++){
            int id = R.id.linearLayoutBaggageDepart;

            DataOrderParent order_adult;
            // The adult list is replaced on each submit, so resubmitting does not duplicate
            // entries.
            if(i == 0){
                orderRequest.setDataParent(new ArrayList<DataOrderParent>());
                for(int r=0;r < passengerViews.get(i).size();r++)
                {
                    View v = (View) passengerViews.get(i).get(r);

                    order_adult = new DataOrderParent();
                    // The title is kept as a spinner position and converted with getTitleForCode
                    // when added to the map.
                    order_adult.setTitlea(((Spinner) v.findViewById(R.id.spinnerTittle)).getSelectedItemPosition());
                    order_adult.setFirstnamea(((EditText) v.findViewById(R.id.editText_NAMA_DEPAN))
                            .getText().toString());
                    // Only read when the id field was shown in buildPassengerForms.
                    if (idRequired) {
                        order_adult.setIda(((EditText) v
                                .findViewById(R.id.editText_NOMOR_KARTU_IDENTITAS)).getText()
                                .toString());
                    }
                    // Passport number, expiry date and issuing country are gathered together; the
                    // issue date is read only when also required.
                    if (passportRequired) {
                        order_adult.setNoPassport(((EditText) v.findViewById(R.id.editText_Nomor_Passport))
                                .getText().toString());
                        // Day and year spinners hold numbers as text and are parsed, while the
                        // month uses the selected position; AppUtils2.createDate assembles the
                        // date.
                        int day = Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTanggalPassport)).getSelectedItem().toString());
                        int month = ((Spinner) v
                                .findViewById(R.id.spinnerBulanPassport)).getSelectedItemPosition();

                        int year = Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahunPassport)).getSelectedItem().toString());


                        Date selectedDate = AppUtils2.createDate(year, month, day);
                        order_adult.setPassportExpiredDate(selectedDate);

                        int idxNegara = ((Spinner) v
                                .findViewById(R.id.spinnerNegaraPassport)).getSelectedItemPosition();
                        // Converts the country spinner position into a code through the parallel
                        // countryCodes array.
                        order_adult.setNegara(countryCodes[idxNegara]);

                        if (passportIssueRequired) {
                            int dayy = Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTanggalIss)).getSelectedItem().toString());
                            int montly = ((Spinner) v
                                    .findViewById(R.id.spinnerBulanIss)).getSelectedItemPosition();

                            int yeary = Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTahunIss)).getSelectedItem().toString());


                            Date selectedDatey = AppUtils2.createDate(yeary, montly, dayy);
                            order_adult.setPassportIssuedDate(selectedDatey);
                        }

                    }
                    // Adult birth dates are optional and depend on the flag, unlike child and
                    // infant forms, which always read them.
                    if (birthDateRequired) {
                        int day = Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTanggal)).getSelectedItem().toString());
                        int month = ((Spinner) v
                                .findViewById(R.id.spinnerBulan)).getSelectedItemPosition();

                        int year = Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahun)).getSelectedItem().toString());


                        Date selectedDate = AppUtils2.createDate(year, month, day);
                        order_adult.setBirthdatea(selectedDate);
                    }
                    if (nationalityRequired) {
                        order_adult.setKewarganegaraan(countryCodes[((Spinner) v
                                .findViewById(R.id.spinnerKewarganegaraan)).getSelectedItemPosition()]);
                    }
                    orderRequest.getDataParent().add(order_adult);

                    // One editor per passenger so each passenger's entries are committed together
                    // at the end of the iteration.
                    SharedPreferences.Editor prefEditor2 = prefs.edit();
                    // Keys carry the 1-based passenger number, so the second adult's name goes
                    // under firstnamea2; the last name is always sent empty because the full name
                    // goes in the first name field.
                    reqParams.put("titlea" + (r + 1), AppUtils2.getTitleForCode(order_adult.getTitlea()));
                    reqParams.put("firstnamea" + (r + 1), order_adult.getFirstnamea().trim());
                    reqParams.put("lastnamea" + (r + 1), "");

                    // When the first adult mirrors the contact, the saved name is left as it was,
                    // so unchecking the box later restores the passenger's own earlier entry.
                    if(r == 0) {
                        // Check if same as contact, then don't save.
                        if(!sameAsContactCheckBox.isChecked()) {
                            prefEditor2.putInt("aSalutation" + (r + 1), ((Spinner)v.findViewById(R.id.spinnerTittle)).getSelectedItemPosition());
                            prefEditor2.putString("aFullName" + (r + 1), order_adult.getFirstnamea());
                        }
                    } else {
                        prefEditor2.putInt("aSalutation" + (r + 1), ((Spinner)v.findViewById(R.id.spinnerTittle)).getSelectedItemPosition());
                        prefEditor2.putString("aFullName" + (r + 1), order_adult.getFirstnamea());
                    }
                    // Only the first adult has the same-as-contact box, so only its state is
                    // stored.
                    if(r == 0) {
                        prefEditor2.putBoolean("aFirstSwitch" + (r + 1), sameAsContactCheckBox.isChecked());
                    }


                    if (idRequired) {
                        reqParams.put("ida" + (r + 1), order_adult.getIda());
                        prefEditor2.putString("Ida"+(r+1), order_adult.getIda());
                    }
                    if (passportRequired) {
                        reqParams.put("passportnoa" + (r + 1), order_adult.getNoPassport());
                        reqParams.put("passportExpiryDatea" + (r + 1), AppUtils2.formatDate(order_adult.getPassportExpiredDate()));
                        reqParams.put("passportissuinga" + (r + 1), order_adult.getNegara());
                        prefEditor2.putString("passportnoa"+(r+1), order_adult.getNoPassport());
                        // Day and month are stored as spinner positions while the year is stored
                        // as its numeric value, because the year lists are rebuilt relative to the
                        // current year and positions would shift over time.
                        prefEditor2.putInt("expDaya"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerTanggalPassport)).getSelectedItemPosition());
                        prefEditor2.putInt("expMontha"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerBulanPassport)).getSelectedItemPosition());
                        prefEditor2.putInt("expYeara"+(r+1), Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahunPassport)).getSelectedItem().toString()));
                        prefEditor2.putInt("passportissuinga"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerNegaraPassport)).getSelectedItemPosition());
                        if (passportIssueRequired) {
                            prefEditor2.putInt("issDaya"+(r+1), ((Spinner) v
                                    .findViewById(R.id.spinnerTanggalIss)).getSelectedItemPosition());
                            prefEditor2.putInt("issMontha"+(r+1), ((Spinner) v
                                    .findViewById(R.id.spinnerBulanIss)).getSelectedItemPosition());
                            prefEditor2.putInt("issYeara"+(r+1), Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTahunIss)).getSelectedItem().toString()));

                            reqParams.put("passportissueddatea" + (r + 1), AppUtils2.formatDate(order_adult.getPassportIssuedDate()));
                        }
                    }
                    if (birthDateRequired) {
                        reqParams.put("birthdatea" + (r + 1), AppUtils2.formatDate(order_adult.getBirthdatea()));
                        prefEditor2.putInt("Daya"+(r+1), ((Spinner)v
                                .findViewById(R.id.spinnerTanggal)).getSelectedItemPosition());
                        prefEditor2.putInt("Montha"+(r+1), ((Spinner)v
                                .findViewById(R.id.spinnerBulan)).getSelectedItemPosition());
                        // A failed year parse only skips saving the year; the order still goes
                        // ahead.
                        try{
                            prefEditor2.putInt("Yeara"+(r+1), Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTahun)).getSelectedItem().toString()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (nationalityRequired) {
                        reqParams.put("passportnationalitya" + (r + 1), order_adult.getKewarganegaraan());
                        prefEditor2.putInt("passportnationalitya"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerKewarganegaraan)).getSelectedItemPosition());
                    }
                    // Saved before the baggage lookups below, so an error there does not lose the
                    // passenger details.
                    prefEditor2.commit();

                    // Baggage is read from the spinner added by addBaggageSpinner into the depart
                    // baggage layout.
                    if(needDepartBaggage){
                        id=R.id.linearLayoutBaggageDepart;
                        LinearLayout layout_bag=(LinearLayout)v
                                .findViewById(id);
                        // addBaggageSpinner adds exactly one child to this layout per form, which
                        // is why child 0 is taken.
                        View parentBag=layout_bag.getChildAt(0);
                        Spinner spinnerBag= (Spinner) parentBag.findViewById(R.id.spinnerBaggage);

                        gSonBaggageData baggageItem = (gSonBaggageData)spinnerBag.getSelectedItem();
                        // The selected item is the baggage data object itself, so its ssr_code is
                        // sent; for the first adult the key becomes dcheckinbaggagea11.
                        reqParams.put("dcheckinbaggagea1"+(r+1), baggageItem.ssr_code);
                    }

                    if(needReturnBaggage){
                        id=R.id.linearLayoutBaggageReturn;
                        LinearLayout layout_bag=(LinearLayout)v
                                .findViewById(id);
                        View parentBag=layout_bag.getChildAt(0);
                        Spinner spinnerBag= (Spinner) parentBag.findViewById(R.id.spinnerBaggage);

                        gSonBaggageData baggageItem = (gSonBaggageData)spinnerBag.getSelectedItem();
                        reqParams.put("rcheckinbaggagea1"+(r+1), baggageItem.ssr_code);
                    }

                }

            }
            else if(flightData.departures.count_child > 0 && i != 2)
            {
                // Replaced on each submit so a resubmission starts from an empty child list.
                orderRequest.setDataChild(new ArrayList<DataOrderChild>());
                for(int r=0;r < passengerViews.get(i).size();r++)
                {
                    View v = (View) passengerViews.get(i).get(r);

                    DataOrderChild order_child;
                    order_child = new DataOrderChild();
                    order_child.setTitlec(((Spinner) v.findViewById(R.id.spinnerTittle)).getSelectedItemPosition());
                    order_child.setFirstnamec(((EditText) v.findViewById(R.id.editText_NAMA_DEPAN))
                            .getText().toString());

                    // Child birth dates are always read and sent, regardless of birthDateRequired.
                    int day = Integer.valueOf(((Spinner) v
                            .findViewById(R.id.spinnerTanggal)).getSelectedItem().toString());
                    int month = ((Spinner) v
                            .findViewById(R.id.spinnerBulan)).getSelectedItemPosition();

                    int year = Integer.valueOf(((Spinner) v
                            .findViewById(R.id.spinnerTahun)).getSelectedItem().toString());

                    Date selectedDate = AppUtils2.createDate(year, month, day);
                    order_child.setBirthdatec(selectedDate);

                    if (passportRequired) {
                        order_child.setNoPassport(((EditText) v.findViewById(R.id.editText_Nomor_Passport))
                                .getText().toString());
                        int day_p = Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTanggalPassport)).getSelectedItem().toString());
                        int month_p = ((Spinner) v
                                .findViewById(R.id.spinnerBulanPassport)).getSelectedItemPosition();

                        int year_p = Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahunPassport)).getSelectedItem().toString());



                        Date selectedDate_p = AppUtils2.createDate(year_p, month_p, day_p);
                        order_child.setPassportExpiredDate(selectedDate_p);

                        int idxNegara = ((Spinner) v
                                .findViewById(R.id.spinnerNegaraPassport)).getSelectedItemPosition();
                        order_child.setNegara(countryCodes[idxNegara]);

                        if (passportIssueRequired) {
                            int dayy = Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTanggalIss)).getSelectedItem().toString());
                            int montly = ((Spinner) v
                                    .findViewById(R.id.spinnerBulanIss)).getSelectedItemPosition();

                            int yeary = Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTahunIss)).getSelectedItem().toString());

                            Date selectedDatey = AppUtils2.createDate(yeary, montly, dayy);
                            order_child.setPassportIssuedDate(selectedDatey);
                        }
                    }
                    if (nationalityRequired) {
                        order_child.setKewarganegaraan(countryCodes[((Spinner) v
                                .findViewById(R.id.spinnerKewarganegaraan)).getSelectedItemPosition()]);
                    }
                    orderRequest.getDataChild().add(order_child);

                    SharedPreferences.Editor prefEditor2 = prefs.edit();
                    // Children and infants convert their title through getTitleForGender, not
                    // getTitleForCode as adults do.
                    reqParams.put("titlec"+(r+1), AppUtils2.getTitleForGender(order_child.getTitlec()));
                    reqParams.put("firstnamec"+(r+1), order_child.getFirstnamec().trim());
                    reqParams.put("lastnamec"+(r+1), "");
                    reqParams.put("birthdatec"+(r+1), AppUtils2.formatDate(order_child.getBirthdatec()));

                    // Child entries are stored under keys with a c marker and the 1-based number,
                    // matching the restore keys in buildPassengerForms.
                    prefEditor2.putInt("cSalutation"+(r+1), ((Spinner)v.findViewById(R.id.spinnerTittle)).getSelectedItemPosition());
                    prefEditor2.putString("cFullName"+(r+1), order_child.getFirstnamec());
                    prefEditor2.putInt("Dayc"+(r+1), ((Spinner)v
                            .findViewById(R.id.spinnerTanggal)).getSelectedItemPosition());
                    prefEditor2.putInt("Monthc"+(r+1), ((Spinner)v
                            .findViewById(R.id.spinnerBulan)).getSelectedItemPosition());
                    try{
                        prefEditor2.putInt("Yearc"+(r+1), Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahun)).getSelectedItem().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (passportRequired) {
                        reqParams.put("passportnoc" + (r + 1), order_child.getNoPassport());
                        reqParams.put("passportExpiryDatec" + (r + 1), AppUtils2.formatDate(order_child.getPassportExpiredDate()));
                        reqParams.put("passportissuingc" + (r + 1), order_child.getNegara());
                        prefEditor2.putString("passportnoc"+(r+1), order_child.getNoPassport());
                        prefEditor2.putInt("expDayc"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerTanggalPassport)).getSelectedItemPosition());
                        prefEditor2.putInt("expMonthc"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerBulanPassport)).getSelectedItemPosition());
                        prefEditor2.putInt("expYearc"+(r+1), Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahunPassport)).getSelectedItem().toString()));
                        prefEditor2.putInt("passportissuingc"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerNegaraPassport)).getSelectedItemPosition());
                        if (passportIssueRequired) {
                            prefEditor2.putInt("issDayc"+(r+1), ((Spinner) v
                                    .findViewById(R.id.spinnerTanggalIss)).getSelectedItemPosition());
                            prefEditor2.putInt("issMonthc"+(r+1), ((Spinner) v
                                    .findViewById(R.id.spinnerBulanIss)).getSelectedItemPosition());
                            prefEditor2.putInt("issYearc"+(r+1), Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTahunIss)).getSelectedItem().toString()));

                            reqParams.put("passportissueddatec" + (r + 1), AppUtils2.formatDate(order_child.getPassportIssuedDate()));
                        }
                    }
                    if (nationalityRequired) {
                        reqParams.put("passportnationalityc" + (r + 1), order_child.getKewarganegaraan());
                        prefEditor2.putInt("passportnationalityc"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerKewarganegaraan)).getSelectedItemPosition());
                    }
                    prefEditor2.commit();

                    // Children get baggage fields with c in the key, for example
                    // dcheckinbaggagec11 for the first child; infants have no baggage spinner.
                    if(needDepartBaggage){
                        id=R.id.linearLayoutBaggageDepart;
                        LinearLayout layout_bag=(LinearLayout)v
                                .findViewById(id);
                        View parentBag=layout_bag.getChildAt(0);
                        Spinner spinnerBag= (Spinner) parentBag.findViewById(R.id.spinnerBaggage);

                        gSonBaggageData baggageItem = (gSonBaggageData)spinnerBag.getSelectedItem();
                        reqParams.put("dcheckinbaggagec1"+(r+1), baggageItem.ssr_code);
                    }

                    if(needReturnBaggage){
                        id=R.id.linearLayoutBaggageReturn;
                        LinearLayout layout_bag=(LinearLayout)v
                                .findViewById(id);
                        View parentBag=layout_bag.getChildAt(0);
                        Spinner spinnerBag= (Spinner) parentBag.findViewById(R.id.spinnerBaggage);

                        gSonBaggageData baggageItem = (gSonBaggageData)spinnerBag.getSelectedItem();
                        reqParams.put("rcheckinbaggagec1"+(r+1), baggageItem.ssr_code);
                    }

                }

            }
            else{


                for(int r=0;r < passengerViews.get(i).size();r++)
                {
                    orderRequest.setDatainfant(new ArrayList<DataOrderInfant>());
                    View v=(View) passengerViews.get(i).get(r) ;

                    DataOrderInfant orderInfant;
                    orderInfant = new DataOrderInfant();
                    orderInfant.setTitlei(((Spinner) v.findViewById(R.id.spinnerTittle)).getSelectedItemPosition());
                    orderInfant.setFirstnamei(((EditText) v.findViewById(R.id.editText_NAMA_DEPAN))
                            .getText().toString());
                    // Infant birth dates are always read and sent, like children's.
                    int day = Integer.valueOf(((Spinner) v
                            .findViewById(R.id.spinnerTanggal)).getSelectedItem().toString());
                    int month = ((Spinner) v
                            .findViewById(R.id.spinnerBulan)).getSelectedItemPosition();

                    int year = Integer.valueOf(((Spinner) v
                            .findViewById(R.id.spinnerTahun)).getSelectedItem().toString());

                    Date selectedDate = AppUtils2.createDate(year, month, day);
                    orderInfant.setBirthdatei(selectedDate);

                    if (passportRequired) {
                        orderInfant.setNoPassport(((EditText) v.findViewById(R.id.editText_Nomor_Passport))
                                .getText().toString());
                        int day_p = Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTanggalPassport)).getSelectedItem().toString());
                        int month_p = ((Spinner) v
                                .findViewById(R.id.spinnerBulanPassport)).getSelectedItemPosition();

                        int year_p = Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahunPassport)).getSelectedItem().toString());


                        Date selectedDate_p = AppUtils2.createDate(year_p, month_p, day_p);
                        orderInfant.setPassportExpiredDate(selectedDate_p);

                        int idxNegara = ((Spinner) v
                                .findViewById(R.id.spinnerNegaraPassport)).getSelectedItemPosition();
                        orderInfant.setNegara(countryCodes[idxNegara]);

                        if (passportIssueRequired) {
                            int dayy = Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTanggalIss)).getSelectedItem().toString());
                            int montly = ((Spinner) v
                                    .findViewById(R.id.spinnerBulanIss)).getSelectedItemPosition();

                            int yeary = Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTahunIss)).getSelectedItem().toString());


                            Date selectedDatey = AppUtils2.createDate(yeary, montly, dayy);
                            orderInfant.setPassportIssuedDate(selectedDatey);
                        }
                    }
                    if (nationalityRequired) {
                        orderInfant.setKewarganegaraan(countryCodes[((Spinner) v
                                .findViewById(R.id.spinnerKewarganegaraan)).getSelectedItemPosition()]);
                    }
                    orderRequest.getDatainfant().add(orderInfant);

                    SharedPreferences.Editor prefEditor2 = prefs.edit();
                    // Infant keys carry an i marker, for example firstnamei1 for the first infant.
                    reqParams.put("titlei"+(r+1), AppUtils2.getTitleForGender(orderInfant.getTitlei()));
                    reqParams.put("firstnamei"+(r+1), orderInfant.getFirstnamei().trim());
                    reqParams.put("lastnamei"+(r+1), "");
                    reqParams.put("birthdatei"+(r+1), AppUtils2.formatDate(orderInfant.getBirthdatei()));

                    // Stored under i-marked keys so the infant form can be restored on the next
                    // booking.
                    prefEditor2.putInt("iSalutation"+(r+1), ((Spinner)v.findViewById(R.id.spinnerTittle)).getSelectedItemPosition());
                    prefEditor2.putString("iFullName"+(r+1), orderInfant.getFirstnamei());
                    prefEditor2.putInt("Dayi"+(r+1), ((Spinner)v
                            .findViewById(R.id.spinnerTanggal)).getSelectedItemPosition());
                    prefEditor2.putInt("Monthi"+(r+1), ((Spinner)v
                            .findViewById(R.id.spinnerBulan)).getSelectedItemPosition());
                    try{
                        prefEditor2.putInt("Yeari"+(r+1), Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahun)).getSelectedItem().toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (passportRequired) {
                        reqParams.put("passportnoi" + (r + 1), orderInfant.getNoPassport());
                        reqParams.put("passportExpiryDatei" + (r + 1), AppUtils2.formatDate(orderInfant.getPassportExpiredDate()));
                        reqParams.put("passportissuingi" + (r + 1), orderInfant.getNegara());

                        prefEditor2.putString("passportnoi"+(r+1), orderInfant.getNoPassport());
                        prefEditor2.putInt("expDayi"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerTanggalPassport)).getSelectedItemPosition());
                        prefEditor2.putInt("expMonthi"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerBulanPassport)).getSelectedItemPosition());
                        prefEditor2.putInt("expYeari"+(r+1), Integer.valueOf(((Spinner) v
                                .findViewById(R.id.spinnerTahunPassport)).getSelectedItem().toString()));
                        prefEditor2.putInt("passportissuingi"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerNegaraPassport)).getSelectedItemPosition());

                        if (passportIssueRequired) {
                            prefEditor2.putInt("issDayi"+(r+1), ((Spinner) v
                                    .findViewById(R.id.spinnerTanggalIss)).getSelectedItemPosition());
                            prefEditor2.putInt("issMonthi"+(r+1), ((Spinner) v
                                    .findViewById(R.id.spinnerBulanIss)).getSelectedItemPosition());
                            prefEditor2.putInt("issYeari"+(r+1), Integer.valueOf(((Spinner) v
                                    .findViewById(R.id.spinnerTahunIss)).getSelectedItem().toString()));

                            reqParams.put("passportissueddatei" + (r + 1), AppUtils2.formatDate(orderInfant.getPassportIssuedDate()));
                        }
                    }
                    if (nationalityRequired) {
                        reqParams.put("passportnationalityi" + (r + 1), orderInfant.getKewarganegaraan());
                        prefEditor2.putInt("passportnationalityi"+(r+1), ((Spinner) v
                                .findViewById(R.id.spinnerKewarganegaraan)).getSelectedItemPosition());
                    }
                    // Infant forms end here with no baggage step, since addBaggageSpinner is never
                    // called for them.
                    prefEditor2.commit();
                }

            }
        }
        // Stored in the field so onDestroy can cancel it if the screen closes mid-request.
        orderTask = new OrderSubmitTask(this);

        // Same executor choice as loadFlightData.
        if (Build.VERSION.SDK_INT >= 11)
            orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    reqParams);
        else
            orderTask.execute(reqParams);


    }

    /**
     * Shows the passport section with a year list for expiry dates and returns that adapter, or
     * null when passports are not required; callers use the adapter to turn a saved year back into
     * a position.
     */
    private ArrayAdapter<CharSequence> populatePassportExpiryYears(View v) {
        ArrayAdapter<CharSequence> spinnerYearAdapter = null;
        if(passportRequired) {
            // default country is index 100
            ((Spinner)v.findViewById(R.id.spinnerNegaraPassport)).setSelection(100);

            // Expiry years run forward from the current year.
            Spinner mSpinnerExpiryYear = (Spinner)v.findViewById(R.id.spinnerTahunPassport);
            List<CharSequence> ListYear;
            ListYear = new ArrayList<CharSequence>();
            // Eleven entries, from the current year to ten years ahead; if the current year is Y
            // the list is Y, Y+1, ..., Y+10.
            for (int i = 0; i <= 10; i++) {
                final Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, i);
                int year = c.get(Calendar.YEAR);
                ListYear.add(String.valueOf(year));
            }
            spinnerYearAdapter = new ArrayAdapter<CharSequence>(this,
                    android.R.layout.simple_spinner_item, ListYear);
            spinnerYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerExpiryYear.setAdapter(spinnerYearAdapter);

            v.findViewById(R.id.passport_layout).setVisibility(View.VISIBLE);
        }
        // Null when passportRequired is false; callers then skip the passport restore that would
        // use it.
        return spinnerYearAdapter;
    }

    /**
     * Shows the issue-date section with a year list and returns the adapter, or null when the
     * issue date is not required.
     */
    private ArrayAdapter<CharSequence> populatePassportIssueYears(View v) {
        ArrayAdapter<CharSequence> spinnerYearAdapter = null;
        if(passportIssueRequired) {
            Spinner mSpinnerExpiryYear = (Spinner)v.findViewById(R.id.spinnerTahunIss);
            List<CharSequence> ListYear;
            ListYear = new ArrayList<CharSequence>();
            // Eleven entries counting back from the current year: Y, Y-1, ..., Y-10.
            for (int i = 0; i <= 10; i++) {
                final Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, -i);
                int year = c.get(Calendar.YEAR);
                ListYear.add(String.valueOf(year));
            }
            spinnerYearAdapter = new ArrayAdapter<CharSequence>(this,
                    android.R.layout.simple_spinner_item, ListYear);
            spinnerYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerExpiryYear.setAdapter(spinnerYearAdapter);

            ((TableLayout) v.findViewById(R.id.issuedTable)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.issuedTextView)).setVisibility(View.VISIBLE);
        }
        return spinnerYearAdapter;
    }

    /**
     * Runs once the flight data (and baggage list, if needed) has loaded: fills the flight
     * summary, computes and shows the total, then inflates one form per passenger and restores
     * saved entries into them, collecting the views into passengerViews for submitOrder.
     */
    private void buildPassengerForms() {
        View v;

        List<View> departAdult = new ArrayList<View>();

        // A retry may run this again after a partial build, so earlier forms and totals are cleared.
        passengerContainer.removeAllViews();
        passengerViews.clear();
        totalPrice = 0d;

        // Set again from flightData so the flight summary, required fields and baggage code below
        // all read the same objects.
        departResult = flightData.departures;
        returnResult = flightData.returns;

        // Before opening the detail screen, the depart leg is given the searched city codes and
        // their names so that screen can label the route.
        departDetailText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), FlightTransitDetailActivity.class);

                flightData.departures.departure_city_name=cityLookup.getLocationName(departureCity);
                flightData.departures.departure_city=departureCity;
                flightData.departures.arrival_city_name=cityLookup.getLocationName(arrivalCity);
                flightData.departures.arrival_city=arrivalCity;

                i.putExtra("fromAddOrder",true);
                i.putExtra("data", flightData.departures);

                v.getContext().startActivity(i);

            }
        });

        // The return leg is labelled with the cities swapped, so it runs from the searched arrival
        // back to the searched departure.
        returnDetailText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), FlightTransitDetailActivity.class);
                flightData.returns.departure_city_name=cityLookup.getLocationName(arrivalCity);
                flightData.returns.departure_city=arrivalCity;
                flightData.returns.arrival_city_name=cityLookup.getLocationName(departureCity);
                flightData.returns.arrival_city=departureCity;

                i.putExtra("fromAddOrder",true);
                i.putExtra("data",flightData.returns);
                v.getContext().startActivity(i);

            }
        });
        // populate Depart Flight Info
        showDepartFlight();

        // Must run before the forms are built, because its flags decide which sections are shown
        // and whether baggage spinners are added.
        readRequiredFields();
        // Compares against fresh fares, so departResult and returnResult must already be set.
        showPriceChangeDialog();
        // populate Return Flight Info
        if (roundTrip) {
            // showReturnFlight adds the return fares to totalPrice, so the price display below
            // must come after it.
            showReturnFlight();
            returnDetailsContainer.setVisibility(View.VISIBLE);
        }else returnDetailsContainer.setVisibility(View.GONE);
        //Deals
        if(roundTripDeals){
            // With a round-trip deal, the summed fare is shown struck through, and the discounted
            // total from the intent replaces it.
            subTotalContainer.setVisibility(View.VISIBLE);
            roundTripContainer.setVisibility(View.GONE);
            roundTripDiscountText.setVisibility(View.VISIBLE);
            // Subtotal shows the full sum of both legs from totalPrice.
            subTotalText.setText(AppUtils2.formatPrice(totalPrice));


            subTotalText.setPaintFlags(returnStrikePriceText.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);

            // Example: totalPrice 2,000,000 and roundTripDiscount 1,800,000 give a discount line
            // of 200,000 and a total of 1,800,000.
            discountText.setText(AppUtils2.formatPrice(totalPrice - roundTripDiscount));
            totalPriceText.setText(AppUtils2.formatPrice(roundTripDiscount));
        }
        else{
            // Without a deal only the plain total is shown.
            subTotalContainer.setVisibility(View.GONE);
            roundTripContainer.setVisibility(View.GONE);
            totalPriceText.setText(AppUtils2.formatPrice(totalPrice));
            roundTripDiscountText.setVisibility(View.GONE);
        }

        // Set by the adult loop and reused by the child and infant loops; every year list has the
        // same entries, so a position from one matches the others.
        ArrayAdapter<CharSequence> mExpiryYearAdapter = null;
        ArrayAdapter<CharSequence> mIssueYearAdapter = null;

        // Shared by every passenger form added to the container.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // Adds 10 dp above each form to separate the passenger blocks.
        params.setMargins(0,AppUtils2.dpToPx(getApplicationContext(), 10),0,0 );

        // One adult form per counted adult; the first is labelled as the main passenger.
        for (int i = 0; i < flightData.departures.count_adult; i++) {

            v = View.inflate(this, R.layout.passenger_adult_form, null);
            passengerContainer.addView(v, params);
            // Called before the restore steps below, which rely on the year adapters and visible
            // sections these set up.
            mExpiryYearAdapter = populatePassportExpiryYears(v);
            mIssueYearAdapter = populatePassportIssueYears(v);
            ((TextView) v.findViewById(R.id.tVInfo))
                    .setText(i==0?getString(R.string.Tiket_ORDER_INFO_PENUMPANG_DEWASA) + (i + 1) + getString(R.string.Tiket_ORDER_INFO_PENUMPANG_UTAMA):getString(R.string.Tiket_ORDER_INFO_PENUMPANG_DEWASA) + (i + 1));

            (((Spinner) v.findViewById(R.id.spinnerTittle)))
                    .setSelection(prefs.getInt("aSalutation" + (i + 1), 0));
            ((EditText) v.findViewById(R.id.editText_NAMA_DEPAN))
                    .setText(prefs.getString("aFullName" + (i + 1), ""));

            // The first adult keeps references to its own name and title fields so the contact
            // listeners and the checkbox can copy into them.
            if(i == 0) {
                firstPassengerNameEditText = (EditText)v.findViewById(R.id.editText_NAMA_DEPAN);
                firstPassengerSalutationSpinner = (Spinner)v.findViewById(R.id.spinnerTittle);

                sameAsContactCheckBox = (CheckBox) v.findViewById(R.id.switchSameContact);
                sameAsContactCheckBox.setVisibility(View.VISIBLE);
                // Registered before setChecked below, so restoring a saved checked state runs the
                // copy logic.
                sameAsContactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // When checked, copies the contact title and name into the first adult and
                        // locks both fields; the contact listeners keep them in step afterwards.
                        if (b) {
                            salutationSpinner = (Spinner)findViewById(R.id.spinnerTittle);
                            firstPassengerSalutationSpinner.setSelection(salutationSpinner.getSelectedItemPosition());
                            firstPassengerNameEditText.setText(((EditText) findViewById(R.id.editText_NAMA_DEPAN)).getText());
                            firstPassengerSalutationSpinner.setEnabled(false);
                            firstPassengerNameEditText.setEnabled(false);
                        } else {
                            // When unchecked, restores the first adult's own saved entries and
                            // unlocks the fields.
                            firstPassengerSalutationSpinner.setSelection(prefs.getInt("aSalutation1", 0));
                            firstPassengerNameEditText.setText(prefs.getString("aFullName1", ""));
                            firstPassengerSalutationSpinner.setEnabled(true);
                            firstPassengerNameEditText.setEnabled(true);
                        }
                    }
                });
                // CompoundButton only calls the listener when the state changes, so a saved false
                // leaves the restored passenger fields untouched.
                sameAsContactCheckBox.setChecked(prefs.getBoolean("aFirstSwitch" + (i + 1), false));
            }


            // Restores the saved id number into the id field.
            if (idRequired) {
                v.findViewById(R.id.editText_NOMOR_KARTU_IDENTITAS)
                        .setVisibility(View.VISIBLE);
                ((EditText) v.findViewById(R.id.editText_NOMOR_KARTU_IDENTITAS))
                        .setText( prefs.getString("Ida"+(i+1), ""));

            }
            // The country fallback of 100 matches the default selection set in
            // populatePassportExpiryYears.
            if (passportRequired) {
                ((EditText) v.findViewById(R.id.editText_Nomor_Passport))
                        .setText(prefs.getString("passportnoa"+(i+1), ""));
                ((Spinner) v.findViewById(R.id.spinnerNegaraPassport))
                        .setSelection(prefs.getInt("passportissuinga" + (i + 1), 100));
                // Saved years are turned back into positions with getPosition; any exception while
                // restoring only leaves the spinners at their defaults.
                try{
                    ((Spinner) v
                            .findViewById(R.id.spinnerTanggalPassport)).setSelection(prefs.getInt("expDaya"+(i+1), 0));
                    ((Spinner) v
                            .findViewById(R.id.spinnerBulanPassport)).setSelection(prefs.getInt("expMontha"+(i+1), 0));
                    ((Spinner) v
                            .findViewById(R.id.spinnerTahunPassport)).setSelection(mExpiryYearAdapter.getPosition(String.valueOf(prefs.getInt("expYeara"+(i+1), 0))));
                } catch(Exception ex){
                    ex.printStackTrace();
                }

                if (passportIssueRequired) {
                    try{
                        ((Spinner) v
                                .findViewById(R.id.spinnerTanggalIss)).setSelection(prefs.getInt("issDaya"+(i+1), 0));
                        ((Spinner) v
                                .findViewById(R.id.spinnerBulanIss)).setSelection(prefs.getInt("issMontha"+(i+1), 0));
                        ((Spinner) v
                                .findViewById(R.id.spinnerTahunIss)).setSelection(mIssueYearAdapter.getPosition(String.valueOf(prefs.getInt("issYeara"+(i+1), 0))));

                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            // Builds the adult birth year list when birth dates are required.
            if (birthDateRequired) {
                Spinner mSpinnerYear = (Spinner) v.findViewById(R.id.spinnerTahun);

                List<CharSequence> ListYear;
                ListYear = new ArrayList<CharSequence>();
                // 101 entries in ascending order, from 100 years ago to the current year; if Y is
                // the current year the list starts at Y-100 and ends at Y.
                for (int o = 100; o >= 0; o--) {
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.YEAR, -o);
                    int year = c.get(Calendar.YEAR);

                    ListYear.add(String.valueOf(year));
                }
                ArrayAdapter<CharSequence> spinnerYearAdapter = new ArrayAdapter<CharSequence>(
                        this, android.R.layout.simple_spinner_item, ListYear);
                spinnerYearAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerYear.setAdapter(spinnerYearAdapter);
                // Default year is 30 years before the current year; if the current year is Y the
                // fallback is Y-30, used when no year was saved.
                int d = 30;
                int defaultBirthDateYear = 1985;
                try {
                    Calendar cl = Calendar.getInstance();
                    cl.add(Calendar.YEAR, -d);
                    defaultBirthDateYear = cl.get(Calendar.YEAR);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Restores the saved day, month and year, falling back to the first day and month
                // and the default year.
                try{
                    ((Spinner) v
                            .findViewById(R.id.spinnerTanggal)).setSelection(prefs.getInt("Daya" + (i + 1), 0));
                    ((Spinner) v
                            .findViewById(R.id.spinnerBulan)).setSelection(prefs.getInt("Montha" + (i + 1), 0));
                    ((Spinner) v
                            .findViewById(R.id.spinnerTahun)).setSelection(spinnerYearAdapter.getPosition(String.valueOf(prefs.getInt("Yeara"+(i+1), defaultBirthDateYear))));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The birth date section is hidden by default and shown only when required.
                v.findViewById(R.id.LayoutBirthDate).setVisibility(View.VISIBLE);
            }
            // The nationality spinner is restored with the same fallback position 100.
            if (nationalityRequired) {
                v.findViewById(R.id.textViewKewarganegaraan).setVisibility(
                        View.VISIBLE);
                v.findViewById(R.id.spinnerKewarganegaraan).setVisibility(
                        View.VISIBLE);
                try{
                    ((Spinner) v
                            .findViewById(R.id.spinnerKewarganegaraan)).setSelection(prefs.getInt("passportnationalitya"+(i+1), 100));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Adds the depart and return baggage spinners if required; submitOrder reads them back
            // from the same layouts.
            addBaggageSpinner(v, 0);
            departAdult.add(v);
        }
        // add adult views
        passengerViews.add(departAdult);
        // The child list is added only when there are children, which gives the index layout
        // submitOrder relies on.
        if(flightData.departures.count_child > 0)
        {
            List<View> childsViews = new ArrayList<View>();


            // Child forms always include a birth date, using their own year list.
            for (int i = 0; i < flightData.departures.count_child    ; i++) {
                v = View.inflate(this, R.layout.passenger_child_form, null);
                passengerContainer.addView(v, params);
                // Return values are ignored; the adapters from the adult loop are used for
                // restoring, which works because the lists have identical entries.
                populatePassportExpiryYears(v);
                populatePassportIssueYears(v);

                Spinner mSpinnerYear = (Spinner) v.findViewById(R.id.spinnerTahun);
                List<CharSequence> ListYear;
                ListYear = new ArrayList<CharSequence>();

                // Eleven entries from 2 to 12 years before the current year, newest first: Y-2,
                // Y-3, ..., Y-12.
                for (int o = 0; o <= 10; o++) {
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.YEAR, -(o+2));
                    int year = c.get(Calendar.YEAR);

                    ListYear.add(String.valueOf(year));
                }
                ArrayAdapter<CharSequence> spinnerYearAdapter = new ArrayAdapter<CharSequence>(
                        this, android.R.layout.simple_spinner_item, ListYear);
                spinnerYearAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerYear.setAdapter(spinnerYearAdapter);

                ((TextView) v.findViewById(R.id.tVInfo))
                        .setText(getString(R.string.Tiket_ORDER_INFO_PENUMPANG_ANAK) + (i + 1));

                (((Spinner) v.findViewById(R.id.spinnerTittle)))
                        .setSelection(prefs.getInt("cSalutation" + (i + 1), 0));
                ((EditText) v.findViewById(R.id.editText_NAMA_DEPAN))
                        .setText(prefs.getString("cFullName" + (i + 1), ""));

                // A saved year outside the current list gives no matching position; any exception
                // only skips the restore.
                try{
                    ((Spinner) v
                            .findViewById(R.id.spinnerTanggal)).setSelection(prefs.getInt("Dayc"+(i+1), 0));
                    ((Spinner) v
                            .findViewById(R.id.spinnerBulan)).setSelection(prefs.getInt("Monthc"+(i+1), 0));
                    ((Spinner) v
                            .findViewById(R.id.spinnerTahun)).setSelection(spinnerYearAdapter.getPosition(String.valueOf(prefs.getInt("Yearc"+(i+1), 0))));
                } catch(Exception ex){
                    ex.printStackTrace();
                }

                // Child passport entries are restored from c-marked keys.
                if (passportRequired) {
                    ((EditText) v.findViewById(R.id.editText_Nomor_Passport))
                            .setText(prefs.getString("passportnoc"+(i+1), ""));
                    try{
                        ((Spinner) v
                                .findViewById(R.id.spinnerNegaraPassport)).setSelection(prefs.getInt("passportissuingc"+(i+1), 100));

                        ((Spinner) v
                                .findViewById(R.id.spinnerTanggalPassport)).setSelection(prefs.getInt("expDayc"+(i+1), 0));
                        ((Spinner) v
                                .findViewById(R.id.spinnerBulanPassport)).setSelection(prefs.getInt("expMonthc"+(i+1), 0));
                        ((Spinner) v
                                .findViewById(R.id.spinnerTahunPassport)).setSelection(mExpiryYearAdapter.getPosition(String.valueOf(prefs.getInt("expYearc"+(i+1), 0))));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    if (passportIssueRequired) {
                        try{
                            ((Spinner) v
                                    .findViewById(R.id.spinnerTanggalIss)).setSelection(prefs.getInt("issDayc"+(i+1), 0));
                            ((Spinner) v
                                    .findViewById(R.id.spinnerBulanIss)).setSelection(prefs.getInt("issMonthc"+(i+1), 0));
                            ((Spinner) v
                                    .findViewById(R.id.spinnerTahunIss)).setSelection(mIssueYearAdapter.getPosition(String.valueOf(prefs.getInt("issYearc"+(i+1), 0))));

                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
                if (nationalityRequired) {
                    v.findViewById(R.id.textViewKewarganegaraan).setVisibility(
                            View.VISIBLE);
                    v.findViewById(R.id.spinnerKewarganegaraan).setVisibility(
                            View.VISIBLE);

                    (((Spinner) v
                            .findViewById(R.id.spinnerKewarganegaraan))).setSelection(prefs.getInt("passportnationalityc"+(i+1), 100));

                }
                // Children get baggage spinners like adults.
                addBaggageSpinner(v,1);

                childsViews.add(v);
            }

            // Added after the adult list, making children index 1 when present.
            passengerViews.add(childsViews);

        }

        // Infant forms have no baggage spinners.
        if(flightData.departures.count_infant > 0)
        {
            List<View> infantsViews = new ArrayList<View>();

            for (int j = 0; j < flightData.departures.count_infant ; j++) {
                v = View.inflate(this, R.layout.passenger_baby_form, null);
                // The passport sections are set up before the form joins the container; the order
                // does not matter because both act on the form's own views.
                populatePassportExpiryYears(v);
                populatePassportIssueYears(v);
                passengerContainer.addView(v, params);


                Spinner mSpinnerYear = (Spinner) v.findViewById(R.id.spinnerTahun);
                List<CharSequence> ListYear;
                ListYear = new ArrayList<CharSequence>();
                // Three entries: the current year and the two before it, newest first.
                for (int o = 0; o <= 2; o++) {
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.YEAR, -o);
                    int year = c.get(Calendar.YEAR);

                    ListYear.add(String.valueOf(year));
                }
                ArrayAdapter<CharSequence> spinnerYearAdapter = new ArrayAdapter<CharSequence>(
                        this, android.R.layout.simple_spinner_item, ListYear);
                spinnerYearAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerYear.setAdapter(spinnerYearAdapter);


                ((TextView) v.findViewById(R.id.tVInfo))
                        .setText(getString(R.string.Tiket_ORDER_INFO_PENUMPANG_BAYI) + (j + 1));

                (((Spinner) v.findViewById(R.id.spinnerTittle)))
                        .setSelection(prefs.getInt("iSalutation" + (j + 1), 0));
                ((EditText) v.findViewById(R.id.editText_NAMA_DEPAN))
                        .setText(prefs.getString("iFullName" + (j + 1), ""));


                // Restores the infant birth date from i-marked keys.
                try{
                    ((Spinner) v
                            .findViewById(R.id.spinnerTanggal)).setSelection(prefs.getInt("Dayi"+(j+1), 0));
                    ((Spinner) v
                            .findViewById(R.id.spinnerBulan)).setSelection(prefs.getInt("Monthi"+(j+1), 0));
                    ((Spinner) v
                            .findViewById(R.id.spinnerTahun)).setSelection(spinnerYearAdapter.getPosition(String.valueOf(prefs.getInt("Yeari"+(j+1), 0))));
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                if (passportRequired) {
                    ((EditText) v.findViewById(R.id.editText_Nomor_Passport))
                            .setText(prefs.getString("passportnoi"+(j+1), ""));
                    ((Spinner) v
                            .findViewById(R.id.spinnerNegaraPassport)).setSelection(prefs.getInt("passportissuingi"+(j+1), 100));
                    try{
                        ((Spinner) v
                                .findViewById(R.id.spinnerTanggalPassport)).setSelection(prefs.getInt("expDayi"+(j+1), 0));
                        ((Spinner) v
                                .findViewById(R.id.spinnerBulanPassport)).setSelection(prefs.getInt("expMonthi"+(j+1), 0));
                        ((Spinner) v
                                .findViewById(R.id.spinnerTahunPassport)).setSelection(mExpiryYearAdapter.getPosition(String.valueOf(prefs.getInt("expYeari"+(j+1), 0))));
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                    if (passportIssueRequired) {
                        try{
                            ((Spinner) v
                                    .findViewById(R.id.spinnerTanggalIss)).setSelection(prefs.getInt("issDayi"+(j+1), 0));
                            ((Spinner) v
                                    .findViewById(R.id.spinnerBulanIss)).setSelection(prefs.getInt("issMonthi"+(j+1), 0));
                            ((Spinner) v
                                    .findViewById(R.id.spinnerTahunIss)).setSelection(mIssueYearAdapter.getPosition(String.valueOf(prefs.getInt("issYeari"+(j+1), 0))));
                        } catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
                if (nationalityRequired) {
                    v.findViewById(R.id.textViewKewarganegaraan).setVisibility(
                            View.VISIBLE);
                    v.findViewById(R.id.spinnerKewarganegaraan).setVisibility(
                            View.VISIBLE);
                    (((Spinner) v
                            .findViewById(R.id.spinnerKewarganegaraan))).setSelection(prefs.getInt("passportnationalityi"+(j+1), 100));
                }
                // Collected so submitOrder can read each infant form.
                infantsViews.add(v);
            }
            // Lands at index 1 or 2 depending on whether a child list exists.
            passengerViews.add(infantsViews);

        }
    }

    /**
     * Warns when the adult fare shown on the search screen differs from the freshly loaded one;
     * both legs' messages are joined into one dialog.
     */
    private void showPriceChangeDialog(){
        String message="";

        if(roundTrip){
            // Zero means the previous screen passed no price, so nothing is compared.
            if(departPrice!=0d){
                // Double.equals compares exact values, so any difference at all triggers the
                // message.
                if(!departPrice.equals(departResult.price_adult)){
                    message+=getResources().getString(R.string.Tiket_ORDER_PRICE_CHANGE)
                            .replace("{price1}",AppUtils2.formatPrice(departPrice))
                            .replace("{price2}",AppUtils2.formatPrice(departResult.price_adult));
                }
            }
            if(returnPrice!=0d){
                if(!returnPrice.equals(returnResult.price_adult)){
                    // The return leg uses a different string resource, but the same price
                    // placeholders.
                    message+=getResources().getString(R.string.Tiket_ORDER_TO)
                            .replace("{price1}",AppUtils2.formatPrice(returnPrice))
                            .replace("{price2}",AppUtils2.formatPrice(returnResult.price_adult));
                }
            }
        }else{
            if(departPrice!=0d){
                if(!departPrice.equals(departResult.price_adult)){
                    message+=getResources().getString(R.string.Tiket_ORDER_PRICE_CHANGE)
                            .replace("{price1}",AppUtils2.formatPrice(departPrice))
                            .replace("{price2}",AppUtils2.formatPrice(departResult.price_adult));
                }
            }
        }
        // Shown only when at least one leg produced a message.
        if (!message.equalsIgnoreCase("")) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // Not cancelable, so the user must acknowledge the change with OK.
            dialog.setCancelable(false);

            dialog.setMessage(message);

            final AlertDialog finalDialog = dialog;
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finalDialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Inflates a baggage picker into a passenger form for each leg that requires baggage, labelled
     * with the leg's first departure city and last arrival city; submitOrder later reads the
     * chosen item from the first child of these layouts.
     */
    private void addBaggageSpinner(View parentView,int type){
        if (needDepartBaggage) {
            LinearLayout layoutBaggageDepart = (LinearLayout) parentView
                    .findViewById(R.id.linearLayoutBaggageDepart);
            layoutBaggageDepart.setVisibility(View.VISIBLE);
            String departureCity="";
            String arrivalCity="";
            boolean fetcDepartureCity = false;
            // The first segment gives the departure city; the loop keeps going only to find the
            // last segment.
            for (gSonFlightResultFlightInfo f : departResult.flight_infos.flight_info) {
                if (!fetcDepartureCity) {
                    departureCity = f.departure_city;
                    fetcDepartureCity = true;
                }
                // Matches the element equal to the last one in the list, giving the final arrival
                // city; with segments A to B and B to C the label reads A, C.
                if (f.equals( departResult.flight_infos.flight_info.get( departResult.flight_infos.flight_info.size()-1 ))) {
                    arrivalCity = f.arrival_city;
                }
            }
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutBaggage = inflater.inflate(R.layout.passenger_baggage_form, null);
            TextView labelTV = (TextView) layoutBaggage.findViewById(R.id.textViewBaggageTitle);
            // The string resource takes the two cities as format arguments.
            labelTV.setText(getString(R.string.Tiket_ORDER_INFO_OPSI_PENERBANGAN_DEPART, departureCity, arrivalCity));

            gSonDetailBaggage newDetail = new gSonDetailBaggage();
            // Picks the baggage detail whose flight number matches the depart flight and gives it
            // the application context before use.
            for (gSonDetailBaggage detail : baggageList.departures.detail) {
                DebugLog.logInfo("flight id bagasi : "
                        + detail.flight_no + " flight id search : "
                        + departResult.flight_number  );
                if(detail.flight_no.equals(departResult.flight_number)) {
                    newDetail = detail;
                    newDetail.setContext(getApplicationContext());
                    break;
                }
            }

            // The adapter shows the baggage data objects directly, so the selected item is the
            // object whose ssr_code submitOrder sends.
            ArrayAdapter<gSonBaggageData> adapter = new ArrayAdapter<gSonBaggageData>(this, android.R.layout.simple_spinner_item, newDetail.baggage.data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinnerBaggage = (Spinner) layoutBaggage.findViewById(R.id.spinnerBaggage);
            spinnerBaggage.setAdapter(adapter);
            // Exactly one picker is added per form, which is why submitOrder reads child 0.
            layoutBaggageDepart.addView(layoutBaggage);
        }
        // The return picker also requires roundTrip, since returnResult and the return baggage
        // list exist only then.
        if (needReturnBaggage && roundTrip) {
            LinearLayout layoutBaggageDepart = (LinearLayout) parentView
                    .findViewById(R.id.linearLayoutBaggageReturn);
            layoutBaggageDepart.setVisibility(View.VISIBLE);
            String departureCity="";
            String arrivalCity="";
            boolean fetcDepartureCity = false;
            for (gSonFlightResultFlightInfo f : returnResult.flight_infos.flight_info) {
                if (!fetcDepartureCity) {
                    departureCity = f.departure_city;
                    fetcDepartureCity = true;
                }
                if (f.equals( returnResult.flight_infos.flight_info.get( returnResult.flight_infos.flight_info.size()-1 ))) {
                    arrivalCity = f.arrival_city;
                }
            }
            LayoutInflater inflater = (LayoutInflater)  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutBaggage = inflater.inflate(R.layout.passenger_baggage_form, null);
            TextView labelTV = (TextView) layoutBaggage.findViewById(R.id.textViewBaggageTitle);
            labelTV.setText(getString(R.string.Tiket_ORDER_INFO_OPSI_PENERBANGAN_RETURN, departureCity, arrivalCity));

            gSonDetailBaggage newDetail = new gSonDetailBaggage();

            // Matched by return flight number against the return baggage list.
            for (gSonDetailBaggage detail : baggageList.returns.detail) {
                if(detail.flight_no.equals(returnResult.flight_number)) {
                    newDetail = detail;
                    newDetail.setContext(getApplicationContext());
                    break;
                }
            }

            ArrayAdapter<gSonBaggageData> adapter = new ArrayAdapter<gSonBaggageData>(this, android.R.layout.simple_spinner_item, newDetail.baggage.data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinnerBaggage = (Spinner) layoutBaggage.findViewById(R.id.spinnerBaggage);
            spinnerBaggage.setAdapter(adapter);
            layoutBaggageDepart.addView(layoutBaggage);
        }
    }
    /**
     * Fills the depart summary and adds this leg's fares for all passengers to totalPrice; on
     * multi-segment flights with more than one airline it lists each airline and shows the transit
     * icon.
     */
    private void showDepartFlight() {

        // Date is reformatted from the flight data, not taken from the intent.
        dateText.setText(AppUtils2.reformatDateFull(flightData.departures.flight_date));
        Picasso.with(this).load(departResult.image)
                .placeholder(R.drawable.ic_flight).into(airlineImage);
        airlineNameText.setText(departResult.airlines_name);
        if (departResult.flight_infos != null) {
            if (departResult.flight_infos.flight_info != null) {
                // Single-segment flights keep the airline name and image set above.
                if (departResult.flight_infos.flight_info.size() > 1) {
                    String airline = "";
                    String lastAirline = "";
                    String firstAirline = "";
                    boolean isTransit = false;
                    // Adds a name each time it differs from the previous segment and flags transit
                    // if any differs from the first; A, A, B gives "A\nB\n" with transit set,
                    // while A, A gives no transit and the label stays unchanged.
                    for ( gSonFlightResultFlightInfo f : departResult.flight_infos.flight_info) {
                        if(!lastAirline.equalsIgnoreCase(f.airlines_name)){
                            lastAirline = f.airlines_name;
                            airline +=f.airlines_name+"\n";
                        }
                        if(firstAirline.isEmpty()){
                            firstAirline = f.airlines_name;
                        }else{
                            if(!firstAirline.equalsIgnoreCase(f.airlines_name)){
                                isTransit = true;
                            }
                        }
                    }
                    // Only mixed-airline flights get the transit icon and list.
                    if(isTransit) {
                        airlineImage
                                .setImageResource(R.drawable.ic_transit);
                        if(airline.isEmpty()){
                            airlineNameText.setText(departResult.airlines_name);
                        }else{
                            // Drops the trailing newline added after the last name.
                            if(airline.charAt(airline.length()-1)=='\n'){
                                airline = airline.substring(0,airline.length()- 1);
                            }
                            airlineNameText.setText(airline);
                        }

                    }

                }
            }
        }

        // The summary shows price_value, while the totals use the per-passenger fares.
        priceText.setText(AppUtils2.formatPrice(departResult.price_value));
        // Each city name is followed by its code in bold colored text, rendered through
        // Html.fromHtml.
        destinationText.setText(Html.fromHtml(cityLookup.getLocationName(departureCity)+" (<b><font color=\"#ce2e2a\">"+departureCity+"</font></b>) - "+cityLookup.getLocationName(arrivalCity)+" (<b><font color=\"#ce2e2a\">"+arrivalCity+"</font></b>)"));
        transitText.setText(departResult.stop);

        if(!AppUtils2.isTimeAfter(departResult.simple_departure_time,departResult.simple_arrival_time)){
        }
        // The duration view is given only the departure and arrival times.
        departFlightDuration.setTimesOnly(departResult.simple_departure_time, departResult.simple_arrival_time);

        // Example: 2 adults at 500,000, 1 child at 400,000 and 1 infant at 100,000 add 1,500,000.
        totalPrice += (flightData.departures.count_adult * departResult.price_adult);
        if (flightData.departures.count_child > 0) {
            totalPrice +=(flightData.departures.count_child * departResult.price_child);
        }
        if (flightData.departures.count_infant > 0) {
            totalPrice += (flightData.departures.count_infant * departResult.price_infant);
        }
        // A struck-through price is shown only when a markup exists and is above the adult fare;
        // otherwise the view is hidden.
        if (departResult.markup_price != null) {
            if (departResult.markup_price > departResult.price_adult) {

                strikePriceText.setText(AppUtils2.formatPrice(departResult.markup_price));
                strikePriceText.setPaintFlags(strikePriceText.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                strikePriceText.setVisibility(View.VISIBLE);


                // When the markup is below the running total, the struck price becomes a
                // whole-party figure; with the example above and a markup of 550,000 it shows 2 x
                // 550,000 + 400,000 + 100,000 = 1,600,000.
                if (departResult.markup_price < totalPrice) {

                    double price = flightData.departures.count_adult * departResult.markup_price;
                    if (flightData.departures.count_child > 0) {
                        price +=(flightData.departures.count_child * departResult.price_child);
                    }
                    if (flightData.departures.count_infant > 0) {
                        price += (flightData.departures.count_infant * departResult.price_infant);
                    }
                    strikePriceText.setText(AppUtils2.formatPrice(price));
                }
            }
            else strikePriceText.setVisibility(View.GONE);

        }
        else strikePriceText.setVisibility(View.GONE);
    }

    /**
     * Same as showDepartFlight for the return leg, using the return views and adding the return
     * fares to totalPrice.
     */
    private void showReturnFlight() {

        returnDateText.setText(AppUtils2.reformatDateFull(flightData.returns.flight_date));
        Picasso.with(this).load(returnResult.image)
                .placeholder(R.drawable.ic_flight).into(returnAirlineImage);
        returnAirlineNameText.setText(returnResult.airlines_name);
        if (returnResult.flight_infos != null) {
            if (returnResult.flight_infos.flight_info != null) {

                if (returnResult.flight_infos.flight_info.size() > 1) {
                    String airline = "";
                    String lastAirline = "";
                    String firstAirline = "";
                    boolean isTransit = false;
                    for (gSonFlightResultFlightInfo f : returnResult.flight_infos.flight_info) {
                        if(!lastAirline.equalsIgnoreCase(f.airlines_name)){
                            lastAirline = f.airlines_name;
                            airline +=f.airlines_name+"\n";
                        }
                        if(firstAirline.isEmpty()){
                            firstAirline = f.airlines_name;
                        }else{
                            if(!firstAirline.equalsIgnoreCase(f.airlines_name)){
                                isTransit = true;
                            }
                        }
                    }
                    if(isTransit) {
                        returnAirlineImage
                                .setImageResource(R.drawable.ic_transit);
                        if(airline.isEmpty()){
                            returnAirlineNameText.setText(returnResult.airlines_name);
                        }else{
                            if(airline.charAt(airline.length()-1)=='\n'){
                                airline = airline.substring(0,airline.length()- 1);
                            }
                            returnAirlineNameText.setText(airline);
                        }

                    }
                }
            }
        }
        returnPriceText.setText(AppUtils2.formatPrice(returnResult.price_value));
        // Return route text puts the intent's ret_arr code first and ret_dep second.
        returnDestinationText.setText(Html.fromHtml(cityLookup.getLocationName(returnArrivalCity)+" (<b><font color=\"#ce2e2a\">"+returnArrivalCity+"</font></b>) - "+cityLookup.getLocationName(returnDepartureCity)+" (<b><font color=\"#ce2e2a\">"+returnDepartureCity+"</font></b>)"));
        returnTransitText.setText(returnResult.stop);
        if(!AppUtils2.isTimeAfter(returnResult.simple_departure_time,returnResult.simple_arrival_time)){
        }
        returnFlightDuration.setTimesOnly(returnResult.simple_departure_time, returnResult.simple_arrival_time);

        // Added to the depart sum already in totalPrice, so after this call the field holds both
        // legs.
        totalPrice += (flightData.returns.count_adult * returnResult.price_adult);
        if (flightData.returns.count_child > 0) {
            totalPrice +=(flightData.returns.count_child * returnResult.price_child);
        }
        if (flightData.returns.count_infant > 0) {
            totalPrice +=(flightData.returns.count_infant * returnResult.price_infant);
        }
        if (returnResult.markup_price != null) {
            if ( returnResult.markup_price > returnResult.price_adult) {
                returnStrikePriceText.setText(AppUtils2.formatPrice(returnResult.markup_price));
                returnStrikePriceText.setPaintFlags(returnStrikePriceText.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                returnStrikePriceText.setVisibility(View.VISIBLE);


                // Compared with totalPrice, which at this point includes the depart leg as well.
                if (returnResult.markup_price < totalPrice) {

                    double price = flightData.returns.count_adult * returnResult.markup_price;
                    if (flightData.returns.count_child > 0) {
                        price +=(flightData.returns.count_child * returnResult.price_child);
                    }
                    if (flightData.returns.count_infant > 0) {
                        price += (flightData.returns.count_infant * returnResult.price_infant);
                    }
                    returnStrikePriceText.setText(AppUtils2.formatPrice(price));

                }
            }
            else returnStrikePriceText.setVisibility(View.GONE);

        }
        else returnStrikePriceText.setVisibility(View.GONE);
    }

    /**
     * Looks up all fixed views from the layout and attaches the contact-field listeners that keep
     * the first adult in step while the same-as-contact box is checked.
     */
    private void findViews() {
        dateText = (TextView)findViewById(R.id.tvTanggal);
        airlineNameText = (TextView)findViewById(R.id.tvFlightNumber);
        priceText = (TextView)findViewById(R.id.tvHarga);
        destinationText = (TextView)findViewById(R.id.tvFlightDestination);
        departFlightDuration = (ViewFlightDuration)findViewById(R.id.tvFlightTime);
        transitText = (TextView)findViewById(R.id.tvInfoTransit);
        totalPriceText = (TextView)findViewById(R.id.tvHargaTotal);
        strikePriceText = (TextView)findViewById(R.id.textViewPriceCoret);
        departDetailText=(TextView)findViewById(R.id.textViewDetailDepart);
        returnDetailText=(TextView)findViewById(R.id.textViewDetailReturn);
        //return TextView
        returnDateText = (TextView)findViewById(R.id.tvTanggal_ret);
        returnAirlineNameText = (TextView)findViewById(R.id.tvFlightNumber_ret);
        returnPriceText = (TextView)findViewById(R.id.tvHarga_ret);
        returnDestinationText = (TextView)findViewById(R.id.tvFlightDestination_ret);
        returnFlightDuration = (ViewFlightDuration)findViewById(R.id.tvFlightTime_ret);
        returnStrikePriceText = (TextView)findViewById(R.id.textViewPriceCoret_ret);
        returnTransitText = (TextView)findViewById(R.id.tvInfoTransit_ret);
        // round-trip deal views
        roundTripDiscountText = (TextView)findViewById(R.id.textViewRoundtripPotonganText);

        subTotalText = (TextView)findViewById(R.id.tvHargaSubTotal);
        discountText = (TextView)findViewById(R.id.tvHargaDiskonRT);
        subTotalContainer = (LinearLayout)findViewById(R.id.linearLayoutSubTotal);
        roundTripContainer = (LinearLayout)findViewById(R.id.linearLayoutRT);

        // Changing the contact title also changes the first adult's title while the box is
        // checked.
        salutationSpinner = (Spinner)findViewById(R.id.spinnerTittle);
        salutationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(sameAsContactCheckBox != null && sameAsContactCheckBox.isChecked()) {
                    firstPassengerSalutationSpinner.setSelection(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Only onTextChanged acts; each change to the contact name is copied into the first
        // adult's name while the box is checked.
        contactNameEditText = (EditText)findViewById(R.id.editText_NAMA_DEPAN);
        contactNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sameAsContactCheckBox != null && sameAsContactCheckBox.isChecked()) {
                    firstPassengerNameEditText.setText(s);
                }
            }
        });
        contactPhoneEditText = (EditText)findViewById(R.id.editText_INFO_KONTAK_NO_TELP);
        contactEmailEditText = (EditText)findViewById(R.id.editText_INFO_Email);

        airlineImage = (ImageView)findViewById(R.id.imageViewMaskapai);
        returnAirlineImage = (ImageView)findViewById(R.id.imageViewMaskapai_ret);

        // Passenger forms are added here by buildPassengerForms.
        passengerContainer = (LinearLayout)findViewById(R.id.linearLayoutPassengerData);
        orderButton = (Button)findViewById(R.id.buttonOrder);
        captchaEditText = (EditText)findViewById(R.id.editTextCaptcha);
        captchaImage = (ImageView)findViewById(R.id.imageViewCaptcha);
        refreshCaptchaImage = (ImageView)findViewById(R.id.imageViewRefreshCaptcha);
        captchaContainer = (LinearLayout)findViewById(R.id.linearLayoutCaptcha);
        returnDetailsContainer=(LinearLayout)findViewById(R.id.LinearLayoutPenerbanganPulangDetails);

        // The error container also serves as the loading area: the tasks show it with the progress
        // bar, and showLoadError adds the message and retry button.
        errorRetryButton=(Button)findViewById(R.id.buttonErrorLoadBaggage);
        errorContainer=(LinearLayout)findViewById(R.id.linearLayoutErrorLoadBaggage);
        formContainer=(LinearLayout)findViewById(R.id.linearLayoutForm);
        addOrderContainer=(LinearLayout)findViewById(R.id.linearLayoutAddOrder);
        errorText=(TextView) findViewById(R.id.textViewErrorLoadBaggage);
        progressBar=(ProgressBar) findViewById(R.id.progressBar1);

    }
    /**
     * Adds the share action with id 99, which onOptionsItemSelected handles.
     */
    @SuppressLint("NewApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setShowAsAction exists only from Honeycomb, so older versions just add the item.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            MenuItem mSubMenuItem1 = menu.addSubMenu(0, 99, 0, "Share")
                    .setIcon(R.drawable.ic_share).getItem();
        } else {
            MenuItem mSubMenuItem1 = menu.addSubMenu(0, 99, 0, "Share")
                    .setIcon(R.drawable.ic_share).getItem();
            mSubMenuItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Handles the share item and the home button; everything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Share does nothing until the flight data has loaded and departResult is set.
            case 99:
                if (departResult != null) {
                    String sharedText = "";
                    if (departResult != null) {
                        // Builds lines for airline and flight number, route, date and times, and
                        // adult fare.
                        sharedText = departResult.airlines_name + "("
                                + departResult.flight_number + ")" + "\n";
                        sharedText += cityLookup.getLocationName(departureCity) + " (" + departureCity
                                + ") " + "\u2794 " + cityLookup.getLocationName(arrivalCity) + " (" + arrivalCity + ")"
                                + "\n";

                        if(!AppUtils2.isTimeAfter(departResult.simple_departure_time,departResult.simple_arrival_time)){
                        }

                        sharedText += AppUtils2.reformatDateFull(flightData.departures.flight_date)+" "+
                                String.format(getString(R.string.Tiket_DETAIL_ORDER_PERGI), departResult.simple_departure_time,
                                        departResult.simple_arrival_time, departResult.duration)+ "\n";


                        sharedText += AppUtils2.formatPrice(departResult.price_adult) + "\n";
                        // Round trips add a blank line and the same block for the return leg.
                        if (roundTrip) {
                            sharedText += "\n" + "\n";
                            sharedText += returnResult.airlines_name + "("
                                    + returnResult.flight_number + ")" + "\n";
                            sharedText += cityLookup.getLocationName(returnArrivalCity) + " (" + returnArrivalCity
                                    + ") " + "- " + cityLookup.getLocationName(returnDepartureCity) + " ("
                                    + returnDepartureCity + ")" + "\n";
                            if(!AppUtils2.isTimeAfter(returnResult.simple_departure_time,returnResult.simple_arrival_time)){
                            }

                            sharedText+=AppUtils2.reformatDateFull(flightData.returns.flight_date)+" "+
                                    returnResult.simple_departure_time + " - " + returnResult.simple_arrival_time
                                    + " (" + returnResult.duration + ")" + "\n";

                            sharedText += AppUtils2.formatPrice(returnResult.price_adult)
                                    + "\n";
                        }
                        sharedText+="\nAvailable On Indonesia Flight : https://download.travel-app.example";
                    }

                    shareText(sharedText);
                }
                return true;
            // Home closes the screen only on API 11 and above; the item is consumed either way.
            case android.R.id.home:
                if (Build.VERSION.SDK_INT >= 11) {
                    this.finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the text through a chooser so the user picks the target app.
     */
    public void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share With"));

    }

    /**
     * Fetches the baggage options with the same parameters as the flight data request, stores them
     * in baggageList, and on success builds the passenger forms.
     */
    class BaggageLoadTask extends AsyncTask<Map<String, String>, Void, gSonListBaggageUsed> {

        /**
         * Hides the form and shows the progress bar inside the error container while loading.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            errorRetryButton.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            formContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Network and parse failures are only logged; the result is checked in onPostExecute.
         */
        @Override
        protected gSonListBaggageUsed doInBackground(
                Map<String, String>... params) {
            String jsonStr="";
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                WebFetcher wf = new WebFetcher("https://api.tiket.com/flight_api/list_baggage", getApplicationContext());
                jsonStr = wf.get("", params[0]);
                DebugLog.logInfo("zz",jsonStr);
                Gson gSonBuilder = new Gson();
                // Written straight into the activity field so addBaggageSpinner can read it later.
                baggageList = gSonBuilder.fromJson(jsonStr, gSonListBaggageUsed.class);

            } catch (Exception e) {

                e.printStackTrace();
            }
            // Returns the field, so after a failure it still holds whatever it held before, which
            // is null on the first load.
            return baggageList;
        }

        /**
         * Goes on to the forms only when there are no error messages, a confirm value is present
         * and the status is "200".
         */
        @Override
        protected void onPostExecute(gSonListBaggageUsed result) {
            super.onPostExecute(result);
            try {
                if(result==null){
                    showLoadError(getString(R.string.err_connectionError));
                }else{
                    AppUtils2.handleDiagnostic(result.diagnostic,
                            getApplicationContext(),analyticsHelper,false);
                    // Server error messages are shown as they are; otherwise a non-"200" status
                    // shows the generic connection error.
                    if(result.diagnostic.error_msgs!=null){
                        showLoadError(result.diagnostic.error_msgs);
                    }else if (result.diagnostic.confirm!=null) {
                        if(!result.diagnostic.status.equals("200")){
                            showLoadError(getString(R.string.err_connectionError));
                        }else{
                            if (result.diagnostic.status.equals("200")) {
                                // A missing baggage list for a leg that needs baggage is treated
                                // as a load error, because addBaggageSpinner would have nothing to
                                // show.
                                if (result.departures == null && flightData.departures.need_baggage == 1) {
                                    showLoadError(getString(R.string.err_connectionError));
                                } else if (roundTrip && result.returns == null && flightData.returns.need_baggage == 1) {
                                    showLoadError(getString(R.string.err_connectionError));
                                } else {
                                    // Swaps the loading area for the form before building it.
                                    errorContainer.setVisibility(View.GONE);
                                    formContainer.setVisibility(View.VISIBLE);
                                    buildPassengerForms();
                                }
                            }
                        }

                    }
                }

            }catch(Exception e){
                // Any exception while building the form falls back to the generic error screen
                // with retry.
                e.printStackTrace();
                showLoadError(getString(R.string.err_connectionError));
            }
        }
    }
    /**
     * Loads the flight data for the selected flights, checks the diagnostic, then either starts
     * BaggageLoadTask or builds the forms directly.
     */
    class FlightDataTask extends AsyncTask<Map<String, String>, Void, String> {

        /**
         * Kept so the baggage request can reuse the same parameters.
         */
        Map<String, String> requestParams;
        /**
         * Local copy of the loaded data that onPostExecute checks.
         */
        gSonGetFlightDataUsed flightData;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            errorRetryButton.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            formContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(
                Map<String, String>... params) {

            String jsonStr="";
            try {
                requestParams = params[0];

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                WebFetcher wf = new WebFetcher("https://api.tiket.com/flight_api/get_flight_data", getApplicationContext());
                jsonStr = wf.get("", params[0]);
                DebugLog.logInfo("zz", jsonStr);
                Gson gSonBuilder = new Gson();
                // Stored on the activity as well, since buildPassengerForms and submitOrder read
                // the activity field.
                AddOrderActivity.this.flightData = gSonBuilder
                        .fromJson(jsonStr, gSonGetFlightDataUsed.class);
                flightData = AddOrderActivity.this.flightData ;
            } catch (Exception e) {

                e.printStackTrace();
            }
            // The result is passed through fields, so the return value is unused.
            return null;
        }

        /**
         * Lets the activity cancel the task from onDestroy.
         */
        private void stopTask(){
            this.cancel(true);
        }

        /**
         * Shows an error for a null result, server messages or a non-"200" status; otherwise
         * checks that the needed legs exist before moving on.
         */
        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
                if(flightData==null){
                    showLoadError(getString(R.string.err_connectionError));
                }else{
                    AppUtils2.handleDiagnostic(flightData.diagnostic,
                            getApplicationContext(),analyticsHelper,false);
                    if(flightData.diagnostic.error_msgs!=null){
                        showLoadError(flightData.diagnostic.error_msgs);
                    }else if (flightData.diagnostic.confirm!=null) {
                        if(!flightData.diagnostic.status.equals("200")){
                            showLoadError(getString(R.string.err_connectionError));
                        }else{
                            if (flightData.diagnostic.status.equals("200")) {

                                // Set before the null checks, so the shared fields always match
                                // this load.
                                AddOrderActivity.this.departResult = flightData.departures;
                                AddOrderActivity.this.returnResult = flightData.returns;

                                // Check Depart data for null and show an error
                                if (flightData.departures == null) {
                                    showLoadError(getString(R.string.err_connectionError));
                                } else if (roundTrip && flightData.returns == null) {
                                    // Check Return data for null if roundtrip and show an error
                                    showLoadError(getString(R.string.err_connectionError));
                                } else {
                                    // If no issues, get baggage if necessary
                                    if (flightData.departures.need_baggage == 1) {
                                        if (Build.VERSION.SDK_INT >= 11)
                                            new BaggageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
                                        else
                                            new BaggageLoadTask().execute(requestParams);
                                    } else if (roundTrip && flightData.returns != null && flightData.returns.need_baggage == 1) {
                                        if (Build.VERSION.SDK_INT >= 11)
                                            new BaggageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams);
                                        else
                                            new BaggageLoadTask().execute(requestParams);
                                    } else {
                                        // Without baggage the form is built at once.
                                        errorContainer.setVisibility(View.GONE);
                                        formContainer.setVisibility(View.VISIBLE);
                                        buildPassengerForms();
                                    }
                                }
                            }
                        }

                    }
                }

        }
    }

    /**
     * Sends the order parameters, then shows the result: an error dialog, a price-change notice
     * that leads to the cart, or the cart directly.
     */
    class OrderSubmitTask extends
            AsyncTask<Map<String, String>, Void, String> {

        gSonMyOrderResultUsed orderResult;
        Context appContext;

        /**
         * Keeps the application context, which is what openCart is given.
         */
        private OrderSubmitTask(Context context){
            appContext = context.getApplicationContext();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal loading dialog blocks further taps until onPostExecute dismisses it.
            showLoadingDialog(getString(R.string.Tiket_Progress_AddOrder));
        }

        @Override
        protected String doInBackground(
                Map<String, String>... params) {
            String jsonStr = "";

            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                WebFetcher wf = new WebFetcher("https://api.tiket.com/order/add/flight", 500);
                jsonStr = wf.get("", params[0]);
                DebugLog.logInfo("zz", jsonStr);
                Gson gSonBuilder = new Gson();

                // A failed request or parse leaves orderResult null, which onPostExecute reports
                // as a connection error.
                orderResult = gSonBuilder.fromJson(jsonStr,
                        gSonMyOrderResultUsed.class);


            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        /**
         * The loading dialog is dismissed at the end on every path.
         */
        @Override
        protected void onPostExecute(String result ) {
            super.onPostExecute(result);
            if(orderResult==null){
                AppUtils2.showDialog(AddOrderActivity.this, getString(R.string.err_connectionError));
            }else{
                AppUtils2.handleDiagnostic(orderResult.diagnostic,
                        getApplicationContext(), analyticsHelper, false);
                // Server messages are shown as they are; a non-"200" status or a missing confirm
                // value gives the generic connection error.
                if (orderResult.diagnostic.error_msgs != null) {
                    AppUtils2.showDialog(AddOrderActivity.this, orderResult.diagnostic.error_msgs);

                } else if (orderResult.diagnostic.confirm != null) {
                    if (!orderResult.diagnostic.status.equals("200")) {
                        AppUtils2.showDialog(
                                AddOrderActivity.this,
                                getString(R.string.err_connectionError));
                    } else if(orderResult.diagnostic.status.equals("200")){
                        // The price-change notice appears only when the flag is "1" and details
                        // are present; otherwise the cart opens straight away.
                        if (orderResult.is_price_difference!=null && orderResult.price_difference_detail!=null){
                            if (orderResult.is_price_difference.equalsIgnoreCase("1")){
                                String message="";
                                for (gSonMyOrderResultUsed.PriceDifferenceDetail priceDetails : orderResult.price_difference_detail) {
                                    // One line per price detail, with the old and current prices
                                    // parsed from strings and formatted.
                                    message+=getString(R.string.ADD_ORDER_PRICE_CHANGE, AppUtils2.formatPrice(Double.valueOf(priceDetails.old_price)),AppUtils2.formatPrice(Double.valueOf(priceDetails.current_price)));
                                }
                                AlertDialog dialog = new AlertDialog.Builder(AddOrderActivity.this).create();
                                dialog.setCancelable(false);

                                dialog.setMessage(message);

                                // The order has already been placed, so OK leads to the cart.
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        openCart(OrderSubmitTask.this.appContext);
                                    }
                                });


                                dialog.show();
                            } else{
                                openCart(appContext);

                            }
                        }else{
                            openCart(appContext);
                        }

                    }

                } else {
                    AppUtils2.showDialog(AddOrderActivity.this,
                            getString(R.string.err_connectionError));
                }
            }
            // Runs after every branch, so the loading dialog never stays up after a response.
            dismissLoadingDialog();
        }
    }

    /**
     * Failures while showing the dialog are only logged, so the submission continues without it.
     */
    private void showLoadingDialog(String text){
        try {
            View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
            ((TextView)promptsView.findViewById(R.id.textview)).setText(text);
            ((ProgressBar)promptsView.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
            // Not cancelable, so the user cannot dismiss it while the order is being sent.
            loadingDialog = new AlertDialog.Builder(this).create();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setView(promptsView);
            loadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Safe to call at any time, including from onDestroy before any dialog was created.
     */
    private void dismissLoadingDialog(){
        try {
            if(loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the form with the message and a retry button; retry reruns the whole load from
     * loadFlightData.
     */
    public void showLoadError(String msg){
        errorContainer.setVisibility(View.VISIBLE);
        formContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorRetryButton.setVisibility(View.VISIBLE);
        errorText.setText(msg);
        // The listener is replaced on each call, so only one retry action is attached.
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden briefly; FlightDataTask.onPreExecute shows the container again with the
                // progress bar.
                errorContainer.setVisibility(View.INVISIBLE);
                loadFlightData();
            }
        });

    }

    /**
     * Opens the main tab screen on the cart and closes this activity.
     */
    public void openCart(Context context){
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent i = new Intent(context, TiketTabActivity.class);
        i.putExtra("cart", true);
        // The start uses a non-activity context, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP brings back an existing instance of the tab screen
        // instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        // Finishes so the back button does not return to the submitted form.
        finish();
    }


}
