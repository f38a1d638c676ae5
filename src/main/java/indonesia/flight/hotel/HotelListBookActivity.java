/*
 * Shows the room offers of one hotel and lets the user change the check-in date, nights, rooms and
 * guests, fetching the offers again after each change. onCreate takes the hotel and its first
 * detail result from the intent and the search criteria from the session, so the first list
 * appears without a network call. Each picker result rewrites one query value inside bookingUrl,
 * clears roomResults and starts a HotelDetailTask, whose rooms are appended to the same list the
 * adapter shows. searchData is handed to the adapter and updated in place, so later changes to the
 * counts and date are made on that object.
 */
package indonesia.flight.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.BaseActivity2;
import indonesia.flight.DatePickerActivity;
import indonesia.flight.R;
import indonesia.flight.adapter2.HotelRoomAdapter2;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.hotel.home.HotelOptionDialogFragment;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.ui.HeaderView;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CustomAutoFitRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HotelListBookActivity extends BaseActivity2 implements HotelOptionDialogFragment.OnOptionSelectedListener {

    /**
     * Intent extra key for the location name that onCreate reads into locationName.
     */
    public static String EXTRA_FROM_LOCATION = "FROM_LOCATION";
    CustomAutoFitRecyclerView recyclerView;
    Date selectedDate;
    Date checkInDate;
    gSonHotelItem hotelItem;
    DataHotel searchData;
    gSonHotelDetailModel detailModel;
    String locationName;
    String nightLabel;
    String roomLabel;
    String guestLabel;
    /**
     * Starts as the hotel's business_uri. Each picker edits it by text replacement of one query
     * value, and the retry button fetches whatever it holds last.
     */
    String bookingUrl;
    /**
     * Zero-based picker indices; the count shown and sent is always index + 1, so 2 nights is
     * nightIndex 1.
     */
    int nightIndex = 0, roomIndex = 0, guestIndex = 0;
    TextView dateText, durationText, roomText, guestText, roomEmptyText;
    private HotelRoomAdapter2 hotelAdapter;
    /**
     * Backing list of the adapter. It is cleared and refilled in place rather than replaced, so
     * the adapter keeps reading the same list.
     */
    private ArrayList<gSonHotelDetailModel.Result> roomResults;
    /**
     * The running fetch, kept so that a new reload or onDestroy can cancel it.
     */
    private HotelDetailTask detailTask;
    private HeaderView headerView;
    private ProgressBar progressBar;
    private Button retryButton;
    private ImageView errorImage;
    private TextView errorText;
    LinearLayout durationLayout, roomLayout, guestLayout, bottomSheet, dateLayout;
    /**
     * Session token, sent as a query parameter on every fetch.
     */
    private String token = "";
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_hotelbook);

        // Both parcelables are required: the hotel supplies the booking URL and the titles, and
        // the detail model supplies the initial room list.
        detailModel = getIntent().getExtras().getParcelable("DataHotelDetail");
        hotelItem = getIntent().getExtras().getParcelable("DataHotel");
        searchData = AnalyticsApplication.getInstance().getSession().getDataHotel();
        locationName = getIntent().getExtras().getString(EXTRA_FROM_LOCATION);

        setToolbarTitle(" ");
        preferences = getSharedPreferences(getString(R.string.pref_key), 0);
        token = AnalyticsApplication.getInstance().getSession().getToken();
        bookingUrl = hotelItem.business_uri;
        // initViews must run first, because it creates roomResults and looks up the views that
        // bindData fills.
        initViews();
        bindData();
    }

    private void initViews() {

        roomResults = new ArrayList<>();
        headerView = (HeaderView) findViewById(R.id.toolbar_header_view);

        recyclerView = (CustomAutoFitRecyclerView) findViewById(R.id.airport_list);
        dateText = (TextView) findViewById(R.id.tvDate);
        durationText = (TextView) findViewById(R.id.tvDuration);
        roomText = (TextView) findViewById(R.id.tvRoom);
        guestText = (TextView) findViewById(R.id.tvGuest);
        dateLayout = (LinearLayout) findViewById(R.id.layout_Date);
        durationLayout = (LinearLayout) findViewById(R.id.layout_Duration);
        guestLayout = (LinearLayout) findViewById(R.id.layout_Guest);
        roomLayout = (LinearLayout) findViewById(R.id.layout_Room);
        bottomSheet = (LinearLayout) findViewById(R.id.bottomSheet);

        roomEmptyText = (TextView) findViewById(R.id.tvRoomEmpty);

        progressBar = (ProgressBar) findViewById(android.R.id.empty);
        retryButton = (Button) findViewById(R.id.buttonError);
        errorText = (TextView) findViewById(R.id.textViewError);
        errorImage = (ImageView) findViewById(R.id.imgViewError);

        durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNightPicker();
            }
        });

        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoomPicker();
            }
        });

        guestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuestPicker();
            }
        });

    }

    private void showGuestPicker() {
        FragmentManager fm = getSupportFragmentManager();
        // The dialog title doubles as its key. onOptionSelected compares the returned title with
        // these same string resources to tell which count changed.
        HotelOptionDialogFragment editNameDialogFragment = HotelOptionDialogFragment.newInstance(getResources().getString(R.string.hotel_fragment_home_guest));
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    private void showRoomPicker() {
        FragmentManager fm = getSupportFragmentManager();
        HotelOptionDialogFragment editNameDialogFragment = HotelOptionDialogFragment.newInstance(getResources().getString(R.string.hotel_fragment_home_room));
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    private void showNightPicker() {
        FragmentManager fm = getSupportFragmentManager();
        HotelOptionDialogFragment editNameDialogFragment = HotelOptionDialogFragment.newInstance(getResources().getString(R.string.Tiket_DURASI));
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    /**
     * Acts only once bindData has created the adapter. It empties the list at once so old offers
     * disappear. It cancels any fetch still running, so an older response cannot append to the
     * list after the new one, and then starts a fetch for the given URL.
     */
    private void reloadResults(String querryString) {
        if (hotelAdapter != null) {
            roomResults.clear();
            hotelAdapter.notifyDataSetChanged();
            if (detailTask != null) {
                detailTask.cancelTask();
            }
            detailTask = new HotelDetailTask(querryString);
            detailTask.execute();
        }
    }

    private void bindData() {

        // Stored counts are one-based and indices are zero-based, so a search for 3 guests gives
        // guestIndex 2.
        nightIndex = searchData.duration - 1;
        roomIndex = searchData.room - 1;
        guestIndex = searchData.guest - 1;
        checkInDate = searchData.datePergi;

        // The plural "s" is added only for English and only when the count is above one. The
        // labels are computed here from the starting counts and are recomputed when a picker
        // changes the count.
        nightLabel = (searchData.duration > 1 && getLanguage().equalsIgnoreCase("en")) ? getResources().getString(R.string.malam) + "s" : getResources().getString(R.string.malam);
        roomLabel = (searchData.room > 1 && getLanguage().equalsIgnoreCase("en")) ? getResources().getString(R.string.hotel_fragment_home_room) + "s" : getResources().getString(R.string.hotel_fragment_home_room);
        guestLabel = (searchData.guest > 1 && getLanguage().equalsIgnoreCase("en")) ? getResources().getString(R.string.hotel_fragment_home_guest) + "s" : getResources().getString(R.string.hotel_fragment_home_guest);

        // The initial rooms come from the intent's detail model. If it has no results, the list
        // stays empty and nothing is fetched.
        if (detailModel.results != null)
            roomResults.addAll(detailModel.results.result);

        hotelAdapter = new HotelRoomAdapter2(this, roomResults, this, searchData, hotelItem);
        recyclerView.setAdapter(hotelAdapter);

        headerView.setTitles(hotelItem.name, hotelItem.tittle_toolbar);
        dateText.setText(AppUtils2.formatDayMonthYear(searchData.datePergi));
        durationText.setText(searchData.duration + " " + nightLabel);
        guestText.setText(searchData.guest + " " + guestLabel);
        roomText.setText(searchData.room + " " + roomLabel);

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });
    }

    /**
     * Opens the hotel date picker seeded with the current check-in date in milliseconds. The
     * chosen date comes back to onActivityResult under request code 3.
     */
    private void openDatePicker() {
        Calendar calendarDepart = Calendar.getInstance();
        calendarDepart.setTime(checkInDate);
        Long departureTime = calendarDepart.getTimeInMillis();

        Intent pickerIntent = new Intent(this, DatePickerActivity.class);
        pickerIntent.putExtra(DatePickerActivity.isReturnExtra, false);
        pickerIntent.putExtra(DatePickerActivity.isHotelExtra, true);
        pickerIntent.putExtra(DatePickerActivity.departDateExtra, departureTime);

        startActivityForResult(pickerIntent, 3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item;
        // Both branches add the same item with id 99, the id handled in onOptionsItemSelected.
        // showAsAction is set only from Honeycomb on, where that call exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            item = menu.addSubMenu(Menu.NONE, 99, 1, "Share").setIcon(R.drawable.ic_share).getItem();
        } else {
            item = menu.addSubMenu(Menu.NONE, 99, 1, "Share").setIcon(R.drawable.ic_share).getItem();
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case 99:
                //share
                if (hotelItem != null) {
                    if (roomResults != null) {
                        // Builds one text block: a header, then for each listed room its name,
                        // formatted price and breakfast note, then a footer. A with_breakfasts
                        // value of "1", compared ignoring case, means breakfast is included.
                        String share = getString(R.string.Hotel_Share_Subject) + "\n\n";
                        share += "Download Skyhop - http://download.skyhop.example \n";
                        share += "Become Our Fan on Facebook - http://www.facebook.com/Skyhop" + "\n";
                        share += "http://www.skyhop.example" + "\n\n";
                        share += "I have been sharing information about hotel price  at " + hotelItem.name + "\n\n";

                        for (gSonHotelDetailModel.Result room : roomResults) {
                            share += room.room_name + "\n";
                            share += getString(R.string.Tiket_DETAIL_ORDER_HARGA) + " : " + AppUtils2.formatPrice(Double.parseDouble(room.price)) + "\n";
                            share += (room.with_breakfasts.equalsIgnoreCase("1")) ? getResources().getString(R.string.hotel_free_breakfast) + "\n" : getResources().getString(R.string.hotel_without_breakfast) + "\n";
                            share += "\n";
                        }

                        share += "\nAvailable On Skyhop : http://download.skyhop.example";
                        shareText(share);
                    }
                }
                result = true;
                break;

            case android.R.id.home:
                // Up navigation closes this screen only from Honeycomb on. Below that, the event
                // is consumed and nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    finish();
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void shareText(String textToShare) {
        // Opens a chooser listing the apps that accept plain text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

        startActivity(Intent.createChooser(shareIntent, "Share With"));
    }

    @Override
    public String getLanguage() {
        return super.getLanguage();
    }

    @Override
    public void onOptionSelected(Integer selectedIndex, String optionTitle) {
        if (optionTitle.equalsIgnoreCase(getResources().getString(R.string.hotel_fragment_home_guest))) {
            bookingUrl = bookingUrl.replace("adult=" + String.valueOf(guestIndex + 1), "adult=" + String.valueOf(selectedIndex + 1));
            reloadResults(bookingUrl);

            guestIndex = selectedIndex;
            // Plural when the new count is above one, the same rule bindData applies to the
            // starting counts.
            guestLabel = (guestIndex > 0 && getLanguage().equalsIgnoreCase("en")) ? getResources().getString(R.string.hotel_fragment_home_guest) + "s" : getResources().getString(R.string.hotel_fragment_home_guest);
            guestText.setText(String.valueOf(guestIndex + 1) + " " + guestLabel);
            searchData.guest = guestIndex + 1;

        } else if (optionTitle.equalsIgnoreCase(getResources().getString(R.string.hotel_fragment_home_room))) {
            bookingUrl = bookingUrl.replace("room=" + String.valueOf(roomIndex + 1), "room=" + String.valueOf(selectedIndex + 1));
            reloadResults(bookingUrl);

            roomIndex = selectedIndex;
            roomLabel = (roomIndex > 0 && getLanguage().equalsIgnoreCase("en")) ? getResources().getString(R.string.hotel_fragment_home_room) + "s" : getResources().getString(R.string.hotel_fragment_home_room);
            roomText.setText(String.valueOf(roomIndex + 1) + " " + roomLabel);
            searchData.room = roomIndex + 1;

            headerView.setTitles(hotelItem.name, AppUtils2.formatFullDate(searchData.datePergi) + "," + searchData.duration + " " + nightLabel + ", " + searchData.room + " " + roomLabel);

        } else if (optionTitle.equalsIgnoreCase(getResources().getString(R.string.Tiket_DURASI))) {
            bookingUrl = bookingUrl.replace("night=" + String.valueOf(nightIndex + 1), "night=" + String.valueOf(selectedIndex + 1));
            reloadResults(bookingUrl);

            nightIndex = selectedIndex;
            nightLabel = (nightIndex > 0 && getLanguage().equalsIgnoreCase("en")) ? getResources().getString(R.string.malam) + "s" : getResources().getString(R.string.malam);
            durationText.setText(String.valueOf(nightIndex + 1) + " " + nightLabel);
            searchData.duration = nightIndex + 1;

            headerView.setTitles(hotelItem.name, AppUtils2.formatFullDate(searchData.datePergi) + "," + searchData.duration + " " + nightLabel + ", " + searchData.room + " " + roomLabel);
        }
    }

    // Loads the room list of the hotel from the booking URL.
    class HotelDetailTask extends AsyncTask<String, Void, String> {

        /**
         * The URL this task fetches. The constructor also writes it back into bookingUrl, so a
         * retry repeats this request.
         */
        String url;
        String err = "";
        gSonHotelDetailModel model;

        public HotelDetailTask(String url) {
            super();
            this.url = url;
            bookingUrl = url;
        }

        /**
         * cancel(true) may interrupt the background thread. A cancelled AsyncTask calls
         * onCancelled instead of onPostExecute, so its rooms never reach the list.
         */
        public void cancelTask() {
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and hides the empty text and all error views before the fetch
            // starts.
            progressBar.setVisibility(View.VISIBLE);
            roomEmptyText.setText("");
            errorImage.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(
                String... params) {
            try {
                err = "";
                WebFetcher fetcher = new WebFetcher(url, getApplicationContext());

                Map<String, String> data = new HashMap<String, String>();
                // These fixed parameters ask for JSON with occupancy and trip rating data, using
                // the session token, the app currency and the current UI language.
                data.put("output", "json");
                data.put("extra", "max_occupancy");
                data.put("triprating", "1");
                data.put("token", token);
                data.put("currency", AppConstants.currencyCode);
                data.put("lang", getLanguage());

                String path = "";
                String m = fetcher.get(path, data);

                Log.d("zz", m);

                // Success or failure is passed to the UI thread only through model, which
                // onPostExecute copies to detailModel: null means the fetch or parse failed.
                model = new Gson().fromJson(m, gSonHotelDetailModel.class);

                // The parsed model is also stored in the session.
                AnalyticsApplication.getInstance().getSession().setHotelDetail(model);

            } catch (Exception e) {
                // An exception sets model to null, which showResult treats as an error.
                model = null;
                e.printStackTrace();
            }
            // Always returns null, so showResult receives null; the outcome travels only through
            // model.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. detailModel is replaced by this fetch's model, so after a
            // failed fetch it is null.
            detailModel = model;
            showResult(result);
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            try {
                // A response counts as valid only if it parsed and carries a diagnostic block,
                // which handleDiagnostic processes first. A valid response with at least one room
                // appends those rooms. A valid but empty one shows the empty-room message and
                // image. Anything else, or an exception while showing, goes to showError.
                if (detailModel != null && detailModel.diagnostic != null) {
                    AppUtils2.handleDiagnostic(detailModel.diagnostic, getApplicationContext(), analyticsHelper, true);

                    if (detailModel.results != null && detailModel.results.result != null && detailModel.results.result.size() > 0) {
                        roomResults.addAll(detailModel.results.result);
                        hotelAdapter.notifyDataSetChanged();
                    } else {
                        errorImage.setVisibility(View.VISIBLE);
                        roomEmptyText.setText(getResources().getString(R.string.hotel_room_empty));
                    }
                } else {
                    showError(getResources().getString(R.string.err_dataError));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                showError(getResources().getString(R.string.err_dataError));
            }
        }
    }

    /**
     * Shows the error text and a retry button.
     */
    private void showError(String err) {
        errorText.setText(err);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                detailTask = new HotelDetailTask(bookingUrl);
                detailTask.execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a fetch still running, so its result is not delivered after the screen is
        // destroyed.
        if (detailTask != null) {
            detailTask.cancelTask();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the one openDatePicker uses. A cancelled picker changes nothing.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Long selectedDepart = data.getLongExtra(DatePickerActivity.selectedDepartExtra, -1);

            // -1 is the default when the extra is missing, so only a positive time is applied.
            if (selectedDepart > 0) {
                selectedDate = new Date(selectedDepart);
                dateText.setText(AppUtils2.formatDayMonthYear(selectedDate));
                // As in onOptionSelected, the old startdate text is built from checkInDate before
                // checkInDate is overwritten. Both dates go through AppUtils2.formatDate, so the
                // replacement matches only if the URL holds the date in that format.
                bookingUrl = bookingUrl.replace("startdate=" + AppUtils2.formatDate(checkInDate), "startdate=" + AppUtils2.formatDate(selectedDate));
                reloadResults(bookingUrl);

                checkInDate = selectedDate;
                searchData.datePergi = checkInDate;
                // searchData was changed in place above and is handed to the adapter again with
                // the new check-in date.
                hotelAdapter.setHotel(searchData);

                headerView.setTitles(hotelItem.name, AppUtils2.formatFullDate(checkInDate) + "," + searchData.duration + " " + nightLabel + ", " + searchData.room + " " + roomLabel);
            }
        }
    }
}
