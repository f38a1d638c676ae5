/*
 * Shows one leg of a flight search, outbound or return, as a list the user can filter and sort.
 * onActivityCreated reads the arguments, builds the adapter and calls retrySearch. That call emits
 * an encoded search key over the host activity's socket and also starts an HTTP SearchFlightTask.
 * Results from both paths go through handleSearchResult into the adapter, which then rebuilds the
 * filter checkboxes and reapplies the stored sort. The result listener is attached in startSearch
 * and onResume and detached in onPause, and timers add a 30-second empty-result error and repeated
 * HTTP searches while the host reports no usable socket.
 */
package indonesia.flight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.adapter.FlightResultAdapter2;
import indonesia.flight.adapter.SortAdapter;
import indonesia.flight.data.DataFlight;
import indonesia.flight.gson.gSonSearch_queries;
import indonesia.flight.model.api.AirportResult;
import indonesia.flight.model.api.SearchFlightResultSocket;
import indonesia.flight.model.api.SocketSearchQuery;
import indonesia.flight.model.api.gSonFlightResultSocket;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Must be attached to a ListFlightPagerTitleStripSocket activity, because onActivityCreated casts
 * getActivity() to that type and every socket call goes through it.
 */
public class FlightListFragment extends Fragment{

    /**
     * Assigned only in onActivityCreated, so it is null before then; the lifecycle methods that
     * use it wrap their bodies in try/catch.
     */
    private ListFlightPagerTitleStripSocket host;

    /**
     * One-shot 5-second timer armed by scheduleRetry that starts a fresh HTTP search when it
     * fires; onPause and onDestroy cancel it.
     */
    private CountDownTimer retryTimer;

    /**
     * Read from the "TokenIF" preference; it travels inside the socket query and as the HTTP
     * access_token parameter. An empty value is only reported, and the search still goes ahead.
     */
    private String token = "";
    private SearchFlightTask searchTask;

    private boolean pendingRefresh = false;
    /**
     * Days added to the base date before both the socket key and the HTTP date are built; for
     * example, plusDay 2 moves the search two calendar days after the stored date, and
     * Calendar.add rolls over month ends.
     */
    private int plusDay = 0;
    /**
     * When true, the date comes from getDatePulang and origin and destination are swapped (getKe
     * becomes the origin); it also selects the adapter constructor and the header label.
     */
    private boolean isReturn = false;
    /**
     * 30-second timer restarted after every successful HTTP result; it shows an error only if the
     * adapter is still empty when it fires.
     */
    private CountDownTimer timeoutTimer;
    private gSonSearch_queries searchQueries;
    private DataFlight flightQuery;
    private ListView sortList;
    private SharedPreferences prefs;
    private AirportResult airportResult;
    private gSonFlightResultSocket flightResult;
    /**
     * Distinct airline names from every flight the adapter holds, rebuilt by collectFilterOptions
     * before each populateFilters call.
     */
    private ArrayList<String> airlineNames = new ArrayList<>();
    /**
     * Distinct flight_detail sizes, where 1 is shown as non-stop and n as n-1 transits.
     */
    private ArrayList<Integer> detailCounts = new ArrayList<>();
    /**
     * Index into the sort labels; the default 2 matches the "SortingBy" preference default and
     * means earliest departure in sortResults.
     */
    private int sortMode = 2;
    private FlightResultAdapter2 adapter;
    private LinearLayout airlinesFilterLayout;
    private LinearLayout transitFilterLayout;
    private RecyclerView recyclerView;
    private LinearLayout drawerContent;
    private TextView airlinesTitleText;
    private TextView transitTitleText;
    private DrawerLayout drawerLayout;
    private TextView flightNameText;
    private TextView dateText;
    private TextView detailText;
    private CardView detailCard;
    private ProgressBar progressBar;
    private TextView errorText;
    private boolean loaded = false;
    private Button retryButton;


    /**
     * Empty until startSearch builds it; onResume checks this so nothing is emitted before a
     * search has run.
     */
    private String encodedSearchQuery = "";

    /**
     * Socket event name under which this search's results arrive, set by startSearch;
     * searchListener is registered under it.
     */
    private String searchKey;
    /**
     * Counts result batches handled on the UI thread, and the count is shown in tempText.
     */
    int updateCount = 0;
    private TextView tempText;
    private int retryCount = 0;
    /**
     * Caps how many timed HTTP re-searches scheduleRetry arms; retrySearch resets the counter, so
     * each manual retry allows 8 more rounds.
     */
    private static int MAX_RETRY_COUNT = 8;
    private static String reconnectingEvent = "reconnecting";


    /**
     * Runs on the socket's thread, parses the first argument as JSON and passes forceApply false
     * so the header is left untouched. A missing argument or bad JSON is printed and the batch is
     * dropped.
     */
    private Emitter.Listener searchListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            try {
                String json = objects[0].toString();
                DebugLog.logInfo("zz", "RESPONSE SOCKET ON : " + json);
                SearchFlightResultSocket result = new Gson().fromJson(json, SearchFlightResultSocket.class);
                handleSearchResult(result, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Re-emits the current query on every reconnecting event so the server keeps sending results
     * for it. The emit comes before objects[0] is read, so it still happens when the event carries
     * no argument.
     */
    private Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            try {
                host.mSocket.emit("flight_search_key", encodedSearchQuery);
                String json = objects[0].toString();
                DebugLog.logInfo("zz", "Reconnecting SOCKET EMIT : " + encodedSearchQuery);
                DebugLog.logInfo("zz", "Reconnecting SOCKET ON : " + json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting here affects the host's shared socket, not just this fragment; timers and
        // any running HTTP task are stopped so their callbacks cannot touch views after
        // destruction.
        try {
            if (host.mSocket.connected()) {
                host.mSocket.disconnect();
            }
            if (timeoutTimer != null)
                timeoutTimer.cancel();

            if (retryTimer != null) {
                retryTimer.cancel();
            }
            if (searchTask != null) {
                searchTask.cancelSearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logInfo("zz", "fragment destroy");
    }

    /**
     * Returns false when the views are not bound yet. It returns true only after the drawerLayout
     * check passes and the drawer call is made.
     */
    public boolean closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            DebugLog.logInfo("zz", "close drawer");
            return true;
        } else {
            DebugLog.logInfo("zz", "drawer not opened");
            return false;
        }

    }

    /**
     * Does nothing until bindViews has run, because drawerLayout is null before then.
     */
    public void openDrawer() {
        if (drawerLayout != null && !drawerLayout.isDrawerOpen(drawerContent)) {
            drawerLayout.openDrawer(drawerContent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Re-sends the key only if a search has already built it. subscribeSocket then
            // restores the listeners that onPause removed, and its listener checks prevent
            // double registration.
            if (!this.encodedSearchQuery.isEmpty()) {
                host.mSocket.emit("flight_search_key", encodedSearchQuery);
                DebugLog.logInfo("zz", "emit fligh search key || resume");

            }
            subscribeSocket();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Detaches the result listener, tells the server to drop the key, and stops the HTTP
            // task and both timers; onResume restores the key and the listeners. The reconnecting
            // listener is detached as well.
            if (host.mSocket.hasListeners(searchKey)) {
                DebugLog.logInfo("zz", "Off ke server");
                host.mSocket.off(searchKey, searchListener);
            }
            host.mSocket.off(reconnectingEvent, reconnectListener);
            host.mSocket.emit("flight_remove_key", encodedSearchQuery);
            if (searchTask != null) {
                searchTask.cancelSearch();
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (retryTimer != null) {
                retryTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns early while the adapter is missing or already holds flights, so an error never
     * replaces shown results. The retry button reruns the whole socket-plus-HTTP search through
     * retrySearch.
     */
    private void showError(String errorMessage) {
        if (adapter == null || adapter.getItemCount() > 0) {
            return;
        }
        // The message is also reported through host.analyticsHelper before it is shown.
        host.analyticsHelper.trackEvent("ErrorIF", "ListSearch", errorMessage);
        errorText.setText(errorMessage);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrySearch();
            }
        });
    }

    private void showErrorRes(int errorMessageRes) {
        showError(getString(errorMessageRes));
    }


    /**
     * Sorts detailCounts ascending so transit boxes appear non-stop first, and adds only options
     * that have no box yet. Repeated batches therefore append new choices without resetting boxes
     * the user has unchecked. New boxes start checked so a new option never hides results.
     */
    private void populateFilters() {
        Collections.sort(detailCounts);
        for (Integer detail : detailCounts) {
            if (!hasTransitFilter("" + detail)) {
                CheckBox c = new CheckBox(getActivity());
                if (detail == 1) {
                    // The tag holds the segment count as a string; hasTransitFilter matches on it
                    // and applyFilters parses it back to an integer.
                    c.setTag("" + detail);
                    c.setChecked(true);
                    c.setText(getString(R.string.Tiket_LIST_FLIGHT_NonStop));
                    transitFilterLayout.addView(c);
                } else {
                    c.setTag("" + detail);

                    c.setChecked(true);
                    // The quantity is the number of stops; for example, a detail count of 3 gives
                    // the plural text for 2 transits.
                    c.setText(getResources().getQuantityString(R.plurals.Tiket_LIST_FLIGHT_Transit, detail - 1, detail - 1));
                    transitFilterLayout.addView(c);
                }
                c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Any change in a checkbox re-filters immediately with setResult false.
                        applyFilters(false);
                    }
                });

            }
            transitTitleText.setVisibility(View.VISIBLE);
        }


        for (String airline : airlineNames) {
            if (!hasAirlineFilter(airline)) {
                CheckBox c = new CheckBox(getActivity());
                c.setChecked(true);
                c.setText(airline);
                c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        applyFilters(false);

                    }
                });
                airlinesFilterLayout.addView(c);
            }
            airlinesTitleText.setVisibility(View.VISIBLE);
        }


    }

    /**
     * A linear scan that matches on checkbox text, so the airline name alone identifies its filter
     * box.
     */
    private boolean hasAirlineFilter(String filter) {
        boolean found = false;
        for (int i = 0; i < airlinesFilterLayout.getChildCount(); i++) {
            CheckBox c = (CheckBox) airlinesFilterLayout.getChildAt(i);
            if (c.getText().toString().equals(filter)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Matches on the tag set by populateFilters, not on the shown text, which is a localized
     * plural.
     */
    private boolean hasTransitFilter(String filter) {
        boolean found = false;
        for (int i = 0; i < transitFilterLayout.getChildCount(); i++) {
            CheckBox c = (CheckBox) transitFilterLayout.getChildAt(i);
            if (c.getTag().equals(filter)) {
                found = true;
                break;
            }
        }
        return found;
    }


    /**
     * Collects the checked airline texts and the checked transit tags into allow-lists, gives both
     * to the adapter, then calls filterFlights. Every child is cast to CheckBox, so both layouts
     * must hold only checkboxes.
     */
    private void applyFilters(boolean setResult) {
        ArrayList<String> airlinesAllowed = new ArrayList<>();
        for (int i = 0; i < airlinesFilterLayout.getChildCount(); i++) {
            CheckBox c = (CheckBox) airlinesFilterLayout.getChildAt(i);
            if (c.isChecked()) {
                airlinesAllowed.add(c.getText().toString());
            }
        }
        adapter.setAirlineFilter(airlinesAllowed);
        ArrayList<Integer> stopsAllowed = new ArrayList<>();
        for (int i = 0; i < transitFilterLayout.getChildCount(); i++) {
            CheckBox c = (CheckBox) transitFilterLayout.getChildAt(i);
            if (c.isChecked()) {
                stopsAllowed.add(Integer.valueOf(c.getTag().toString()));
            }
        }
        adapter.setDetailCounts(stopsAllowed);

        adapter.filterFlights(setResult);
    }

    /**
     * The argument keys must match those read in onActivityCreated. Bundle(1) is only an initial
     * capacity hint; it holds six entries.
     */
    public static FlightListFragment newInstance(
            gSonFlightResultSocket searchResult, gSonSearch_queries sQOrTiket,
            AirportResult FlightAirportDetail, DataFlight flightQuery, int plusDay, boolean isReturn) {
        FlightListFragment myFragment = new FlightListFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("gSonFlightResult", searchResult);
        args.putParcelable("gSonSearch_queries", sQOrTiket);
        args.putParcelable("gSonDet", FlightAirportDetail);
        args.putParcelable("flight", flightQuery);
        args.putInt("plusday", plusDay);
        args.putBoolean("isReturn", isReturn);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // setShowAsAction is missing below Honeycomb, so the older branch adds the same item 99
        // without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            menu.addSubMenu(Menu.NONE, 99, 1, "Share")
                    .setIcon(R.drawable.ic_share).getItem();
        } else {
            menu.addSubMenu(Menu.NONE, 99, 1, "Share")
                    .setIcon(R.drawable.ic_share).getItem()
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 99 shares the list, and 98 is consumed with no action; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case 99:
                shareResult(adapter.getSearchResult());
                break;
            case 98:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Does nothing when there is no search result. Otherwise it builds a plain-text body from
     * fixed promotion lines, the route and date, and one block per flight in adapter.getFlights(),
     * then offers it through an ACTION_SEND chooser.
     */
    private void shareResult(SearchFlightResultSocket searchResult) {
        if (searchResult != null) {
            String body = getString(R.string.Tiket_Share_Subject) + "\n\n";

            body += "Download Travel App - http://download.travel-app.example" + " \n";
            body += "Become Our Fan on Facebook - http://www.facebook.com/TravelApp" + "\n";
            body += "http://www.travel-app.example" + "\n\n";

            // The share-body format string receives the route, written as
            // "city(code)->city(code)", and the query date.
            body += String.format(getString(R.string.Tiket_Share_Body), searchResult.result.airport.departure.city_name + "(" + searchResult.result.airport.departure.airport_code + ")" + "->" + searchResult.result.airport.arrival.city_name + "(" + searchResult.result.airport.arrival.airport_code + ")", searchResult.query_string.date + "\n\n") + "\n\n";
            for (gSonFlightResultSocket r : adapter.getFlights()) {
                body += r.airlines_name + "(" + r.flight_number + ")" + "\n";
                body += getString(R.string.Tiket_DETAIL_ORDER_HARGA) + " : " + AppUtils2.formatPrice(r.price_adult) + "\n";
                body += String.format(getString(R.string.Tiket_DETAIL_ORDER_PERGI), r.departure_time, r.arrival_time, r.duration) + "\n";
                // The stop line is added only when long_via is non-empty.
                if (!r.long_via.equals("")) {
                    body += r.stop + " (" + r.full_via + ")" + "\n";
                }
                body += "\n";
            }


            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(sharingIntent, "Share With"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_list_flight_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Must run before onActivityCreated uses the views. The progress bar is looked up by
     * android.R.id.empty rather than an app id.
     */
    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listViewDepaturer);
        flightNameText = (TextView) rootView.findViewById(R.id.textViewGoDetFlightName);
        dateText = (TextView) rootView.findViewById(R.id.textViewGoDetFlightDate);
        detailText = (TextView) rootView.findViewById(R.id.textViewGoDetFlightDetail);
        detailCard = (CardView) rootView.findViewById(R.id.cardViewDetailFlight);
        retryButton = (Button) rootView.findViewById(R.id.buttonError);
        progressBar = (ProgressBar) rootView.findViewById(android.R.id.empty);
        errorText = (TextView) rootView.findViewById(R.id.textViewError);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawerContent = (LinearLayout) rootView.findViewById(R.id.left_drawer);
        transitFilterLayout = (LinearLayout) rootView.findViewById(R.id.left_drawer_transit);
        airlinesFilterLayout = (LinearLayout) rootView.findViewById(R.id.left_drawer_maskapai);
        sortList = (ListView) rootView.findViewById(R.id.left_sort_list);
        airlinesTitleText = (TextView) rootView.findViewById(R.id.left_drawer_text_maskapai);
        transitTitleText = (TextView) rootView.findViewById(R.id.left_drawer_text_transit);
        tempText = (TextView) rootView.findViewById(R.id.textViewTemp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: host, the arguments and prefs must be set before setupSortList, which
        // reads prefs, and before the adapter is built. retrySearch runs last because it needs the
        // adapter, flightQuery and the views.
        super.onActivityCreated(savedInstanceState);
        host = (ListFlightPagerTitleStripSocket) getActivity();
        flightResult = getArguments().getParcelable("gSonFlightResult");
        searchQueries = getArguments().getParcelable("gSonSearch_queries");
        airportResult = getArguments().getParcelable("gSonDet");
        flightQuery = getArguments().getParcelable("flight");
        plusDay = getArguments().getInt("plusday");
        isReturn = getArguments().getBoolean("isReturn");
        prefs = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        token = prefs.getString("TokenIF", "");
        if (token.isEmpty()) {
            host.analyticsHelper.trackEvent("ErrorIF", "ListFlightSocket Missing Token", "TokenIF Empty  " + AppUtils.getDebugInfo());
            DebugLog.logInfo("zz", "TokenIF Empty");
        }
        setupSortList();
        // The return-leg adapter also receives the airport details, the outbound flight and the
        // search queries; the outbound adapter gets only flightQuery.
        if (isReturn) {
            adapter = new FlightResultAdapter2(getActivity(), R.layout.list_fligt_row, host.analyticsHelper, airportResult, flightResult, searchQueries);
            adapter.setActivity(getActivity());
        } else {
            adapter = new FlightResultAdapter2(getActivity(), R.layout.list_fligt_row, host.analyticsHelper, flightQuery);
            adapter.setActivity(getActivity());
        }
        recyclerView.setAdapter(adapter);


        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The drawer can only be swiped while it is open
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int i) {

            }

            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
        retrySearch();
    }




    /**
     * Gives the adapter the search, plusDay and getPulangPergi, then fills the route, the date
     * with a leg label and a passenger summary. For example, adult 2, child 1, infant 0 gives the
     * adult plural for 2 plus ", " and the child plural for 1. Any exception is swallowed, which
     * can leave the header partly filled.
     */
    private void updateHeader(SearchFlightResultSocket searchFlightResultSocket) {
        try {
            adapter.setSearch(searchFlightResultSocket, plusDay, flightQuery.getPulangPergi());
            flightNameText.setText(searchFlightResultSocket.result.airport.departure.city_name + "(" + searchFlightResultSocket.result.airport.departure.airport_code + ")" + " - " + searchFlightResultSocket.result.airport.arrival.city_name + "(" + searchFlightResultSocket.result.airport.arrival.airport_code + ")");

            if (isReturn) {

                dateText.setText(AppUtils2.reformatDateFull(searchFlightResultSocket.query_string.date) + " (" + getString(R.string.Tiket_LIST_FLIGHT_PULANG) + ")");
            } else {
                dateText.setText(AppUtils2.reformatDateFull(searchFlightResultSocket.query_string.date) + " (" + getString(R.string.Tiket_LIST_FLIGHT_PERGI) + ")");
            }
            String details = getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_DEWASA, searchFlightResultSocket.query_string.adult, searchFlightResultSocket.query_string.adult);
            if (searchFlightResultSocket.query_string.child > 0) {
                details += ", " + getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_ANAK, searchFlightResultSocket.query_string.child, searchFlightResultSocket.query_string.child);
            }
            if (searchFlightResultSocket.query_string.infant > 0) {
                details += ", " + getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_BAYI, searchFlightResultSocket.query_string.infant, searchFlightResultSocket.query_string.infant);
            }
            detailText.setText(details);
            if (Build.VERSION.SDK_INT >= 21) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds both distinct lists from every flight the adapter holds, not just the latest batch;
     * for example, flights with 1, 2 and 1 segments give detailCounts [1, 2].
     */
    private void collectFilterOptions() {
        try {
            detailCounts.clear();
            airlineNames.clear();
            for (gSonFlightResultSocket result : adapter.getAllFlights()) {

                if (!detailCounts.contains(result.flight_detail.size())) {
                    detailCounts.add(result.flight_detail.size());
                }
                if (!airlineNames.contains(result.airlines_name)) {
                    airlineNames.add(result.airlines_name);
                }
            }
            populateFilters();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Called from the socket thread with forceApply false and from onPostExecute with true. The
     * adapter is changed on the caller's thread before the UI work is posted. removeAirlines gets
     * the batch's maskapai before that batch's flights are added.
     */
    private void handleSearchResult(final SearchFlightResultSocket result, final boolean forceApply) {
        if (result.result.result.size() > 0) {
            adapter.removeAirlines(result.result.maskapai);
            for (gSonFlightResultSocket r : result.result.result) {
                adapter.addFlight(r);
            }
        }


        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateCount++;
                    tempText.setText("new data!! " + updateCount);
                    if (result != null) {
                        // A process-wide static, overwritten by whichever batch arrives last.
                        AppConstants.currencyCode = result.currency;
                    }

                    if (forceApply) {
                        updateHeader(result);
                    }

                    // Views are updated, filters rebuilt and the sort reapplied only for a
                    // non-empty batch, so an empty batch leaves the progress bar as it is.
                    if (result.result.result.size() > 0) {
                        errorText.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        collectFilterOptions();
                        // Re-read from preferences instead of the field, so the latest stored
                        // choice applies.
                        sortMode = prefs.getInt("SortingBy", 2);
                        sortResults(sortMode, true);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    // Re-runs the HTTP search after a delay while the socket is not in use
    private void scheduleRetry() {
        // Returns at once while host.socketOk is set. Otherwise each call arms one 5-second timer
        // whose new SearchFlightTask calls back here on success, forming a loop that stops after
        // MAX_RETRY_COUNT rounds; retryCount increases only when a timer is armed.
        if (host.socketOk) {
            return;
        }
        try {
            if (retryCount < MAX_RETRY_COUNT) {
                if (retryTimer != null) {
                    retryTimer.cancel();
                }
                if (retryTimer != null) {
                    retryTimer.cancel();
                }
                // Interval equals duration and onTick is empty, so only onFinish matters.
                retryTimer = new CountDownTimer(5 * 1000, 5 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        searchTask = new SearchFlightTask();
                        if (Build.VERSION.SDK_INT >= 11) {
                            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flightQuery);
                        } else {
                            searchTask.execute(flightQuery);
                        }
                    }
                };
                retryTimer.start();
                retryCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier timer first, so only the latest 30-second window counts. When it ends
     * with no flights, the error depends on network availability.
     */
    private void startTimeout() {
        try {


            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            timeoutTimer = new CountDownTimer(30 * 1000, 30 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {

                        if (adapter.getItemCount() == 0) {
                            if (!AppUtils2.isNetworkAvailable(getActivity())) {
                                showErrorRes(R.string.err_connectionError);
                            } else {
                                showErrorRes(R.string.err_flightNotFound);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            timeoutTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "date#origin#destination#adult#child#infant" and encodes it as the event key. For
     * example, an outbound A-to-B search with 2 adults, 1 child and 0 infants is
     * "<date>#A#B#2#1#0" before encoding. The key and token are wrapped in a SocketSearchQuery,
     * serialized and encoded again. When offline, neither the socket nor HTTP is used, and only
     * the connection error is shown.
     */
    private void startSearch(DataFlight flightQuery) {
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            DebugLog.logInfo("zz", host.mSocket.connected() + " : status");
            if (!isReturn) {
                Calendar g = Calendar.getInstance();
                g.setTime(flightQuery.getDatePergi());
                g.add(Calendar.DATE, plusDay);
                searchKey = AppUtils2.formatDate(g.getTime()) + "#" + flightQuery.getDari() + "#" + flightQuery.getKe();
            } else {
                Calendar g = Calendar.getInstance();
                g.setTime(flightQuery.getDatePulang());
                g.add(Calendar.DATE, plusDay);
                searchKey = AppUtils2.formatDate(g.getTime()) + "#" + flightQuery.getKe() + "#" + flightQuery.getDari();
            }//date#ori#dest#adult#child#infant
            searchKey += "#" + flightQuery.getDewasa() + "#" + flightQuery.getAnak() + "#" + flightQuery.getBayi();
            searchKey = AppUtils2.encodeBase64(searchKey);
            // replace removes every newline, not only the last one, and runs only when the key
            // ends with one.
            if (searchKey.endsWith("\n")) {
                searchKey = searchKey.replace("\n", "");
            }
            SocketSearchQuery searchQuery = new SocketSearchQuery();
            searchQuery.setSearch_key(searchKey);
            searchQuery.setToken(token);
            encodedSearchQuery = AppUtils2.encodeBase64(new Gson().toJson(searchQuery));
            // Subscribing before the emit means results sent right after the emit already have a
            // listener.
            subscribeSocket();

            DebugLog.logInfo("zz", "emit fligh search key || search emit key : " + encodedSearchQuery);
            host.mSocket.emit("flight_search_key", encodedSearchQuery);

            searchTask = new SearchFlightTask();
            if (Build.VERSION.SDK_INT >= 11) {
                // The HTTP task uses the field this.flightQuery; the parameter only feeds the
                // socket key.
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.flightQuery);
            } else {
                searchTask.execute(this.flightQuery);
            }
        } else {
            showErrorRes(R.string.err_connectionError);
            DebugLog.logInfo("zz", "Socket not connected");
        }

    }

    /**
     * The listener checks keep startSearch and onResume from stacking duplicate listeners for
     * the same event.
     */
    private void subscribeSocket() {
        if (!host.mSocket.hasListeners(searchKey)) {
            DebugLog.logInfo("zz", "On ke server with key : " + searchKey);
            host.mSocket.on(searchKey, searchListener);
        }
        if (!host.mSocket.listeners(reconnectingEvent).contains(reconnectListener)) {
            DebugLog.logInfo("zz", "On reconnecting ke server");
            host.mSocket.on(reconnectingEvent, reconnectListener);
        }
    }

    /**
     * Entry point for the first search and for the error button. It resets the retry budget and
     * shows progress, and it asks the host to connect before the search emits.
     */
    public void retrySearch() {
        try {
            retryCount = 0;
            progressBar.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            host.ensureConnected();
            startSearch(flightQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-static inner class that reads the fragment's isReturn, plusDay, token and activity.
     * The parsed response is kept in searchResult so onPostExecute can see it.
     */
    class SearchFlightTask extends AsyncTask<DataFlight, Void, Boolean> {
        SearchFlightResultSocket searchResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
         * handleResult does not run for a cancelled search.
         */
        private void cancelSearch() {
            this.cancel(true);
        }

        @Override
        protected Boolean doInBackground(DataFlight... flight) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            Boolean result = true;
            Map<String, String> params;
            String searchStrings;
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                WebFetcher web = new WebFetcher("https://api.travel-app.example/v1/flight/search", getActivity());
                params = new HashMap<>();
                if (!isReturn) {
                    Calendar g = Calendar.getInstance();
                    g.setTime(flight[0].getDatePergi());
                    g.add(Calendar.DATE, plusDay);
                    params.put("date", AppUtils2.formatDate(g.getTime()));
                    params.put("d", flight[0].getDari());
                    params.put("a", flight[0].getKe());
                } else {
                    Calendar g = Calendar.getInstance();
                    g.setTime(flight[0].getDatePulang());
                    g.add(Calendar.DATE, plusDay);
                    params.put("date", AppUtils2.formatDate(g.getTime()));
                    params.put("d", flight[0].getKe());
                    params.put("a", flight[0].getDari());
                }

                params.put("adult", String.valueOf(flight[0].getDewasa()));
                params.put("child", String.valueOf(flight[0].getAnak()));
                params.put("infant", String.valueOf(flight[0].getBayi()));
                params.put("access_token", token);

                searchStrings = web.get("", params);
                searchResult = new Gson().fromJson(searchStrings, SearchFlightResultSocket.class);
            } catch (Exception g) {
                g.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }

        /**
         * Branches on searchResult, not on the Boolean. If the result is null and the network is
         * up, it reopens TiketTabActivity with clear-top and finishes this activity; if null and
         * offline, it shows the connection error. A "success" status (any case) merges the flights
         * with forceApply true, restarts the timeout and schedules a retry; any other status shows
         * the server's message.
         */
        protected void handleResult(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                AppUtils2.handleCabinResponse(searchResult, getActivity(), host.analyticsHelper);
                if (searchResult == null) {
                    if (AppUtils2.isNetworkAvailable(getActivity())) {
                        Intent flightIntent = new Intent(getActivity(), TiketTabActivity.class);
                        flightIntent.putExtra("flight", true);
                        flightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(flightIntent);
                        getActivity().finish();

                    } else {
                        showErrorRes(R.string.err_connectionError);
                    }

                } else {
                    if (searchResult.status.equalsIgnoreCase("success")) {
                        updateHeader(searchResult);
                        handleSearchResult(searchResult, true);
                        startTimeout();
                        DebugLog.logInfo("zz", "Socket Connection Status : " + host.mSocket.connected());
                        DebugLog.logInfo("zz", "USE SOCKET : " + host.socketOk);
                        try {
                            if (searchResult.result.airport.arrival.images != null && searchResult.result.airport.arrival.images.size() > 0) {

                                String imagesel = searchResult.result.airport.arrival.images.get(AppUtils2.randomInt(searchResult.result.airport.arrival.images.size()));
                            }
                        } catch (Exception g) {
                            g.printStackTrace();
                        }
                        scheduleRetry();

                    } else {
                        showError(searchResult.message);
                    }
                }
            } catch (Exception e) {
                e.toString();
                // The isAdded check is needed because showErrorRes calls getString, which needs an
                // attached fragment.
                if (isAdded()) {
                    showErrorRes(R.string.err_connectionError);
                }
            }
        }
    }


    /**
     * Indices 0 to 4 are promo, price, earliest departure, latest departure and airline, in the
     * same order as the labels in setupSortList. Any other value leaves the order unchanged but
     * still reapplies the filters.
     */
    private void sortResults(int sortMode, boolean setResult) {
        if (sortMode == 0) {
            adapter.sortByPromo();
        } else if (sortMode == 1) {
            adapter.sortByPrice();
        } else if (sortMode == 2) {
            adapter.sortByDepartureTime();
        } else if (sortMode == 3) {
            adapter.sortByDepartureTimeDesc();
        } else if (sortMode == 4) {
            adapter.sortByAirline();
        }
        applyFilters(setResult);
    }

    /**
     * The label order must match the indices in sortResults. The highlighted row comes from the
     * stored "SortingBy" value.
     */
    public void setupSortList() {

        ArrayList<String> sortLabels = new ArrayList<String>();
        sortLabels.add(getString(R.string.Tiket_LIST_FLIGHT_DIALOG_SORT_LIST_PROMO));
        sortLabels.add(getString(R.string.Tiket_LIST_FLIGHT_DIALOG_SORT_LIST_LOWEST_PRICE));
        sortLabels.add(getString(R.string.Tiket_LIST_FLIGHT_DIALOG_SORT_LIST_EARLIEST_DEPARTURTIME));
        sortLabels.add(getString(R.string.Tiket_LIST_FLIGHT_DIALOG_SORT_LIST_LATEST_DEPARTURTIME));
        sortLabels.add(getString(R.string.Tiket_LIST_FLIGHT_DIALOG_SORT_LIST_BY_AIRLINES));
        SortAdapter sortAdapter = new SortAdapter(getActivity(), R.layout.sort_flight_row_drop_down_item, sortLabels);

        sortMode = prefs.getInt("SortingBy", 2);
        sortAdapter.setSelectedPosition(sortMode);

        sortList.setAdapter(sortAdapter);
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {


                // The choice is stored with a synchronous commit, so later batches read it in
                // handleSearchResult. The sort is then reapplied with setResult false, and the
                // list redraws its highlight.
                sortMode = position;
                sortAdapter.setSelectedPosition(sortMode);
                SharedPreferences.Editor insertPref = prefs.edit();
                insertPref.putInt("SortingBy", position);
                insertPref.commit();
                sortResults(position, false);
                drawerLayout.closeDrawers();
                sortAdapter.notifyDataSetChanged();

            }
        });


    }

}
