/*
 * Lets the user pick a hotel destination by typing. Each text change cancels the running
 * HotelSearchTask and starts a new one. The new task fetches autocomplete results from a remote
 * hotel endpoint and parses them with Gson. The sticky-header list is rebuilt to begin with a
 * synthetic "hotels near you" row, then up to five saved searches when the query is empty, then
 * the fetched results. Tapping a row returns it to the caller under pickDataKey, saves it to the
 * search history database unless it is the near-you row, hides the keyboard and finishes.
 */
package indonesia.flight.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.adapter2.HotelAutocompleteAdapter;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.hotel.gSonHotelSearch;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HotelAutocompleteActivity extends BaseActivity2 {

    /**
     * Extra key under which the picked gSonHotelSearch.Result is returned to the calling activity.
     */
    public static String pickDataKey = "hotel_pick_data";
    private ArrayList<gSonHotelSearch> results = new ArrayList<>();
    private HotelAutocompleteAdapter adapter;
    /**
     * Latest search task, kept so the next keystroke can cancel it before starting another.
     */
    private HotelSearchTask searchTask;
    EditText searchField;
    private ImageView clearButton;
    private ProgressBar progressBar;
    StickyListHeadersListView listView;
    private TicketDatabaseHelper searchHistory;
    private SharedPreferences preferences;
    /**
     * Session token read once in onCreate and sent as the token parameter of each autocomplete
     * request.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_autocomplete);

        analyticsHelper.trackScreen("/HotelAutocompleteActivity");

        setToolbarTitle(getString(R.string.page_pick_hotel));

        searchHistory = new TicketDatabaseHelper(getApplicationContext());
        preferences = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
        token = AnalyticsApplication.getInstance().getSession().getToken();

        initViews();

        listView.setDivider(null);
        listView.setAdapter(adapter);

        searchField.setHint(getResources().getString(R.string.hotel_fragment_home_destination));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The cast assumes every adapter row is a gSonHotelSearch.Result, whether it is
                // the near-you row, a history entry or a fetched result.
                gSonHotelSearch.Result pickedData = (gSonHotelSearch.Result) parent.getItemAtPosition(position);

                Intent intent = new Intent();
                intent.putExtra(pickDataKey, pickedData);
                // The result is set before the history insert, so a failure while saving still
                // returns the pick to the caller.
                setResult(RESULT_OK, intent);

                try {

                    // The synthetic near-you row is recognised only by its label matching the
                    // localized string, and it is never stored in history.
                    if (!pickedData.label.equalsIgnoreCase(getResources().getString(R.string.hotel_fragment_home_hotel_near_you))) {
                        // Saves the pick with the current time formatted by AppUtils2, which lets
                        // it appear among recent searches on the next empty query.
                        HotelAutocompleteActivity.this.searchHistory.insertSearchHotel(pickedData, AppUtils2.formatDateTime(Calendar.getInstance().getTime()));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

                finish();
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

                // Cancelling the previous task stops its onPostExecute from running, so a slower,
                // older response cannot overwrite newer rows.
                if (searchTask != null) searchTask.cancelSearch();

                progressBar.setVisibility(View.VISIBLE);

                searchTask = new HotelSearchTask();
                searchTask.execute(s.toString());

            }
        });

        // Runs an empty query at startup so the near-you row and recent history appear before any
        // typing.
        searchTask = new HotelSearchTask();
        searchTask.execute("");
    }

    /**
     * Hides the soft keyboard from whichever view has focus; any failure is swallowed so
     * super.finish is still reached.
     */
    @Override
    public void finish() {

        try {

            View view = getCurrentFocus();

            if (view != null)
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Exception e) {

        }

        super.finish();
    }

    private void initViews() {

        listView = (StickyListHeadersListView) findViewById(R.id.airport_list);
        adapter = new HotelAutocompleteAdapter(this, R.layout.row_airport_flight);
        searchField = (EditText) findViewById(R.id.editTextFilter);
        clearButton = (ImageView) findViewById(R.id.ivClear);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Builds the synthetic first row, whose label and value are both the near-you string;
     * onItemClick relies on that label to skip saving it.
     */
    private gSonHotelSearch.Result buildNearbyHotelResult() {

        gSonHotelSearch.Result homeHotel = new gSonHotelSearch.Result();

        homeHotel.isHeader = false;
        homeHotel.label = getResources().getString(R.string.hotel_fragment_home_hotel_near_you);
        homeHotel.value = getResources().getString(R.string.hotel_fragment_home_hotel_near_you);

        return homeHotel;
    }

    /**
     * Runs one autocomplete request off the main thread and rebuilds the list when it completes.
     * query keeps the searched text so showResults can pass it to the adapter and decide whether
     * to show history.
     */
    class HotelSearchTask extends AsyncTask<String, Void, gSonHotelSearch> {

        String query = "";

        protected void onPreExecute() {

            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }

        /**
         * Interrupts the running request; a cancelled AsyncTask delivers onCancelled instead of
         * onPostExecute.
         */
        public void cancelSearch() {
            cancel(true);
        }

        /**
         * Any network or parse failure is printed and null is returned, which showResults treats
         * as having no remote results.
         */
        @Override
        protected gSonHotelSearch doInBackground(String... params) {

            gSonHotelSearch result = null;

            try {

                query = params[0];

                String urlBuilder = "https://api.tiket.com/search/autocomplete/hotel";

                WebFetcher webFetcher = new WebFetcher(urlBuilder, getApplicationContext());

                Map<String, String> param = new HashMap<>();

                param.put("q", query);
                param.put("output", "json");
                param.put("lang", getLanguage());
                param.put("token", token);

                String response = webFetcher.get("", param);

                // Gson maps the JSON onto gSonHotelSearch, and only the nested results.result list
                // is later shown.
                result = new Gson().fromJson(response, gSonHotelSearch.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(gSonHotelSearch result) {

            showResults(result);
        }

        /**
         * Clears the adapter and re-adds rows in order: the near-you row, history for an empty
         * query, then remote results.
         */
        protected void showResults(gSonHotelSearch result) {

            super.onPostExecute(result);

            try {

                progressBar.setVisibility(View.GONE);

                adapter.clear();
                adapter.setFilter(query);


                adapter.add(buildNearbyHotelResult());

                // With an empty query, show at most five recent searches
                if (query.isEmpty()) {

                    List<gSonHotelSearch.Result> histories = HotelAutocompleteActivity.this.searchHistory.getSearchHotels();

                    if (histories != null && histories.size() > 0) {

                        int i = 0;

                        for (gSonHotelSearch.Result hr : histories) {

                            // Entries past the fifth are skipped rather than ending the loop, so
                            // seven entries add only indices 0 to 4. Each added entry gets
                            // isHeader set to true, unlike the near-you row, which is built with
                            // false.
                            if (i < 5) {

                                hr.isHeader = true;
                                adapter.add(hr);
                            }

                            i++;
                        }

                    }
                }

                // The clear button, hidden in onPreExecute, is shown again only when there is text
                // to clear.
                if (!query.isEmpty() || !query.equalsIgnoreCase(""))
                    clearButton.setVisibility(View.VISIBLE);

                // Each level of the parsed response is null-checked; if any level is missing, only
                // the near-you and history rows remain.
                if (result != null) {

                    if (result.results != null) {

                        if (result.results.result != null) {

                            adapter.addAll(result.results.result);
                            adapter.notifyDataSetChanged();
                            // Returns early because the list was just refreshed; the final
                            // notifyDataSetChanged covers the fallback and exception paths.
                            return;
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            adapter.notifyDataSetChanged();
        }
    }
}
