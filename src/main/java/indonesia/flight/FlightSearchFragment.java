/*
 * Runs a flight search form that picks departure and arrival airports and dates through picker
 * activities, keeps the passenger counts consistent, and launches one of two flight list
 * activities with a DataFlight built from the form. On creation it reads stored tokens and
 * settings from shared preferences. Background tasks then fetch remote config, a session token,
 * the airport list and promo banners: ConfigTask decides which token task runs, and a successful
 * token task starts AirportListTask, which refreshes the local airport table and rebuilds the
 * in-memory airport list. Each search writes the passenger counts, dates and trip type to
 * preferences, restoreSelections reads them back on the next start, and each search is also added
 * to a local history whose first entry preselects the route. The setter methods must be called
 * before the activity is created, because onActivityCreated reads the flags and prefilled values
 * they store.
 */
package indonesia.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import indonesia.flight.adapter.AirportSpinnerAdapter;
import indonesia.flight.adapter.SearchHistoryAdapter;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.AirPortSpinnerData;
import indonesia.flight.data.DataFlight;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonFlight;
import indonesia.flight.gson.gSonGetBanner;
import indonesia.flight.gson.gSonSearchHistory;
import indonesia.flight.model.api.AllAirportListData;
import indonesia.flight.model.api.ConfigResult;
import indonesia.flight.model.api.Token;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CalendarHoliday;
import indonesia.flight.util.CustomListView;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FlightSearchFragment extends Fragment {
    /**
     * Delay and period, in milliseconds, of the banner auto-swipe timer started in
     * startBannerRotation; with 6000 the pager advances one page every six seconds, starting six
     * seconds after the banners load.
     */
    private static int bannerIntervalMs = 6000;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private AirportListTask airportListTask;
    private CustomListView historyListView;
    private SearchHistoryAdapter historyAdapter;
    private List<gSonSearchHistory> searchHistory;
    private String[] countryCodes;
    private String[] countryNames;
    private String[] holidayDates;
    private BannerPagerAdapter bannerAdapter;
    private ViewPager bannerPager;
    private PageIndicator bannerIndicator;
    private BannerFragment bannerFragment;
    private LinearLayout bannerLayout;
    private BaseActivity2 tiketActivity;
    private NestedScrollView scrollView;
    private LinearLayout upperLayout;
    /**
     * Set through setPendingPicker; when true, onActivityCreated opens the airport picker straight
     * away for the stored side and code.
     */
    private boolean hasPendingPicker;
    private boolean pickerIsReturn;
    private String pickerAirport;
    /**
     * Set through setPrefilledSearch; when true, onActivityCreated builds a DataFlight from the
     * prefilled strings and starts the flight list at once, without waiting for the user to press
     * search.
     */
    private boolean hasPrefilledSearch;
    private String prefilledArrival;
    private String prefilledDeparture;
    private String prefilledDepartDate;
    private String prefilledReturnDate;
    private String prefilledAdults;
    private String prefilledChildren;
    private String prefilledInfants;
    /**
     * Cancelled in onDestroy when non-null; nothing in this class assigns it.
     */
    AsyncTask<Void, Void, Void> pendingTask;
    private AirPortSpinnerData departAirport;
    private AirPortSpinnerData arriveAirport;
    private List<gSonFlight> flights;
    private TicketDatabaseHelper flightDb;
    private Spinner adultSpinner;
    private Spinner childSpinner;
    private Spinner infantSpinner;
    private Button searchButton;
    private Button stickySearchButton;
    private ImageView switchButton;
    private RadioGroup tripTypeGroup;
    private RadioButton roundTripRadio;
    private RadioButton oneWayRadio;
    private TextView returnDateLabel;
    private EditText departDateField;
    private EditText returnDateField;
    private EditText departField;
    private EditText arriveField;
    public boolean isSlideMenu = false;
    public boolean isFromWidget = false;
    /**
     * Epoch milliseconds of the chosen departure and return. departTime defaults to tomorrow in
     * onActivityCreated, and returnTime is kept at or after departTime by restoreReturnDate.
     */
    private Long departTime = 0L;
    private Long returnTime = 0L;
    /**
     * Session token loaded from the "Token" preference. An empty value makes the search button
     * restart TiketTabActivity instead of searching, and makes the token tasks request a new one.
     */
    private String token = "";
    /**
     * Previous token from the "OldToken" preference. When non-empty, both token tasks send it in
     * place of the current token, and both clear it once a new token is stored.
     */
    private String oldToken = "";
    private PayExpressTokenTask payExpressTask = new PayExpressTokenTask();
    private TokenTask tokenTask = new TokenTask();
    private ConfigTask configTask = new ConfigTask();
    private ArrayList<AirPortSpinnerData> airports = new ArrayList();
    private List<CalendarHoliday> holidays = new ArrayList();
    private boolean networkCheck = false;
    private boolean skipNetworkCheck = false;
    private boolean bannerLoaded = false;
    private Timer swipeTimer;
    /**
     * Chooses the server family: true sends searches to ListFlightPagerTitleStripSocket and makes
     * ConfigTask's result run TokenTask, while false uses ListFlightPagerTitleStrip and the pay
     * express token. It is read from "server_if", overwritten by ConfigTask, and forced to false
     * by the "flight" intent extra or by repeated token failures.
     */
    private boolean serverInterface = false;
    /**
     * True when the launching intent carries the "cart" or "flight" extra; it skips loadConfig and
     * the initial airport list download.
     */
    private boolean directSearch = false;
    /**
     * Only read by setupBanner when it computes scrollOffset; it starts at 0.
     */
    private int screenHeight = 0;
    private int scrollOffset = 0;
    /**
     * Height left for the list after the status bar, the navigation bar and a fixed dp margin are
     * taken off; computed at the end of onActivityCreated.
     */
    int listHeight = 0;
    /**
     * Counts TokenTask starts, incremented in each onPreExecute. The retry dialog switches to the
     * pay express token once it exceeds 2, that is after the third failed attempt.
     */
    int tokenRetryCount = 0;

    public FlightSearchFragment() {
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name and returns its pixel size, or
     * 0 when the resource id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Derives the navigation bar height as the real display height minus the usable height. For
     * example, a real height of 2160 and a usable height of 2040 give 120. Before API 17
     * getRealMetrics is not available and 0 is returned. tiketActivity must already be set, so
     * this only works from onActivityCreated onward.
     */
    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        if(Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.tiketActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            this.tiketActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if(realHeight > usableHeight) {
                navigationBarHeight = realHeight - usableHeight;
            }
        }

        return navigationBarHeight;
    }

    /**
     * Builder-style setter that returns this so the calls can be chained when the fragment is
     * created. The flag only matters together with skipNetworkCheck when onActivityCreated decides
     * whether to show the rating dialog.
     */
    public FlightSearchFragment setNetworkCheck(boolean networkCheck) {
        this.networkCheck = networkCheck;
        return this;
    }

    public FlightSearchFragment setSkipNetworkCheck(boolean skipNetworkCheck) {
        this.skipNetworkCheck = skipNetworkCheck;
        return this;
    }

    /**
     * A null airportCode leaves any earlier pickerAirport in place instead of clearing it.
     */
    public FlightSearchFragment setPendingPicker(boolean pending, boolean isReturn, String airportCode) {
        this.hasPendingPicker = pending;
        this.pickerIsReturn = isReturn;
        if(airportCode != null) {
            this.pickerAirport = airportCode;
        }

        return this;
    }

    /**
     * Stores the raw strings unparsed. Parsing, digit checks and date clamping happen in
     * onActivityCreated when hasPrefilled is true.
     */
    public FlightSearchFragment setPrefilledSearch(boolean hasPrefilled, String departure, String arrival, String departDate, String returnDate, String adults, String children, String infants) {
        this.hasPrefilledSearch = hasPrefilled;
        this.prefilledDeparture = departure;
        this.prefilledArrival = arrival;
        this.prefilledDepartDate = departDate;
        this.prefilledReturnDate = returnDate;
        this.prefilledAdults = adults;
        this.prefilledChildren = children;
        this.prefilledInfants = infants;
        return this;
    }

    public void onStop() {
        super.onStop();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the launch flags from the arguments, inflates the form and binds its views. A widget
     * launch also counts as a slide-menu launch, which later stops onActivityCreated from starting
     * the rating dialog and the airport download.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if(args != null) {
            this.isSlideMenu = args.getBoolean("isSlideMenu", false);
            this.isFromWidget = args.getBoolean("isFromWidget", false);
            if(this.isFromWidget) {
                this.isSlideMenu = true;
            }
        }

        View rootView = inflater.inflate(R.layout.activity_tiket, container, false);
        this.bindViews(rootView);
        this.stickySearchButton.setVisibility(View.VISIBLE);
        return rootView;
    }

    private void afterLayout() {
    }

    /**
     * Wires the whole form after the host activity exists. It casts the activity to BaseActivity2,
     * which every later call through tiketActivity depends on, then loads holidays, the database,
     * preferences and tokens, starts config and airport loading, sets the default dates, and
     * attaches all listeners. After that it restores history and saved selections, loads banners,
     * and finally handles a pending picker or a prefilled search.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.tiketActivity = (BaseActivity2)this.getActivity();
        this.tiketActivity.analyticsHelper.trackScreen("/TicketActivity");
        this.progressDialog = new ProgressDialog(this.getActivity());
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog with back closes the whole activity, because the form
        // cannot work without the token and airport data the dialog waits for.
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                FlightSearchFragment.this.getActivity().finish();
            }
        });
        this.directSearch = this.getActivity().getIntent().getBooleanExtra("cart", false);
        this.countryCodes = this.getResources().getStringArray(R.array.country_code);
        this.countryNames = this.getResources().getStringArray(R.array.country_name);
        this.loadHolidays();
        this.flightDb = new TicketDatabaseHelper(this.getActivity());

        try {
            // Called once here and its result discarded; any database failure is only logged, so
            // startup continues.
            this.flightDb.getAirports();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.airports = new ArrayList();
        this.airportListTask = new AirportListTask();
        this.prefs = this.getActivity().getSharedPreferences(this.getString(R.string.pref_key), Context.MODE_PRIVATE);
        this.token = this.prefs.getString("Token", "");
        this.oldToken = this.prefs.getString("OldToken", "");
        // Each adult selection rebuilds the infant spinner with counts from 0 to position + 1. The
        // previous infant value is kept when it still fits and is clamped to the top value
        // otherwise. Example: adult position 1 gives infant items 0, 1 and 2; a previous infant
        // value of 3 becomes 2.
        this.adultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ArrayAdapter adapter = new ArrayAdapter(FlightSearchFragment.this.getActivity(), android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                int value = Integer.parseInt((String)FlightSearchFragment.this.infantSpinner.getSelectedItem());
                if(value > position) {
                    value = position + 1;
                }

                // infants may not outnumber adults
                for(int j = 0; j <= position + 1; ++j) {
                    adapter.add("" + j);
                }

                FlightSearchFragment.this.infantSpinner.setAdapter(adapter);
                FlightSearchFragment.this.infantSpinner.setSelection(value);
                adapter.notifyDataSetChanged();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The stored choice is read only when the key exists, so a first run keeps the false
        // default until ConfigTask answers.
        if(this.prefs.contains("server_if")) {
            this.serverInterface = this.prefs.getBoolean("server_if", false);
        }

        if(this.getActivity().getIntent().getBooleanExtra("flight", false)) {
            this.serverInterface = false;
            this.directSearch = true;
        }

        if(!this.directSearch) {
            this.loadConfig();
        }

        // The rating dialog and the airport download run only when a token already exists and the
        // screen was not opened from the slide menu or a widget. Without a token the download
        // waits for a token task to succeed instead.
        if(!this.token.equals("") && !this.isSlideMenu) {
            if(!this.skipNetworkCheck && this.networkCheck && !AppUtils2.isRatingEnabled(this.getActivity())) {
                AppUtils2.showRateDialogIfNeeded(this.getActivity());
            }

            if(!this.directSearch && this.airportListTask.getStatus() != AsyncTask.Status.RUNNING) {
                this.airportListTask = new AirportListTask();
                this.airportListTask.setForceReload(false);
                this.airportListTask.execute("");
            }
        }

        Calendar cal = Calendar.getInstance();
        // One day is added to Calendar.DAY_OF_YEAR, so the default departure is tomorrow at the
        // current time of day.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        this.departTime = cal.getTimeInMillis();
        this.departDateField.setText(AppUtils2.formatFullDate(AppUtils2.longToDate(this.departTime)));
        // The form starts in one-way layout; restoreSelections later checks the saved trip type
        // radio, which fires the listener below and shows the return date when needed.
        this.hideReturnDate();
        // Switching trip type scrolls to the date that matters and shows or hides the return row.
        // showReturnDate also resets returnTime, so each switch to round trip recomputes the
        // return date.
        this.tripTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radioButtonSekaliJalan) {
                    FlightSearchFragment.this.scrollToView(FlightSearchFragment.this.departDateField);
                    FlightSearchFragment.this.hideReturnDate();
                } else if(checkedId == R.id.radioButtonPulangPergi) {
                    FlightSearchFragment.this.scrollToView(FlightSearchFragment.this.returnDateField);
                    FlightSearchFragment.this.showReturnDate();
                }

            }
        });
        // Builds the airport list from the local table first. searchHistory is still null at this
        // point, so the route defaults to CGK–DPS until loadSearchHistory replaces it with the
        // first history entry.
        this.loadAirports(true);
        if(this.isFromWidget) {
            this.searchButton.setText(R.string.Tiket_BTN_Set);
        }

        // Shared by both search buttons. The checks run in order, and each one stops the search
        // with a toast or a restart: same airports, a round-trip return earlier than the
        // departure, more infants than adults, then an empty token. Any exception inside, such as
        // a null airport or a non-numeric spinner item, is caught and only logged, so the press
        // does nothing visible.
        View.OnClickListener searchListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if(FlightSearchFragment.this.departAirport != null && FlightSearchFragment.this.departAirport.airport_code != null && FlightSearchFragment.this.arriveAirport != null && FlightSearchFragment.this.arriveAirport.airport_code != null) {
                        if(FlightSearchFragment.this.departAirport.airport_code.equalsIgnoreCase(FlightSearchFragment.this.arriveAirport.airport_code)) {
                            AppUtils2.showToastResource(v.getContext(), R.string.err_destination_same);
                            return;
                        }
                    }

                    if(FlightSearchFragment.this.tripTypeGroup.getCheckedRadioButtonId() == R.id.radioButtonPulangPergi && FlightSearchFragment.this.returnTime < FlightSearchFragment.this.departTime) {
                        AppUtils2.showToastResource(v.getContext(), R.string.err_return_date_bigger);
                        return;
                    }

                    if(Integer.parseInt((String)FlightSearchFragment.this.infantSpinner.getSelectedItem()) > Integer.parseInt((String)FlightSearchFragment.this.adultSpinner.getSelectedItem())) {
                        AppUtils2.showToastResource(v.getContext(), R.string.err_infant_more_than_adult);
                        return;
                    }

                    // Without a token no search is possible, so TiketTabActivity is restarted as a
                    // new task with the activities above it cleared.
                    if(FlightSearchFragment.this.token.equals("")) {
                        Intent changeTokenIntent = new Intent(FlightSearchFragment.this.getActivity().getApplicationContext(), TiketTabActivity.class);
                        changeTokenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        FlightSearchFragment.this.startActivity(changeTokenIntent);
                        return;
                    }

                    SharedPreferences.Editor editor = FlightSearchFragment.this.prefs.edit();
                    // The adult count is stored one lower than the selected value, because
                    // restoreSelections passes it straight to setSelection as a position, while
                    // child and infant counts are stored as their values.
                    editor.putInt("adult", Integer.parseInt((String)FlightSearchFragment.this.adultSpinner.getSelectedItem()) - 1);
                    editor.putInt("child", Integer.parseInt((String)FlightSearchFragment.this.childSpinner.getSelectedItem()));
                    editor.putInt("infant", Integer.parseInt((String)FlightSearchFragment.this.infantSpinner.getSelectedItem()));
                    DataFlight flight = new DataFlight();
                    flight.setDari(FlightSearchFragment.this.departAirport.airport_code);
                    flight.setKe(FlightSearchFragment.this.arriveAirport.airport_code);
                    flight.setDariFull(FlightSearchFragment.this.departAirport.location_name);
                    flight.setKeFull(FlightSearchFragment.this.arriveAirport.location_name);
                    flight.setDatePergi(AppUtils2.longToDate(FlightSearchFragment.this.departTime));
                    editor.putLong("DateDepart", FlightSearchFragment.this.departTime);
                    flight.setDewasa(Integer.parseInt((String)FlightSearchFragment.this.adultSpinner.getSelectedItem()));
                    flight.setAnak(Integer.parseInt((String)FlightSearchFragment.this.childSpinner.getSelectedItem()));
                    flight.setBayi(Integer.parseInt((String)FlightSearchFragment.this.infantSpinner.getSelectedItem()));
                    if(FlightSearchFragment.this.tripTypeGroup.getCheckedRadioButtonId() == R.id.radioButtonPulangPergi) {
                        flight.setDatePulang(AppUtils2.longToDate(FlightSearchFragment.this.returnTime));
                        flight.setPulangPergi(true);
                        editor.putInt("TypeSearch", 1);
                        editor.putLong("DateReturn", FlightSearchFragment.this.returnTime);
                    } else {
                        editor.putInt("TypeSearch", 0);
                        flight.setPulangPergi(false);
                    }

                    // Preferences are written before the widget check, so a widget launch also
                    // saves the form, and the next start restores it.
                    editor.apply();
                    Calendar now = Calendar.getInstance();
                    // Days to departure, and to return for round trips, are sent as analytics
                    // dimensions counted from the current moment.
                    FlightSearchFragment.this.tiketActivity.analyticsHelper.setDimension(AppConstants.Dimension.daysToDepart, "" + AppUtils2.daysBetween(now.getTime(), flight.getDatePergi()));
                    if(FlightSearchFragment.this.tripTypeGroup.getCheckedRadioButtonId() == R.id.radioButtonPulangPergi) {
                        FlightSearchFragment.this.tiketActivity.analyticsHelper.setDimension(AppConstants.Dimension.daysToReturn, "" + AppUtils2.daysBetween(now.getTime(), flight.getDatePulang()));
                    }

                    String deptCode = FlightSearchFragment.this.departAirport.airport_code;
                    String arrCode = FlightSearchFragment.this.arriveAirport.airport_code;
                    FlightSearchFragment.this.tiketActivity.analyticsHelper.setDimension(AppConstants.Dimension.departAirport, deptCode);
                    FlightSearchFragment.this.tiketActivity.analyticsHelper.setDimension(AppConstants.Dimension.arriveAirport, arrCode);
                    // In widget mode the button reads "Set", and the activity only closes after
                    // saving; no search screen is opened and no history is written.
                    if(FlightSearchFragment.this.isFromWidget) {
                        FlightSearchFragment.this.getActivity().finish();
                    } else {
                        if(!FlightSearchFragment.this.serverInterface && FlightSearchFragment.this.token.isEmpty()) {
                            FlightSearchFragment.this.tiketActivity.analyticsHelper.trackEvent("ErrorIF", "SearchFlight Missing Token", "ServerTiket but TokenTiket missing " + AppUtils.getDeviceName());
                            DebugLog.logInfo("zz", "ServerTiket but TokenTiket missing");
                        }

                        Intent intent = new Intent(v.getContext(), FlightSearchFragment.this.serverInterface ? ListFlightPagerTitleStripSocket.class : ListFlightPagerTitleStrip.class);
                        intent.putExtra("flight", flight);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        FlightSearchFragment.this.startActivity(intent);
                        FlightSearchFragment.this.tiketActivity.analyticsHelper.trackEvent("Click", "Button", "Cari Flight");
                        Map<String, Object> params = new HashMap<>();
                        params.put("af_destination_a", FlightSearchFragment.this.departAirport.airport_code);
                        params.put("af_destination_b", FlightSearchFragment.this.arriveAirport.airport_code);
                        params.put("af_currency", FlightSearchFragment.this.tiketActivity.getCurrency());
                        params.put("af_date_a", AppUtils2.formatDate(AppUtils2.longToDate(FlightSearchFragment.this.departTime)));
                        if(flight.getPulangPergi()) {
                            params.put("af_date_b", AppUtils2.formatDate(AppUtils2.longToDate(FlightSearchFragment.this.returnTime)));
                        }

                        FlightSearchFragment.this.tiketActivity.analyticsHelper.trackEventMap("af_search", params);

                        try {
                            // Each search adds a history row stamped with the current time.
                            // Reloading the history then resets the route from its first entry.
                            FlightSearchFragment.this.flightDb.insertSearchHistory(flight.getDari(), FlightSearchFragment.this.departAirport.location_name, flight.getKe(), FlightSearchFragment.this.arriveAirport.location_name, AppUtils2.formatDateTime(Calendar.getInstance().getTime()));
                            FlightSearchFragment.this.loadSearchHistory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        this.stickySearchButton.setOnClickListener(searchListener);
        this.searchButton.setOnClickListener(searchListener);
        this.departDateField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlightSearchFragment.this.scrollToView(FlightSearchFragment.this.departDateField);
                FlightSearchFragment.this.openDatePicker(false);
            }
        });
        this.returnDateField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlightSearchFragment.this.scrollToView(FlightSearchFragment.this.returnDateField);
                FlightSearchFragment.this.openDatePicker(true);
            }
        });
        // Swaps the two airports by passing them to setRoute in reverse order; if either side is
        // still null, the exception is logged and nothing changes.
        this.switchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    FlightSearchFragment.this.setRoute(FlightSearchFragment.this.arriveAirport.airport_code, FlightSearchFragment.this.departAirport.airport_code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The departure field opens the picker with request code 1 and the arrival field with
        // request code 2; onActivityResult applies the chosen airport to the matching side.
        this.departField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlightSearchFragment.this.scrollToView(FlightSearchFragment.this.departField);
                FlightSearchFragment.this.openAirportPicker(false, FlightSearchFragment.this.departAirport);
            }
        });
        this.arriveField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlightSearchFragment.this.scrollToView(FlightSearchFragment.this.arriveField);
                FlightSearchFragment.this.openAirportPicker(true, FlightSearchFragment.this.arriveAirport);
            }
        });
        this.loadSearchHistory();
        this.restoreSelections();
        this.loadBanner();
        if(this.hasPendingPicker) {
            this.openAirportPickerForCode(this.pickerIsReturn, this.pickerAirport);
        }

        // Builds the search directly from the prefilled strings, looking up the location names in
        // the local database. A departure date in the past, or one that cannot be parsed, is
        // replaced by today, and an empty departure string uses the default tomorrow. An empty or
        // non-digit adult count becomes 1, while child and infant counts become 0. A non-empty
        // return date marks the trip as round trip. None of these values are written to
        // preferences or the form.
        if(this.hasPrefilledSearch) {
            DataFlight flight = new DataFlight();
            flight.setDari(this.prefilledDeparture);
            flight.setKe(this.prefilledArrival);
            flight.setDariFull(this.flightDb.getLocationName(this.prefilledDeparture));
            flight.setKeFull(this.flightDb.getLocationName(this.prefilledArrival));
            if(this.prefilledDepartDate != null && !this.prefilledDepartDate.isEmpty()) {
                Date today = Calendar.getInstance().getTime();
                Date searchDepartDate = AppUtils2.parseDate(this.prefilledDepartDate);
                DebugLog.logInfo("zz", "compare " + (searchDepartDate != null ? searchDepartDate.compareTo(today) : "null"));
                if(searchDepartDate != null && searchDepartDate.compareTo(today) >= 0) {
                    flight.setDatePergi(searchDepartDate);
                } else {
                    flight.setDatePergi(today);
                }
            } else {
                flight.setDatePergi(AppUtils2.longToDate(this.departTime));
            }

            if(this.prefilledAdults != null) {
                flight.setDewasa(!this.prefilledAdults.isEmpty() && TextUtils.isDigitsOnly(this.prefilledAdults)?Integer.parseInt(this.prefilledAdults):1);
            }

            if(this.prefilledChildren != null) {
                flight.setAnak(!this.prefilledChildren.isEmpty() && TextUtils.isDigitsOnly(this.prefilledChildren)?Integer.parseInt(this.prefilledChildren):0);
            } else {
                flight.setAnak(0);
            }

            if(this.prefilledInfants != null) {
                flight.setBayi(!this.prefilledInfants.isEmpty() && TextUtils.isDigitsOnly(this.prefilledInfants)?Integer.parseInt(this.prefilledInfants):0);
            } else {
                flight.setBayi(0);
            }

            if(this.prefilledReturnDate != null && !this.prefilledReturnDate.isEmpty()) {
                flight.setDatePulang(AppUtils2.parseDate(this.prefilledReturnDate));
                flight.setPulangPergi(true);
            }

            if(this.prefilledChildren != null) {
                flight.setAnak(!this.prefilledChildren.isEmpty() && TextUtils.isDigitsOnly(this.prefilledChildren)?Integer.parseInt(this.prefilledChildren):0);
            } else {
                flight.setAnak(0);
            }

            if(this.prefilledInfants != null) {
                flight.setBayi(!this.prefilledInfants.isEmpty() && TextUtils.isDigitsOnly(this.prefilledInfants)?Integer.parseInt(this.prefilledInfants):0);
            } else {
                flight.setBayi(0);
            }

            if(this.prefilledReturnDate != null && !this.prefilledReturnDate.isEmpty()) {
                flight.setDatePulang(AppUtils2.parseDate(this.prefilledReturnDate));
                flight.setPulangPergi(true);
            }

            if(!this.serverInterface && this.token.isEmpty()) {
                this.tiketActivity.analyticsHelper.trackEvent("ErrorIF", "SearchFlight Missing Token", "ServerTiket but TokenTiket missing " + AppUtils.getDeviceName());
                DebugLog.logInfo("zz", "ServerTiket but TokenTiket missing");
            }

            Intent intent = new Intent(this.getContext(), this.serverInterface ? ListFlightPagerTitleStripSocket.class : ListFlightPagerTitleStrip.class);
            intent.putExtra("flight", flight);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }

        // Two margins are subtracted: 104 dp when no navigation bar is detected and 56 dp when one
        // is. Example: a height of 1920 px, a 72 px status bar, no navigation bar and density 3
        // give 1920 − 72 − 312 = 1536.
        Display display = this.tiketActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        if(this.getNavigationBarHeight() == 0) {
            this.listHeight = size.y - this.getStatusBarHeight() - this.getNavigationBarHeight() - AppUtils2.dpToPx(this.getContext(), 104);
        } else {
            this.listHeight = size.y - this.getStatusBarHeight() - this.getNavigationBarHeight() - AppUtils2.dpToPx(this.getContext(), 56);
        }

        this.afterLayout();
    }

    /**
     * Scrolls so that the target's top sits a quarter of the screen height further down the scroll
     * range. For example, on a 2000 px tall screen, a view whose top is at 300 scrolls to 800.
     */
    private void scrollToView(View targetView) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.tiketActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int midY = metrics.heightPixels / 4;
        int midX = metrics.widthPixels / 4;
        int y = targetView.getTop();
        this.scrollView.smoothScrollTo(0, y + midY);
    }

    /**
     * With a network connection, a fresh ConfigTask runs on the thread pool on API 11 and above.
     * Without one, a blocking retry dialog appears only when there is no stored token; with a
     * stored token, startup continues offline.
     */
    private void loadConfig() {
        if(AppUtils2.isNetworkAvailable(this.getActivity())) {
            if(this.configTask != null && this.configTask.getStatus() != AsyncTask.Status.RUNNING && this.configTask != null) {
                this.configTask.cancelTask();
            }

            this.configTask = new ConfigTask();
            if(Build.VERSION.SDK_INT >= 11) {
                this.configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                this.configTask.execute("");
            }
        } else if(this.token.equals("")) {
            AlertDialog noInternet = (new AlertDialog.Builder(this.getActivity())).create();
            noInternet.setCancelable(false);
            noInternet.setMessage(this.getResources().getString(R.string.err_connectionError));
            noInternet.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FlightSearchFragment.this.loadConfig();
                }
            });
            noInternet.show();
        }

    }

    /**
     * Called from ConfigTask with the server choice. When skip is false and a token already
     * exists, nothing is fetched at all.
     */
    private void fetchPayExpressToken(boolean skip) {
        try {
            // On the IF server the own API's token task fetches both tokens instead.
            if(skip) {
                this.tokenTask = new TokenTask();
                this.tokenTask.execute("");
            } else if(this.token.equals("")) {
                this.payExpressTask = new PayExpressTokenTask();
                this.payExpressTask.execute("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The arrival side uses request code 2 and the departure side 1. The current airport's code is
     * passed so the picker can preselect it, and a null selection sends no code.
     */
    private void openAirportPicker(boolean isReturn, AirPortSpinnerData selected) {
        Intent intent = new Intent(this.getContext(), AirportPickerActivity.class);
        if(selected != null) {
            intent.putExtra(AirportPickerActivity.extraSelectedAirport, selected.airport_code);
        }

        intent.putExtra("is_return", isReturn);
        this.startActivityForResult(intent, isReturn ? 2 : 1);
    }

    /**
     * Same as openAirportPicker but takes a raw code. It is used for a pending picker request,
     * before any airport object is chosen.
     */
    private void openAirportPickerForCode(boolean isReturn, String airportCode) {
        Intent intent = new Intent(this.getContext(), AirportPickerActivity.class);
        if(airportCode != null) {
            intent.putExtra(AirportPickerActivity.extraSelectedAirport, airportCode);
        }

        intent.putExtra("is_return", isReturn);
        this.startActivityForResult(intent, isReturn ? 2 : 1);
    }

    /**
     * Sends both current times so the picker can show the range. Request code 3 is for the
     * departure date and 4 for the return date.
     */
    private void openDatePicker(boolean isReturn) {
        Intent intent = new Intent(this.getContext(), DatePickerActivity.class);
        intent.putExtra(DatePickerActivity.isReturnExtra, isReturn);
        intent.putExtra(DatePickerActivity.departDateExtra, this.departTime);
        intent.putExtra(DatePickerActivity.returnDateExtra, this.returnTime);
        this.startActivityForResult(intent, isReturn ? 4 : 3);
    }

    /**
     * Request codes 1 and 2 set the departure and arrival airports, and 3 and 4 set the dates.
     * Date extras default to −1, so a missing value fails the > 0 test and the old date stays. The
     * departure picker, code 3, may also return a new return date.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            // Only Activity.RESULT_OK is applied. A cancelled picker leaves the current
            // selection unchanged.
            if(resultCode == Activity.RESULT_OK) {
                this.departAirport = (AirPortSpinnerData)data.getParcelableExtra(AirportPickerActivity.extraFlightData);
                this.departField.setText(Html.fromHtml(this.departAirport.toStringHTML()));
            }
        } else if(requestCode == 2) {
            if(resultCode == Activity.RESULT_OK) {
                this.arriveAirport = (AirPortSpinnerData)data.getParcelableExtra(AirportPickerActivity.extraFlightData);
                this.arriveField.setText(Html.fromHtml(this.arriveAirport.toStringHTML()));
            }
        } else if(requestCode == 3) {
            if(resultCode == Activity.RESULT_OK) {
                Long selectedDepartTime = data.getLongExtra(DatePickerActivity.selectedDepartExtra, -1L);
                Long selectedReturnTime = data.getLongExtra(DatePickerActivity.selectedReturnExtra, -1L);
                if(selectedDepartTime > 0L) {
                    this.departTime = selectedDepartTime;
                    this.departDateField.setText(AppUtils2.formatFullDate(new Date(selectedDepartTime)));
                }

                if(selectedReturnTime > 0L) {
                    this.returnTime = selectedReturnTime;
                    this.returnDateField.setText(AppUtils2.formatFullDate(new Date(selectedReturnTime)));
                }
            }
        } else if(requestCode == 4 && resultCode == Activity.RESULT_OK) {
            Long selectedReturnTime = data.getLongExtra(DatePickerActivity.selectedReturnExtra, -1L);
            if(selectedReturnTime > 0L) {
                this.returnTime = selectedReturnTime;
                this.returnDateField.setText(AppUtils2.formatFullDate(new Date(selectedReturnTime)));
            }
        }

    }

    /**
     * On API 11 and above the banner download runs on the thread pool, so it does not queue behind
     * the other tasks on the serial executor.
     */
    private void loadBanner() {
        if(Build.VERSION.SDK_INT >= 11) {
            (new BannerTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String) null, null, null);
        } else {
            (new BannerTask()).execute("");
        }

    }

    /**
     * Builds the holidays list from the holidayDates resource. An entry whose date fails to parse
     * is skipped only in the "##" form. A plain entry is added even when parseDate returns null.
     * Exceptions drop just that one entry.
     */
    private void loadHolidays() {
        this.holidayDates = this.getResources().getStringArray(R.array.holidayDates);

        // entries are either "date" or "date##description"
        for(String dateString : this.holidayDates) {
            CalendarHoliday day = null;

            try {
                if(dateString.contains("##")) {
                    String[] parts = dateString.split("##");
                    Date date = AppUtils2.parseDate(parts[0]);
                    if(date != null) {
                        day = new CalendarHoliday();
                        day.setDate(date);
                        day.setLabel(parts[1]);
                    }
                } else {
                    day = new CalendarHoliday();
                    day.setDate(AppUtils2.parseDate(dateString));
                    day.setLabel("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(day != null) {
                this.holidays.add(day);
            }
        }

    }

    /**
     * Restores the passenger counts as spinner positions and the trip type, with round trip as the
     * default when nothing is saved, then the saved dates. Setting the adult selection triggers
     * the listener that rebuilds the infant list.
     */
    private void restoreSelections() {
        this.adultSpinner.setSelection(this.prefs.getInt("adult", 0));
        this.childSpinner.setSelection(this.prefs.getInt("child", 0));
        this.infantSpinner.setSelection(this.prefs.getInt("infant", 0));
        if(this.prefs.getInt("TypeSearch", 1) == 0) {
            this.oneWayRadio.setChecked(true);
        } else {
            this.roundTripRadio.setChecked(true);
        }

        Long depart = this.prefs.getLong("DateDepart", -1L);
        Long returnDate = this.prefs.getLong("DateReturn", -1L);
        this.restoreDepartDate(depart);
        this.restoreReturnDate(returnDate);
    }

    /**
     * Applies the saved departure only when it is not earlier than now. The default −1, or a past
     * date, keeps the tomorrow value set in onActivityCreated.
     */
    private void restoreDepartDate(Long depart) {
        Calendar cal = Calendar.getInstance();
        if(cal.getTime().getTime() <= depart) {
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.clear();
            cal.setTimeInMillis(depart);
            this.departTime = cal.getTimeInMillis();
            this.departDateField.setText(AppUtils2.formatFullDate(new Date(this.departTime)));
        }

    }

    /**
     * Clamps the return date to the departure. Example: a saved −1 or any time before departTime
     * sets both returnTime and the field to the departure date.
     */
    private void restoreReturnDate(Long returnDate) {
        if(returnDate < this.departTime) {
            this.returnDateField.setText(AppUtils2.formatFullDate(AppUtils2.longToDate(this.departTime)));
            this.returnTime = this.departTime;
        } else {
            this.returnDateField.setText(AppUtils2.formatFullDate(AppUtils2.longToDate(returnDate)));
            this.returnTime = returnDate;
        }

    }

    /**
     * Reloads history from the database, takes the route from its first entry when there is one,
     * and replaces the adapter. Clicking a row copies that row's two airport codes into the form
     * through setRoute.
     */
    private void loadSearchHistory() {
        try {
            this.searchHistory = this.flightDb.getSearchHistories();
            if(this.searchHistory.size() > 0) {
                this.setRoute((this.searchHistory.get(0)).dept_airport_code, (this.searchHistory.get(0)).arr_airport_code);
            }

            if(this.historyAdapter != null) {
                this.historyAdapter.clear();
            }

            this.historyAdapter = new SearchHistoryAdapter(this.getActivity(), R.layout.list_search_history_row, this.searchHistory);
            this.historyListView.setAdapter(this.historyAdapter);
            this.historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FlightSearchFragment.this.setRoute(FlightSearchFragment.this.searchHistory.get(position).dept_airport_code, FlightSearchFragment.this.searchHistory.get(position).arr_airport_code);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up both codes in the in-memory airport list, ignoring case. A code not in the list
     * gives null, the HTML call then throws, and the catch skips the remaining display and scroll
     * steps.
     */
    private void setRoute(String dept, String arr) {
        try {
            this.departAirport = this.findAirport(dept);
            this.arriveAirport = this.findAirport(arr);
            this.departField.setText(Html.fromHtml(this.departAirport.toStringHTML()));
            this.arriveField.setText(Html.fromHtml(this.arriveAirport.toStringHTML()));
            this.scrollView.smoothScrollTo((int)this.tripTypeGroup.getX(), (int)this.tripTypeGroup.getY());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads "language" from the default preferences, falls back to "id" when it is missing, and
     * returns it in lower case for the token request.
     */
    private String getLanguage() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        String language = pref.getString("language", "id");
        if(language == null) {
            language = "id";
        }

        return language.toLowerCase();
    }

    /**
     * airportListTask is always assigned in onActivityCreated, so it is cancelled without a null
     * check. The banner timer is stopped so it no longer posts swipes.
     */
    public void onDestroy() {
        super.onDestroy();
        this.airportListTask.cancel(true);
        if(this.swipeTimer != null) {
            this.swipeTimer.cancel();
        }

        if(this.pendingTask != null) {
            this.pendingTask.cancel(true);
        }

        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * Returns true only when the server's version code parses and is greater than the installed
     * one, and the update dialog has been shown. Example: a server value "120" with 118 installed
     * shows the dialog. An empty value, a null value or a parse failure returns false.
     */
    private boolean checkVersionUpdate(String versionCode, String versionName, boolean forceUpdate, String updateUrl) {
        boolean action = false;
        if(versionCode != null) {
            try {
                if(!versionCode.equals("")) {
                    int latestVersionCode = Integer.parseInt(versionCode);
                    int currentVersionCode = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionCode;
                    if(latestVersionCode > currentVersionCode) {
                        this.showUpdateDialog(versionName, forceUpdate, updateUrl);
                        action = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return action;
    }

    /**
     * A forced update has no "later" button and cannot be cancelled. After opening the store it
     * builds and shows a new dialog, so the user cannot dismiss it. An empty update URL, or one
     * that fails to parse, falls back to the store page for the app's package.
     */
    public void showUpdateDialog(final String versionName, final boolean forceUpdate, final String updateUrl) {
        AlertDialog newversion = (new AlertDialog.Builder(this.getActivity())).create();
        newversion.setTitle(this.getString(R.string.search_update_title));
        newversion.setMessage(this.getString(R.string.search_update_body, versionName));
        newversion.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.search_update_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(updateUrl != null && !updateUrl.isEmpty()) {
                    try {
                        intent.setData(Uri.parse(updateUrl));
                    } catch (Exception e) {
                        intent.setData(Uri.parse("market://details?id=indonesia.flight"));
                    }
                } else {
                    intent.setData(Uri.parse("market://details?id=indonesia.flight"));
                }

                FlightSearchFragment.this.startActivity(intent);
                if(!forceUpdate) {
                    dialog.dismiss();
                } else {
                    // a forced update shows the dialog again
                    try {
                        FlightSearchFragment.this.showUpdateDialog(versionName, forceUpdate, updateUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        if(!forceUpdate) {
            newversion.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.search_update_button_later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            newversion.setCancelable(true);
        } else {
            newversion.setCancelable(false);
        }

        newversion.show();
    }

    private void hideReturnDate() {
        this.returnDateLabel.setVisibility(View.GONE);
        this.returnDateField.setVisibility(View.GONE);
    }

    /**
     * Shows the return row and sets the return date to two days after departure, for example the
     * 10th gives the 12th. A saved return date on or after the departure then replaces that
     * default.
     */
    private void showReturnDate() {
        this.returnDateLabel.setVisibility(View.VISIBLE);
        this.returnDateField.setVisibility(View.VISIBLE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.departTime);
        cal.add(Calendar.DAY_OF_YEAR, 2);
        this.returnTime = cal.getTimeInMillis();
        this.returnDateField.setText(AppUtils2.formatFullDate(AppUtils2.longToDate(this.returnTime)));
        Long savedReturn = this.prefs.getLong("DateReturn", -1L);
        if(savedReturn >= this.departTime) {
            this.restoreReturnDate(savedReturn);
        }
    }

    /**
     * Must run in onCreateView before onActivityCreated, because every listener and setter there
     * dereferences these fields.
     */
    private void bindViews(View rootView) {
        this.scrollView = (NestedScrollView)rootView.findViewById(R.id.scrollView);
        this.tripTypeGroup = (RadioGroup)rootView.findViewById(R.id.radioButtonGroup);
        this.departField = (EditText)rootView.findViewById(R.id.editTextDari);
        this.arriveField = (EditText)rootView.findViewById(R.id.editTextKe);
        this.adultSpinner = (Spinner)rootView.findViewById(R.id.spinnerDewasa);
        this.childSpinner = (Spinner)rootView.findViewById(R.id.spinnerAnak);
        this.infantSpinner = (Spinner)rootView.findViewById(R.id.spinnerBayi);
        this.searchButton = (Button)rootView.findViewById(R.id.buttonCari);
        this.stickySearchButton = (Button)rootView.findViewById(R.id.buttonCariSticky);
        this.returnDateLabel = (TextView)rootView.findViewById(R.id.textViewPulang);
        this.departDateField = (EditText)rootView.findViewById(R.id.editTextPergi);
        this.returnDateField = (EditText)rootView.findViewById(R.id.editTextPulang);
        this.historyListView = (CustomListView)rootView.findViewById(R.id.listViewHistorySearch);
        this.historyListView.setScrollContainer(false);
        this.switchButton = (ImageView)rootView.findViewById(R.id.imageButtonSwitchAirport);
        this.roundTripRadio = (RadioButton)rootView.findViewById(R.id.radioButtonPulangPergi);
        this.oneWayRadio = (RadioButton)rootView.findViewById(R.id.radioButtonSekaliJalan);
        this.bannerPager = (ViewPager)rootView.findViewById(R.id.pagerBanner);
        this.bannerIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicatorBanner);
        this.bannerLayout = (LinearLayout)rootView.findViewById(R.id.linearLayoutBanner);
        this.upperLayout = (LinearLayout)rootView.findViewById(R.id.lin_upper);
    }

    /**
     * Rebuilds the airport list from the local table. Country codes are translated to names only
     * on the first airport of each run of equal country ids, so the table order decides how often
     * translation happens, and the translated name is written back into the flight object. When
     * loadDefault is true and history has not been loaded yet, the route is set to CGK–DPS.
     */
    private void loadAirports(boolean loadDefault) {
        try {
            this.flights = this.flightDb.getAirports();
            if(this.airports == null) {
                this.airports = new ArrayList();
            }

            this.airports.clear();
            String lastCountryId = "";
            String countryName = "";
            Iterator flightIterator = this.flights.iterator();

            // country codes are translated to names once per run of equal country ids
            while(flightIterator.hasNext()) {
                gSonFlight flight = (gSonFlight)flightIterator.next();
                if(!lastCountryId.equals(flight.country_id)) {
                    lastCountryId = flight.country_id;

                    for(int i = 0; i < this.countryCodes.length; ++i) {
                        if(flight.country_id.toLowerCase().equals(this.countryCodes[i].toLowerCase())) {
                            flight.country_id = this.countryNames[i];
                            countryName = this.countryNames[i];
                            break;
                        }
                    }

                    this.airports.add(new AirPortSpinnerData(flight.airport_code, flight.location_name, flight.country_id, flight.airport_name));
                } else {
                    this.airports.add(new AirPortSpinnerData(flight.airport_code, flight.location_name, countryName, flight.airport_name));
                }
            }

            AirportSpinnerAdapter spinnerAdapter = new AirportSpinnerAdapter(this.getActivity(), R.layout.spinner_flight_row, this.airports);
            Iterator airportIterator = this.airports.iterator();

            while(airportIterator.hasNext()) {
                AirPortSpinnerData airport = (AirPortSpinnerData)airportIterator.next();
                if(airport.airport_code.equals("CGK")) {
                    this.airports.indexOf(airport);
                } else if(airport.airport_code.equals("DPS")) {
                    this.airports.indexOf(airport);
                }
            }

            spinnerAdapter.notifyDataSetChanged();
            if(loadDefault && this.searchHistory == null) {
                this.setRoute("cgk", "dps");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear search through the airports list, comparing codes while ignoring case. It returns the
     * first match, or null when the list is empty or has no match.
     */
    private AirPortSpinnerData findAirport(String airportCode) {
        Iterator iterator = this.airports.iterator();

        AirPortSpinnerData airport;
        do {
            if(!iterator.hasNext()) {
                airport = null;
                break;
            }

            airport = (AirPortSpinnerData)iterator.next();
        } while(!airport.airport_code.equalsIgnoreCase(airportCode));

        return airport;
    }

    private void showBanner(gSonGetBanner bannerInfo) {
        this.setupBanner(bannerInfo, false);
    }

    /**
     * Rebuilds the banner pager from scratch each call. With real data it adds one BannerFragment
     * per item, numbered from 0, and marks whether any banner carries the stored promo code. The
     * default path adds a single fragment with no data and leaves the promo code alone. The banner
     * height is set from the screen size, and scrollOffset is derived from it.
     */
    private void setupBanner(gSonGetBanner bannerInfo, boolean useDefault) {
        this.bannerAdapter = new BannerPagerAdapter(this.getChildFragmentManager());
        this.bannerPager.setAdapter(this.bannerAdapter);
        this.bannerIndicator.setViewPager(this.bannerPager);
        boolean promoFound = false;
        if(!useDefault) {
            if(bannerInfo == null || bannerInfo.result == null || bannerInfo.result.data == null || bannerInfo.result.data.size() <= 0) {
                promoFound = false;
            } else {
                this.bannerLayout.setVisibility(View.VISIBLE);
                int position = 0;
                Iterator bannerIterator = bannerInfo.result.data.iterator();

                while(bannerIterator.hasNext()) {
                    gSonGetBanner.Datum banner = (gSonGetBanner.Datum)bannerIterator.next();
                    new BannerFragment();
                    this.bannerFragment = BannerFragment.newInstance(banner, position);
                    this.bannerAdapter.addFragment(this.bannerFragment);
                    ++position;
                    // A banner's promo_code must match the stored PromoCode, ignoring case, for
                    // that code to be kept. A banner with a null promo_code never matches.
                    if(this.prefs.getString("PromoCode", "").equalsIgnoreCase(banner.promo_code)) {
                        promoFound = true;
                    }
                }
            }

            // drop a stored promo code that no current banner offers
            if(!promoFound) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.remove("PromoCode");
                editor.commit();
            }
        } else {
            new BannerFragment();
            this.bannerFragment = BannerFragment.newInstance(null, 0);
            this.bannerAdapter.addFragment(this.bannerFragment);
        }

        this.bannerAdapter.notifyDataSetChanged();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = this.bannerLayout.getLayoutParams();

        try {
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The banner height is the screen dimension divided by 1.9047619048: height in
                // landscape, width in portrait. Example: a 1080 px wide portrait screen gives a
                // height of about 567 px. If this fails, a 100 dp height is used.
                layoutParams.height = (int)((double)displayMetrics.heightPixels / 1.9047619048);
            } else {
                layoutParams.height = (int)((double)displayMetrics.widthPixels / 1.9047619048);
            }
        } catch (Exception e) {
            e.printStackTrace();
            layoutParams.height = AppUtils2.dpToPx(this.getActivity(), 100);
        }

        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        if(this.getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
        }

        // Subtracts the banner height, the action bar height, the toolbar height when the host is
        // TiketTabActivity, and half the search button height from screenHeight.
        this.scrollOffset = this.screenHeight - layoutParams.height - actionBarHeight - (this.tiketActivity instanceof TiketTabActivity ? ((TiketTabActivity)this.tiketActivity).getToolbarHeight() : 0) - Math.round((float)(this.searchButton.getHeight() / 2));
    }

    /**
     * A downloaded result shows the banners and starts auto-rotation, while null falls back to the
     * single default banner. The layout is made visible in both cases, even after an exception.
     */
    private void startBannerRotation(gSonGetBanner bannerInfo) {
        try {
            if(bannerInfo != null) {
                this.bannerLoaded = true;
                this.showBanner(bannerInfo);
                // The Handler is created here on the UI thread, in onPostExecute, so the timer
                // thread only posts the page change back to it. Any earlier timer is cancelled
                // first so only one timer rotates the pager.
                final Handler handler = new Handler();
                final Runnable update = new Runnable() {
                    public void run() {
                        try {
                            if(FlightSearchFragment.this.bannerPager != null && FlightSearchFragment.this.bannerPager.getAdapter() != null && FlightSearchFragment.this.bannerPager.getAdapter().getCount() > 0) {
                                // The next page wraps around by modulo: with 3 banners, page 2
                                // advances to 0. An empty adapter skips the swipe.
                                FlightSearchFragment.this.bannerPager.setCurrentItem((FlightSearchFragment.this.bannerPager.getCurrentItem() + 1) % FlightSearchFragment.this.bannerPager.getAdapter().getCount(), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                if(this.swipeTimer != null) {
                    this.swipeTimer.cancel();
                }

                this.swipeTimer = new Timer();
                swipeTimer.schedule(new TimerTask() {
                    public void run() {
                        handler.post(update);
                    }
                }, bannerIntervalMs, bannerIntervalMs);
            } else {
                this.setupBanner(null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the banner fragments in insertion order. Null fragments are ignored, so positions
     * always match the list indices.
     */
    class BannerPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList();

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            if(fragment != null) {
                this.fragments.add(fragment);
            }

        }

        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public int getCount() {
            return this.fragments.size();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Downloads the banner list, parses it with Gson and, as a side effect, updates the
     * "bannerAuto" preference. onPostExecute always calls startBannerRotation, with null when the
     * request or parsing failed.
     */
    class BannerTask extends AsyncTask<String, Void, String> {
        String response;
        gSonGetBanner banner;

        BannerTask() {
        }

        protected String doInBackground(String... arg0) {
            try {
                WebFetcher fetcher = new WebFetcher("https://api.travelbooking.example/v2/getbanner/flight/android", FlightSearchFragment.this.getActivity());
                HashMap args = new HashMap();
                this.response = fetcher.get("", args);
                this.banner = (new Gson()).fromJson(this.response, gSonGetBanner.class);

                try {
                    if(this.banner != null && this.banner.result != null && this.banner.result.data != null) {
                        // "bannerAuto" is cleared first, then set for each banner with
                        // promo_ladies equal to 1 and a non-empty code. When several match, the
                        // last one wins.
                        SharedPreferences.Editor clearEditor = FlightSearchFragment.this.prefs.edit();
                        clearEditor.remove("bannerAuto");
                        clearEditor.apply();
                        Iterator datumIterator = this.banner.result.data.iterator();

                        while(datumIterator.hasNext()) {
                            gSonGetBanner.Datum datum = (gSonGetBanner.Datum)datumIterator.next();
                            if(datum.promo_ladies == 1 && datum.promo_ladies_code != null && !datum.promo_ladies_code.isEmpty()) {
                                SharedPreferences.Editor editor = FlightSearchFragment.this.prefs.edit();
                                editor.putString("bannerAuto", datum.promo_ladies_code);
                                editor.apply();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            FlightSearchFragment.this.startBannerRotation(this.banner);
        }
    }

    /**
     * Requests a session from the config server's token endpoint, sending the device model, OS
     * version, Android ID and any existing token. On success it stores both tokens; on any
     * non-success status it clears the tokens and the login flag. onPostExecute starts a forced
     * airport reload, or shows a retry dialog.
     */
    class TokenTask extends AsyncTask<String, Integer, Boolean> {
        TokenTask() {
        }

        protected Boolean doInBackground(String... urls) {
            boolean success = false;

            try {
                WebFetcher fetcher = new WebFetcher("https://api.travelbooking.example/v1/token", FlightSearchFragment.this.getActivity());
                HashMap param = new HashMap();
                param.put("platform", "ANDROID");
                param.put("model", AppUtils.getDeviceName());
                param.put("platformVersion", Build.VERSION.RELEASE);
                param.put("deviceID", Settings.Secure.getString(FlightSearchFragment.this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                Log.d("zz", AppUtils.getDeviceName() + " : " + Build.VERSION.RELEASE + " : " + Settings.Secure.getString(FlightSearchFragment.this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                if(!FlightSearchFragment.this.oldToken.equals("")) {
                    param.put("token_tiket", FlightSearchFragment.this.oldToken);
                } else if(!FlightSearchFragment.this.token.equals("")) {
                    param.put("token_tiket", FlightSearchFragment.this.token);
                }

                String response = fetcher.get("", param);
                Token t = (new Gson()).fromJson(response, Token.class);
                // Only a null parse result returns early; an exception, such as a null status,
                // leaves success false through the catch.
                if(t == null) {
                    return false;
                }

                if(t.status.equalsIgnoreCase("success")) {
                    SharedPreferences.Editor editor = FlightSearchFragment.this.prefs.edit();
                    editor.putString("Token", t.result.token_tiket);
                    editor.putString("OldToken", "");
                    editor.putString("TokenIF", t.result.token);
                    editor.apply();
                    FlightSearchFragment.this.token = t.result.token_tiket;
                    success = true;
                } else {
                    SharedPreferences.Editor editor = FlightSearchFragment.this.prefs.edit();
                    editor.putString("OldToken", "");
                    editor.putString("Token", "");
                    editor.putString("TokenIF", "");
                    editor.putBoolean("status_login", false);
                    editor.apply();
                    FlightSearchFragment.this.token = "";
                    FlightSearchFragment.this.oldToken = "";
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return success;
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            FlightSearchFragment.this.progressDialog.hide();

            try {
                if(success) {
                    try {
                        if(FlightSearchFragment.this.airportListTask.getStatus() != AsyncTask.Status.RUNNING) {
                            FlightSearchFragment.this.airportListTask = new AirportListTask();
                            FlightSearchFragment.this.airportListTask.setForceReload(true);
                            FlightSearchFragment.this.airportListTask.execute("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialog tokenAlertBox = (new AlertDialog.Builder(FlightSearchFragment.this.getActivity())).create();
                    tokenAlertBox.setCancelable(false);
                    tokenAlertBox.setMessage(FlightSearchFragment.this.getResources().getString(R.string.err_connectionError));
                    tokenAlertBox.setButton(DialogInterface.BUTTON_NEUTRAL, FlightSearchFragment.this.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // after repeated failures fall back to the pay express token
                            if(FlightSearchFragment.this.tokenRetryCount > 2) {
                                FlightSearchFragment.this.payExpressTask = new PayExpressTokenTask();
                                FlightSearchFragment.this.payExpressTask.execute("");
                                SharedPreferences.Editor editor = FlightSearchFragment.this.prefs.edit();
                                editor.putBoolean("server_if", false);
                                editor.remove("TokenIF");
                                editor.apply();
                                FlightSearchFragment.this.serverInterface = false;
                            } else {
                                FlightSearchFragment.this.tokenTask = new TokenTask();
                                FlightSearchFragment.this.tokenTask.execute("");
                            }

                        }
                    });
                    tokenAlertBox.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
            FlightSearchFragment.this.progressDialog.show();
            FlightSearchFragment.this.tokenRetryCount++;
        }
    }

    /**
     * Fetches a token from the pay express endpoint by sending the method, key, output format and
     * language, plus the old token when there is one. A missing "token" field makes JSONObject
     * throw, which counts as failure. A non-empty token is stored and clears "OldToken". The retry
     * dialog starts a new task each time, with no limit.
     */
    class PayExpressTokenTask extends AsyncTask<String, Void, String> {
        boolean success = false;

        PayExpressTokenTask() {
        }

        protected String doInBackground(String... arg0) {
            try {
                WebFetcher fetcher = new WebFetcher("https://api.tiket.com/apiv1/payexpress", FlightSearchFragment.this.getActivity());
                HashMap params = new HashMap();
                params.put("method", "getToken");
                params.put("secretkey", AppConstants.apiKey);
                params.put("output", "json");
                params.put("lang", FlightSearchFragment.this.getLanguage());
                if(!FlightSearchFragment.this.oldToken.equals("")) {
                    params.put("token", FlightSearchFragment.this.oldToken);
                }

                String response = fetcher.get("", params);
                JSONObject obj = new JSONObject(response);
                String tok = obj.getString("token");
                if(!tok.equals("")) {
                    SharedPreferences.Editor editor = FlightSearchFragment.this.prefs.edit();
                    editor.putString("Token", tok);
                    editor.putString("OldToken", "");
                    editor.apply();
                    FlightSearchFragment.this.token = tok;
                    this.success = true;
                }
            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
            }

            // Returns the current token field, which is still the old value when the request
            // failed. onPostExecute decides only by the success flag.
            return FlightSearchFragment.this.token;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FlightSearchFragment.this.progressDialog.hide();

            try {
                if(this.success) {
                    if(FlightSearchFragment.this.airportListTask.getStatus() != AsyncTask.Status.RUNNING) {
                        FlightSearchFragment.this.airportListTask = new AirportListTask();
                        FlightSearchFragment.this.airportListTask.setForceReload(true);
                        if(Build.VERSION.SDK_INT >= 11) {
                            FlightSearchFragment.this.airportListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        } else {
                            FlightSearchFragment.this.airportListTask.execute("");
                        }
                    }
                } else {
                    FlightSearchFragment.this.progressDialog.hide();
                    AlertDialog errorDialog = (new AlertDialog.Builder(FlightSearchFragment.this.getActivity())).create();
                    errorDialog.setCancelable(false);
                    errorDialog.setMessage(FlightSearchFragment.this.getResources().getString(R.string.err_connectionError));
                    errorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, FlightSearchFragment.this.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            FlightSearchFragment.this.payExpressTask = new PayExpressTokenTask();
                            FlightSearchFragment.this.payExpressTask.execute("");
                        }
                    });
                    errorDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
            FlightSearchFragment.this.progressDialog.show();
        }
    }

    /**
     * Reads the remote "provider_active_dev" config with an explicit 15 passed to WebFetcher. It
     * records the version data from the "android" entry in apps_detail; when several match, the
     * last one wins. A non-empty config value chooses the server and returns true. Any failure, or
     * an empty value, forces serverInterface to false and returns false.
     */
    class ConfigTask extends AsyncTask<String, Integer, Boolean> {
        boolean configFound = false;
        String versionCode = "";
        String versionName = "";
        String updateUrl = "";
        boolean forceUpdate = false;

        ConfigTask() {
        }

        private void cancelTask() {
            this.cancel(true);
        }

        protected Boolean doInBackground(String... urls) {
            try {
                // Raises the priority of the pool thread running this task, so the config request
                // competes ahead of other background work.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                WebFetcher fetcher = new WebFetcher("https://api.travelbooking.example/v1/config", 15);
                HashMap param = new HashMap();
                param.put("config_name", "provider_active_dev");
                String response = fetcher.get("", param);
                ConfigResult config = (new Gson()).fromJson(response, ConfigResult.class);
                if(config != null && config.result != null) {
                    String configValue = config.result.config_value;

                    try {
                        if(config.result.apps_detail != null && config.result.apps_detail.size() > 0) {
                            Iterator detailIterator = config.result.apps_detail.iterator();

                            while(detailIterator.hasNext()) {
                                ConfigResult.AppsDetail detail = (ConfigResult.AppsDetail)detailIterator.next();
                                if(detail.type.equalsIgnoreCase("android")) {
                                    AnalyticsApplication.getInstance().getSession().setConfigResult(config);
                                    this.versionCode = detail.version_code;
                                    this.versionName = detail.version_name;
                                    this.forceUpdate = detail.force_update == 1;
                                    this.updateUrl = detail.update_url;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "1" selects the IF server, anything else the TIKET server
                    if(configValue != null && !configValue.isEmpty()) {
                        SharedPreferences.Editor editor = FlightSearchFragment.this.prefs.edit();
                        boolean found = true;
                        if(configValue.equals("1")) {
                            DebugLog.logInfo("zz", "Access Server IF");
                            editor.putBoolean("server_if", true);
                            editor.apply();
                            FlightSearchFragment.this.serverInterface = true;
                        } else {
                            DebugLog.logInfo("zz", "Access Server TIKET");
                            editor.putBoolean("server_if", false);
                            editor.remove("TokenIF");
                            editor.apply();
                            FlightSearchFragment.this.serverInterface = false;
                        }

                        return found;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            FlightSearchFragment.this.serverInterface = false;
            return false;
        }

        /**
         * On success it checks for an update and then fetches the token for the chosen server. On
         * failure, or if that throws, it falls back to the pay express token. TiketTabActivity is
         * told that config finished in every case.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                if(result) {
                    FlightSearchFragment.this.checkVersionUpdate(this.versionCode, this.versionName, this.forceUpdate, this.updateUrl);
                    FlightSearchFragment.this.fetchPayExpressToken(FlightSearchFragment.this.serverInterface);
                } else {
                    FlightSearchFragment.this.fetchPayExpressToken(false);
                }
            } catch (Exception e) {
                FlightSearchFragment.this.fetchPayExpressToken(false);
                e.printStackTrace();
            }

            if(FlightSearchFragment.this.tiketActivity instanceof TiketTabActivity) {
                ((TiketTabActivity)FlightSearchFragment.this.tiketActivity).onConfigFinished();
            }
        }
    }

    /**
     * Downloads the full airport list, and rewrites the local airport table only when the
     * downloaded count differs from the stored count. Only a rewrite triggers loadAirports(false)
     * in onPostExecute. A failed download or parse leaves the table as it was, and the progress
     * dialog is hidden either way.
     */
    class AirportListTask extends AsyncTask<String, Integer, String> {

        boolean forceReload = false;
        AllAirportListData airportResult = new AllAirportListData();
        int airportCount = 0;
        boolean airportsUpdated = false;

        AirportListTask() {

        }

        protected String doInBackground(String... arg0) {
            try {
                WebFetcher fetcher = new WebFetcher("https://api.travelbooking.example/v1/flight/airport", FlightSearchFragment.this.getActivity());
                HashMap params = new HashMap();
                String response = fetcher.get("", params);
                this.airportResult = (new Gson()).fromJson(response, AllAirportListData.class);
                if (this.airportResult != null) {
                    // When the response has no result object, this line throws and the catch skips
                    // the table update.
                    DebugLog.logInfo("zz", "hitung data : " + this.airportResult.result.airport.size() + "||" + FlightSearchFragment.this.flightDb.getAirportCount());
                    // the local airport table is rebuilt only when the count differs
                    if (this.airportResult.result.airport.size() != FlightSearchFragment.this.flightDb.getAirportCount()) {
                        // The table is cleared before the rows are inserted, so an exception part
                        // way through leaves a partial table. airportsUpdated stays true, and
                        // onPostExecute still reloads from whatever rows were written.
                        FlightSearchFragment.this.flightDb.clearAirports();
                        this.airportsUpdated = true;
                        Iterator airportIterator = this.airportResult.result.airport.iterator();

                        while (airportIterator.hasNext()) {
                            AllAirportListData.Airport airport = (AllAirportListData.Airport) airportIterator.next();
                            FlightSearchFragment.this.flightDb.insertAirport(airport.airport_name, airport.airport_code, airport.city_name, airport.country_id);
                        }

                        this.airportCount = this.airportResult.result.airport.size();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if(this.airportResult != null && this.airportsUpdated) {
                    FlightSearchFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            FlightSearchFragment.this.loadAirports(false);
                        }
                    });
                }

                if(FlightSearchFragment.this.progressDialog != null) {
                    FlightSearchFragment.this.progressDialog.hide();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void setForceReload(boolean forceReload) {
            this.forceReload = forceReload;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
