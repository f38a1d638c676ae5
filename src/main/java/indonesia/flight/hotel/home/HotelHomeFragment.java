/*
 * Runs the hotel search form shown as a tab of TiketTabActivity. It also runs a rotating promo
 * banner above the form. onCreateView binds the views first, so onActivityCreated can set up the
 * rest: it defaults check-in to tomorrow, restores the last search from shared preferences,
 * attaches listeners and starts the banner fetch. The hotel autocomplete and the date picker
 * return through onActivityResult with request codes 1 and 3, which update selectedResult,
 * dateMillis and the checkout label. A search for the near-you entry first asks for coarse
 * location (code 90) and continues in onRequestPermissionsResult. searchHotel then saves the form
 * and opens the detail screen or the result list. The banner JSON is fetched off the main thread,
 * then a Timer and Handler advance the pager until onDestroy cancels the Timer.
 */
package indonesia.flight.hotel.home;

import android.Manifest.permission;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import indonesia.flight.BannerFragment;
import indonesia.flight.DatePickerActivity;
import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.DataHotel;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonGetBanner;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonHotelSearch;
import indonesia.flight.hotel.HotelAutocompleteActivity;
import indonesia.flight.hotel.HotelDetailActivity;
import indonesia.flight.hotel.HotelSearchListActivity;
import indonesia.flight.model.api.ConfigResult;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CalendarHoliday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HotelHomeFragment extends Fragment {
    private ProgressDialog progressDialog;

    private Button buttonSearch;
    private Spinner spinnerDuration,spinnerGuest,spinnerRoom;
    private EditText editHotelName,editDate;
    private ViewPager pagerBanner;
    private PageIndicator indicatorBanner;
    private LinearLayout layoutBanner;
    private TextView textCheckout;

    private String[] holidayDates;

    private TicketDatabaseHelper searchHelper;
    private SharedPreferences prefs;

    /**
     * Last autocomplete pick. It stays null until the user picks a hotel or restoreSearch pulls
     * one from the app session. searchHotel replaces it with a synthetic header result when the
     * field shows the near-you text.
     */
    private gSonHotelSearch.Result selectedResult;
    /**
     * Check-in date in epoch milliseconds. onActivityCreated sets it to tomorrow, restoreSearch
     * may replace it with a saved date, and the date picker result overrides both.
     */
    private Long dateMillis=0L;
    /**
     * Copied from the "Token" preference. An empty value makes searchHotel send the user back to
     * TiketTabActivity instead of searching.
     */
    private String token = "";
    private TiketTabActivity tabActivity;
    private List<CalendarHoliday> holidays = new ArrayList<>();
    private int screenHeight=0,availableHeight=0;
    AsyncTask<Void,Void,Void> bannerTask;
    private Timer bannerTimer;
    /**
     * Used as both the first delay and the repeat period of the banner auto-advance: the first
     * page change comes after 6000 ms and then one every 6000 ms.
     */
    private static int bannerDelay = 6000;
    ConfigResult configResult;
    String nightLabel,roomLabel;

    public HotelHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_hotel_home, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast needs the host to be a TiketTabActivity; any other host throws
        // ClassCastException here.
        tabActivity = (TiketTabActivity) getActivity();
        tabActivity.analyticsHelper.trackScreen("/TicketActivity");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog, for example with Back, finishes the whole host activity,
        // not only the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });

        loadHolidayDates();

        // Create the database helper
        searchHelper = new TicketDatabaseHelper(getActivity());

        // A failure here is only logged, so the form still starts up.
        try {
            // Try to fetch airports from DB
            searchHelper.getAirports();
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // The same private preferences file holds the token, the saved search fields and the
        // stored PromoCode.
        prefs = getActivity().getSharedPreferences(getString(R.string.pref_key),getActivity().MODE_PRIVATE);
        token = prefs.getString("Token","");
        // Default check-in is the same time of day one day from now; restoreSearch may replace it
        // further down.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        dateMillis = calendar.getTimeInMillis();
        editDate.setText(AppUtils2.formatFullDate(AppUtils2.longToDate(dateMillis)));
        configResult = tabActivity.getConfigResult();
        // The button is disabled only when the config explicitly says hotel_active is 0. With no
        // config it stays enabled, and searchHotel checks the flag again.
        if(configResult!=null&&configResult.result!=null) {
            if (configResult.result.apps_detail.get(0).hotel_active == 0) {
                buttonSearch.setEnabled(false);
            }
        }
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the field still shows the near-you label, both branches request coarse
                // location with code 90. onRequestPermissionsResult calls searchHotel only if the
                // permission is granted.
                if(editHotelName.getText().toString().equalsIgnoreCase(getResources().getString(R.string.hotel_fragment_home_hotel_near_you))){
                    if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),permission.ACCESS_COARSE_LOCATION)){
                        requestPermissions(new String[]{permission.ACCESS_COARSE_LOCATION},90);
                    }else{
                        requestPermissions(new String[]{permission.ACCESS_COARSE_LOCATION},90);
                    }
                }else{
                    searchHotel();
                }

            }
        });

        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        editHotelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAutocomplete();
            }
        });

        spinnerDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position i means i+1 nights, so position 2 shows the day name three days
                // after dateMillis.
                textCheckout.setText("("+ AppUtils2.formatDayNamePlusDays(new Date(dateMillis), i + 1) +")");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Runs after the default date is set, so a valid saved date can override it. It also sets
        // the spinners and the checkout label from the saved values.
        restoreSearch();

        loadBanners();
    }

    /**
     * Proceeds only when the config reports hotel_active 1, and fetches the config from the
     * activity again if it is still null. Otherwise it shows a toast. Any exception inside is
     * logged and swallowed, so the user stays on this screen without a message.
     */
    private void searchHotel(){
        if(configResult==null){
            configResult = tabActivity.getConfigResult();
        }
        if(configResult!=null&&configResult.result!=null&&configResult.result.apps_detail.get(0).hotel_active == 1) {
            try {
                tabActivity.analyticsHelper.trackEvent("Click","Button","Cari Hotel");
                token = prefs.getString("Token","");
                DataHotel data = new DataHotel();
                // For a near-you search, a header result whose label and value are the near-you
                // text replaces any earlier autocomplete pick.
                if(editHotelName.getText().toString().equalsIgnoreCase(getResources().getString(R.string.hotel_fragment_home_hotel_near_you))){
                    gSonHotelSearch.Result result = new gSonHotelSearch.Result();
                    result.isHeader=true;
                    result.label=getActivity().getResources().getString(R.string.hotel_fragment_home_hotel_near_you);
                    result.value = getActivity().getResources().getString(R.string.hotel_fragment_home_hotel_near_you);
                    selectedResult = result;
                }
                // With no token, nothing is saved. TiketTabActivity is restarted with CLEAR_TOP
                // and NEW_TASK.
                if (token.equals("")) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), TiketTabActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Saves the form for restoreSearch. Spinner positions are stored zero-based
                    // and the date as milliseconds; apply writes in the background.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("hotel_name",editHotelName.getText().toString());
                    edit.putInt("hotel_duration",spinnerDuration.getSelectedItemPosition());
                    edit.putInt("hotel_guest",spinnerGuest.getSelectedItemPosition());
                    edit.putInt("hotel_room",spinnerRoom.getSelectedItemPosition());
                    edit.putLong("hotel_date",dateMillis);
                    edit.apply();

                    data.q = editHotelName.getText().toString();
                    data.datePergi = AppUtils2.longToDate(dateMillis);
                    // Zero-based positions plus one give counts: position 0 means 1 night, 1 guest
                    // or 1 room.
                    data.duration = spinnerDuration.getSelectedItemPosition()+1;
                    data.guest = spinnerGuest.getSelectedItemPosition()+1;
                    data.room = spinnerRoom.getSelectedItemPosition() + 1;
                    data.autoCompleteReturnData = selectedResult;

                    // The app session holds this DataHotel; restoreSearch later reads its
                    // autoCompleteReturnData back.
                    AnalyticsApplication.getInstance().getSession().setDataHotel(data);

                    // A pick of type "business_id" is a specific hotel, so it skips the list and
                    // opens HotelDetailActivity directly. Every other pick, including near-you,
                    // opens HotelSearchListActivity.
                    if(selectedResult!=null&&selectedResult.tipe!=null&&selectedResult.tipe.equalsIgnoreCase("business_id")){
                        // In English an "s" is appended when the count is above 1; other languages
                        // keep the singular string.
                        if(spinnerDuration.getSelectedItemPosition()+1>1&&getLanguage().equalsIgnoreCase("en")){
                            nightLabel=getResources().getString(R.string.malam)+"s";
                        }else{
                            nightLabel=getResources().getString(R.string.malam);
                        }
                        if(spinnerRoom.getSelectedItemPosition()+1>1&&getLanguage().equalsIgnoreCase("en")){
                            roomLabel=getResources().getString(R.string.hotel_fragment_home_room)+"s";
                        }else{
                            roomLabel=getResources().getString(R.string.hotel_fragment_home_room);
                        }
                        gSonHotelItem item= new gSonHotelItem();
                        item.id=selectedResult.id;
                        item.business_uri=selectedResult.business_uri;
                        item.name =selectedResult.value;
                        // Toolbar title is the formatted date, then ", <nights> <night label>",
                        // then ", <rooms> <room label>". For example, 2 nights and 1 room in
                        // English append the night label with "s" and the room label without it.
                        item.tittle_toolbar=AppUtils2.formatFullDate(AppUtils2.longToDate(dateMillis))+" ,"+data.duration+" "+nightLabel+" ,"+data.room+" "+roomLabel;
                        AnalyticsApplication.getInstance().getSession().setHotelItem(item);
                        Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
                        intent.putExtra(HotelDetailActivity.fromHome,true);
                        intent.putExtra("Position",0);
                        intent.putExtra("DataHotel",item);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), HotelSearchListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        } else {
            AppUtils2.showLongToast(getActivity(),getString(R.string.hotel_not_active));
        }
    }

    private void openAutocomplete() {
        // Request code 1 is matched in onActivityResult to read the picked hotel.
        startActivityForResult(new Intent(getContext(),HotelAutocompleteActivity.class),1);
    }

    private void openDatePicker() {
        Intent i = new Intent(getContext(),DatePickerActivity.class);
        i.putExtra(DatePickerActivity.isReturnExtra,false);
        i.putExtra(DatePickerActivity.isHotelExtra,true);
        i.putExtra(DatePickerActivity.departDateExtra,dateMillis);
        // Request code 3 is matched in onActivityResult. The current date is passed so the picker
        // opens on it, in single-date hotel mode.
        startActivityForResult(i,3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code, or without RESULT_OK, are ignored.
        if(requestCode == 1) {
            if(resultCode == getActivity().RESULT_OK) {
                // A result was selected from the autocomplete list
                selectedResult = data.getParcelableExtra(HotelAutocompleteActivity.pickDataKey);
                // Header or not, the field shows the pick's value.
                if(selectedResult!=null){
                    if(selectedResult.isHeader){
                        editHotelName.setText(selectedResult.value);
                    }else{
                        editHotelName.setText(selectedResult.value);
                    }

                }
            }
        }else if(requestCode == 3) {
            if(resultCode == getActivity().RESULT_OK) {
                // -1 is returned when the extra is absent. Only positive values are accepted, so a
                // missing date leaves dateMillis unchanged.
                Long selectedDate = data.getLongExtra(DatePickerActivity.selectedDepartExtra, -1);
                if(selectedDate > 0) {
                    // Depart Date is selected
                    dateMillis = selectedDate;
                    editDate.setText(AppUtils2.formatFullDate(new Date(selectedDate)));
                    // The checkout label is recomputed from the new date and the duration
                    // currently selected.
                    textCheckout.setText("(" + AppUtils2.formatDayNamePlusDays(new Date(selectedDate), spinnerDuration.getSelectedItemPosition() + 1) +")");
                }
            }
        }
    }

    private void loadBanners() {
        // The task casts its parameters to String[]
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            BannerLoadTask bannerLoadTask = new BannerLoadTask();
            bannerLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
        }else {
            new BannerLoadTask().execute(new String[]{""});
        }
    }

    /**
     * Each holiday resource entry is either "date##label" or a bare date, for example "X##Y" gives
     * date X with label Y. A "##" entry whose date does not parse is skipped, as is any entry that
     * throws. Bare entries get an empty label.
     */
    private void loadHolidayDates() {
        holidayDates = getResources().getStringArray(R.array.holidayDates);
        for (String holidayItem : holidayDates) {
            CalendarHoliday holidayDate = null;
            try {
                if (holidayItem.contains("##")) {
                    String[] holArr = holidayItem.split("##");
                    Date hDate = AppUtils2.parseDate(holArr[0]);
                    if (hDate != null) {
                        holidayDate = new CalendarHoliday();
                        holidayDate.setDate(hDate);
                        holidayDate.setLabel(holArr[1]);
                    }
                } else {
                    holidayDate = new CalendarHoliday();
                    holidayDate.setDate(AppUtils2.parseDate(holidayItem));
                    holidayDate.setLabel("");
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            if (holidayDate != null)
                holidays.add(holidayDate);
        }
    }


    /**
     * Restores the form from preferences. A saved name that is empty, or the near-you text in
     * either English or Indonesian, is shown as the current locale's near-you string, so a
     * language switch shows the right label.
     */
    private void restoreSearch(){
        try {
            String hotelName= prefs.getString("hotel_name","");
            if(hotelName.equalsIgnoreCase("")||hotelName.equalsIgnoreCase("Hotels Near You")||hotelName.equalsIgnoreCase("Hotel Terdekat")){
                editHotelName.setText(getResources().getString(R.string.hotel_fragment_home_hotel_near_you));
            }else{
                editHotelName.setText(prefs.getString("hotel_name",""));
            }

            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR,1);
            try {
                Long date = prefs.getLong("hotel_date",0L);
                // The saved date is kept only if it is later than this moment tomorrow. For
                // example, a check-in saved for last week is replaced with tomorrow.
                if (date != null && date > tomorrow.getTimeInMillis()) {
                    dateMillis = date;
                } else {
                    dateMillis = tomorrow.getTimeInMillis();
                }
            }catch (Exception ex) {
                ex.printStackTrace();
                dateMillis = tomorrow.getTimeInMillis();
            }
            editDate.setText(AppUtils2.formatFullDate(AppUtils2.longToDate(dateMillis)));
            // Saved positions default to 0, the first item of each spinner.
            spinnerDuration.setSelection(prefs.getInt("hotel_duration",0));
            spinnerGuest.setSelection(prefs.getInt("hotel_guest",0));
            spinnerRoom.setSelection(prefs.getInt("hotel_room",0));
            textCheckout.setText("(" + AppUtils2.formatDayNamePlusDays(new Date(dateMillis), spinnerDuration.getSelectedItemPosition() + 1) +")");
            // Restores the autocomplete pick from the app session, so a specific-hotel search
            // still opens the detail screen after this fragment is recreated.
            if(AnalyticsApplication.getInstance().getSession().getDataHotel()!=null){
                selectedResult=AnalyticsApplication.getInstance().getSession().getDataHotel().autoCompleteReturnData;
            }
        }catch (Exception ex){
            Log.d("Err",ex.getMessage());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Reads "language" from the default shared preferences, defaulting to "id", lowercased. It is
     * used only to decide English plurals.
     */
    private String getLanguage(){
        String language= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("language", "id");
        if(language==null){
            language="id";
        }else{
            language=language.toLowerCase();
        }
        return language;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops further page-advance posts after the fragment is gone.
        // Dismissing the dialog keeps it from outliving the fragment.
        if(bannerTask!=null){
            bannerTask.cancel(true);
        }
        if(bannerTimer!=null){
            bannerTimer.cancel();
        }

        if (progressDialog != null)
            progressDialog.dismiss();
    }


    private void bindViews(View v) {
        buttonSearch = (Button)v.findViewById(R.id.buttonCari);
        editHotelName=(EditText) v.findViewById(R.id.editTextSearchHotel);
        editDate=(EditText) v.findViewById(R.id.editTextDateHotel);
        spinnerDuration=(Spinner) v.findViewById(R.id.spinnerHotelDuration);
        spinnerGuest=(Spinner) v.findViewById(R.id.spinnerHotelGuest);
        spinnerRoom=(Spinner) v.findViewById(R.id.spinnerHotelRoom);
        pagerBanner = (ViewPager)v.findViewById(R.id.pagerBanner);
        indicatorBanner = (CirclePageIndicator)v.findViewById(R.id.indicatorBanner);
        layoutBanner = (LinearLayout)v.findViewById(R.id.linearLayoutBanner);
        textCheckout = (TextView)v.findViewById(R.id.tvDateCheckout);
    }

    /**
     * Builds a new adapter on the child fragment manager. It adds one BannerFragment per banner,
     * with its index, or a single placeholder created with null when the result or data is missing
     * or empty.
     */
    private void setupBannerPager(gSonGetBanner response) {
        BannerPagerAdapter adapter = new BannerPagerAdapter(getChildFragmentManager());
        pagerBanner.setAdapter(adapter);
        indicatorBanner.setViewPager(pagerBanner);
        int index = 0;
        Boolean isRemoveCode=false;
        if (response!= null && response.result != null && response.result.data != null
                && response.result.data.size() > 0) {
            layoutBanner.setVisibility(View.VISIBLE);


            for(gSonGetBanner.Datum item: response.result.data) {
                Fragment banner = new BannerFragment().newInstance(item, index);
                adapter.addFragment(banner);
                index++;
                // A banner whose promo_code is null never matches the stored code.
                if(prefs.getString("PromoCode","").equalsIgnoreCase(item.promo_code)){
                    isRemoveCode=true;
                }
            }
        }else {
            Fragment banner = new BannerFragment().newInstance(null, 0);
            adapter.addFragment(banner);
        }
        if(!isRemoveCode){
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("PromoCode");
            edit.commit();
        }
        adapter.notifyDataSetChanged();


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Banner height follows a fixed aspect ratio of the screen width (height in landscape)
        ViewGroup.LayoutParams params = layoutBanner.getLayoutParams();
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // For example, a 1080 px wide portrait screen gives a banner height of 567 px.
                // Landscape uses the screen height instead.
                params.height = (int) (metrics.heightPixels / 1.9047619048);
            } else {
                params.height = (int) (metrics.widthPixels / 1.9047619048);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            // If the ratio computation throws, the banner falls back to 100 dp.
            params.height = AppUtils2.dpToPx(getActivity(), 100);
        }

        // Get actionbar height
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getActivity().getTheme().resolveAttribute( R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        // The height left for the form is the screen height minus the banner, the action bar, the
        // status bar and half the search button's height.
        availableHeight = screenHeight - params.height - actionBarHeight - tabActivity.getStatusBarHeight() -
                Math.round(buttonSearch.getHeight() / 2);
    }

    /**
     * Does nothing for a null response. The Handler binds to the calling thread, the main thread
     * when called from onPostExecute, so the Timer's background thread can post page changes to
     * the UI.
     */
    private void startBannerRotation(gSonGetBanner response) {
        if (response != null) {
            try {
                setupBannerPager(response);
                // Create a new Handler.
                final Handler handler = new Handler();

                // Create a new Runnable.
                final Runnable task = new Runnable() {
                    public void run() {
                        try {
                            // The next page wraps around by modulo: with 3 pages, page 2 advances
                            // to page 0.
                            if (pagerBanner != null && pagerBanner.getAdapter() != null && pagerBanner.getAdapter().getCount() > 0)
                                pagerBanner.setCurrentItem((pagerBanner.getCurrentItem() + 1) % pagerBanner.getAdapter().getCount(), true);
                        } catch (Exception ex) {
                            // If advancing the pager fails, the banner area is hidden.
                            layoutBanner.setVisibility(View.GONE);
                            ex.printStackTrace();
                        }
                    }
                };

                // Use a Timer to create a repeating task.
                bannerTimer = new Timer();
                bannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(task);
                    }
                }, bannerDelay, bannerDelay);
                layoutBanner.setVisibility(View.VISIBLE);
            }catch (Exception ex) {
                layoutBanner.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        }

    }

    class BannerPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        /**
         * Null fragments are dropped, so getCount matches the fragments actually stored.
         */
        public void addFragment(Fragment f) {
            if (f != null)
                fragments.add(f);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Raw AsyncTask. The background step parses the JSON into the banner field. onPostExecute
     * ignores the returned value and passes that field on to startBannerRotation. If the fetch
     * throws, the initial empty gSonGetBanner is used, so the pager shows the placeholder; if Gson
     * yields null, rotation is skipped.
     */
    class BannerLoadTask extends AsyncTask {
        String responseJson;
        gSonGetBanner banner = new gSonGetBanner();

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchBanner((String[]) params);


        }

        @Override
        protected void onPostExecute(Object o) {
            showBanners((String) o);
        }

        protected String fetchBanner(String... params) {
            try {
                String url = "https://api.travelapp.example/v2/getbanner/hotel/android";
                WebFetcher fetcher= new WebFetcher(url,getActivity());
                // Sends a GET with an empty path and an empty parameter map.
                responseJson=fetcher.get("",new HashMap<String, String>());
                Gson gson = new Gson();
                banner = gson.fromJson(responseJson, gSonGetBanner.class);
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        protected void showBanners(String result1) {
            super.onPostExecute(result1);

            startBannerRotation(banner);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 90: {
                // Code 90 is the location request made for near-you searches. The search runs only
                // when the single permission comes back granted; a denial does nothing.
                if(grantResults.length== 1 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    searchHotel();
                }
                break;
            }
        }

    }
}
