/*
 * Loads and shows one list of flight search results, for the outbound direction or, when isReturn
 * is set, the return direction, and lets the user filter, sort and share them. onActivityCreated
 * reads the arguments stored by newInstance, builds the adapter and starts a SearchTask. Each
 * parsed response goes to searchListener, which fills the adapter, marks a suggested flight and
 * schedules UpdateTask polls; each poll either reloads through a new search or polls again. Both
 * task kinds raise the shared retryCount, which bounds retries and polling, and resultsShown keeps
 * later errors from replacing results already on screen. Handlers are created in
 * onActivityCreated, paused in onPause, reposted in onResume and dropped in onDestroy, while
 * PromoTask marks discounted round-trip pairings.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.adapter.FlightResultAdapter;
import indonesia.flight.data.DataFlight;
import indonesia.flight.gson.gSonDet;
import indonesia.flight.gson.gSonFLightRoundTripPromo;
import indonesia.flight.gson.gSonFLightUpdate;
import indonesia.flight.gson.gSonFlightResult;
import indonesia.flight.gson.gSonSearchFlightUsed;
import indonesia.flight.gson.gSonSearch_queries;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterListener extends Fragment
{
    /**
     * Read from shared preferences under "Token" in onActivityCreated and sent with every request;
     * it stays empty when nothing was saved.
     */
    private String token = "";
    private SharedPreferences prefs;
    /**
     * Each field holds the newest task of its kind; starting another overwrites it, so cancelTask
     * in retrySearch, onPause and onDestroy reaches only the newest.
     */
    private UpdateTask updateTask;
    private SearchTask searchTask;
    private PromoTask promoTask;
    /**
     * Argument from newInstance; on a return page its flight_id is the departure the promo check
     * asks about and matches the response against.
     */
    private gSonFlightResult flightResult;
    private gSonSearch_queries searchQueries;
    private gSonDet goDet;
    /**
     * Discounted return options from the last promo check, kept only when present in the adapter
     * list; null until a check finds the matching departure.
     */
    private List<gSonFLightRoundTripPromo.FlightInfo> roundTripFlights;
    private Handler searchHandler;
    private Handler updateHandler;
    private Runnable updateRunnable;
    private Runnable searchRunnable;
    /**
     * Set in onPause when a poll was waiting on its handler; onResume posts it again.
     */
    private boolean searchPending = false;
    private boolean updatePending = false;
    /**
     * Shared by SearchTask and UpdateTask, each adding one in onPreExecute, and reset only by
     * retrySearch; the listeners stop rescheduling once it passes 5, or 3 for a non-200 update
     * status.
     */
    private int retryCount = 0;
    /**
     * Turns true on the first non-empty search result and is never set back; once true, later
     * failures leave the list on screen instead of showing an error.
     */
    private boolean resultsShown = false;
    private FlightResultAdapter adapter;
    private DataFlight flight;
    /**
     * Days added to the saved date for every search, update and promo request and for the share
     * link; 0 uses the saved date itself.
     */
    private int plusDay = 0;
    private boolean isReturn = false;
    private gSonSearchFlightUsed searchResult;
    /**
     * These three lists collect every distinct airline name, segment count and time slot seen in
     * search responses; updateFilters uses them as the allow-all filter when the user picked
     * nothing for that attribute.
     */
    private ArrayList<String> airlineNames = new ArrayList();
    private ArrayList<Integer> transitCounts = new ArrayList();
    private ArrayList<Integer> timeSlots = new ArrayList();

    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    private ProgressBar progressBar;
    private TextView filterText;
    private TextView sortText;
    private LinearLayout sortButton;
    private LinearLayout filterButton;
    private TextView errorText;
    private FrameLayout filterLayout;

    ImageView  errorImage;
    private Button errorButton;
    Button emptyButton;

    private TextView goDetailName;
    private TextView goDetailDate;
    private TextView goDetailDetail;
    private CardView detailCard;
    private ListFlightPagerTitleStrip host;

    private boolean hasPendingFilter = false;
    /**
     * Selected sort, 0 to 4 as mapped in applySort; sent to SortActivity and replaced by its
     * result.
     */
    private int sortType = 0;
    /**
     * Departure flight ids that have at least one discounted return, gathered by PromoTask and
     * applied by markRoundTripDeparts.
     */
    private List<String> roundTripDepartIds = new ArrayList();
    private List<PromoTask> activeTasks = new ArrayList();

    /**
     * The user's current filter choices, replaced whole by applyFilters; an empty list means no
     * restriction on that attribute.
     */
    public ArrayList<String> filterAirlines = new ArrayList();
    public ArrayList<Integer> filterTransits = new ArrayList();
    public ArrayList<Integer> filterTimes = new ArrayList();

    /**
     * Set on the first non-empty search of a round trip so the promo check starts only once; later
     * responses reapply the stored marks instead.
     */
    private boolean roundTripRequested = false;
    /**
     * Asks the next updateFilters call to scroll the list to position 0; that call clears it
     * again.
     */
    private boolean needsScrollToTop = false;


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Tasks are cancelled and queued runnables removed before the handlers are nulled; the
            // listeners check the handlers for null before posting, so nothing is scheduled
            // through them afterwards.
            if (searchTask != null)
                searchTask.cancelTask();
            searchTask = null;

            if (updateTask != null)
                updateTask.cancelTask();
            updateTask = null;

            if (updateHandler != null)
            {
                updateHandler.removeCallbacks(updateRunnable);
                updateHandler = null;
            }

            if (updateRunnable != null)
                updateRunnable = null;

            if (searchHandler != null)
            {
                searchHandler.removeCallbacks(searchRunnable);
                searchHandler = null;
            }
            if (searchRunnable != null)
                searchRunnable = null;

            if (promoTask != null)
                promoTask.cancelTask();
            promoTask = null;

            // A cancelled AsyncTask skips onPostExecute, so none of these promo tasks touches the
            // views after this.
            if (activeTasks != null) {
                for ( PromoTask task : activeTasks) {
                    task.cancelTask();
                }
                activeTasks.clear();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onPause()
    {
        super.onPause();
        try
        {
            // A posted Runnable waits as a message with what 0, so hasMessages(0) tells whether
            // a poll was waiting.
            if (updateHandler != null)
            {
                updatePending = updateHandler.hasMessages(0);
                updateHandler.removeCallbacks(updateRunnable);
            }
            if (searchHandler != null)
            {
                searchPending = searchHandler.hasMessages(0);
                searchHandler.removeCallbacks(searchRunnable);
            }
            // Promo work is cancelled outright, not paused; onResume does not restart it, and
            // roundTripRequested stays true, so the check is not asked again.
            if (promoTask != null)
                promoTask.cancelTask();
            promoTask = null;
            if (activeTasks != null)
            {
                for (PromoTask task : activeTasks) {
                   task.cancelTask();
                }
                activeTasks.clear();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Closes the drawer only when the END-side one is open and reports whether it did; false also
     * covers a layout that is not bound yet.
     */
    public boolean closeDrawer()
    {
        boolean isOpen = false;
        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(Gravity.END)))
        {
            drawerLayout.closeDrawers();
            DebugLog.logInfo("zz", "close drawer");
            isOpen = true;
        }
        else
        {
            DebugLog.logInfo("zz", "drawer not opened");
        }
        return isOpen;
    }

    public void onResume()
    {
        super.onResume();
        // Posts again the polls that onPause took off.
        if (updatePending)
            updateHandler.postDelayed(updateRunnable, 2000L);
        // Both delays restart in full, so a poll that was about to run waits another 2 s, or 8 s
        // for a search.
        if (searchPending)
            searchHandler.postDelayed(searchRunnable, 8000L);
        // Clearing both flags keeps a second onResume without an onPause between from posting the
        // same poll twice.
        updatePending = false;
        searchPending = false;
    }

    /**
     * Shows the error with the empty-state button, which finishes the host activity instead of
     * retrying; the update listener uses it when polling has run out.
     */
    private void showError(String message)
    {
        errorText.setText(message);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FilterListener.this.getActivity().finish();
            }
        });
    }

    /**
     * Same display, but with the retry button wired to retrySearch; the error image is left as it
     * was.
     */
    private void showErrorWithRetry(String message)
    {
        errorText.setText(message);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorButton.setVisibility(View.VISIBLE);
        errorButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FilterListener.this.retrySearch();
            }
        });
    }

    /**
     * Resolves the string resource and shows it with the retry button.
     */
    private void showErrorResource(int resourceId)
    {
        showErrorWithRetry(getString(resourceId));
    }

    /**
     * Stores the selections by reference and refilters. needsScrollToTop is set after
     * updateFilters has returned, so the scroll to the top happens on the next updateFilters call,
     * not this one.
     */
    public void applyFilters(boolean prioritizeSSS, ArrayList<String> selectedAirlines, ArrayList<Integer> selectedTransits, ArrayList<Integer> selectedTimes)
    {
        this.filterAirlines = selectedAirlines;
        this.filterTransits = selectedTransits;
        this.filterTimes = selectedTimes;
        updateFilters(prioritizeSSS);
        this.needsScrollToTop = true;
    }

    public void updateFilters(boolean prioritizeSSS)
    {
        // The filter label turns red while any of the three user lists is non-empty.
        if ((this.filterTimes.isEmpty()) && (this.filterAirlines.isEmpty()) && (this.filterTransits.isEmpty()))
            this.filterText.setTextColor(getResources().getColor(R.color.all_text_color));
        else
            this.filterText.setTextColor(getResources().getColor(R.color.fab_color_button_red));
        // An empty user list is replaced by the full list of values seen, so that attribute lets
        // every result through. Example: filterTimes empty and timeSlots [1, 2] gives
        // setTimeFilter([1, 2]).
        if (this.filterTimes.isEmpty())
            this.adapter.setTimeFilter(this.timeSlots);
        else
            this.adapter.setTimeFilter(this.filterTimes);
        if (this.filterTransits.isEmpty())
            this.adapter.setSegmentFilter(this.transitCounts);
        else
            this.adapter.setSegmentFilter(this.filterTransits);
        if (this.filterAirlines.isEmpty())
            this.adapter.setAirlineFilter(this.airlineNames);
        else
            this.adapter.setAirlineFilter(this.filterAirlines);
        // The adapter applies the three filters together; prioritizeSSS is passed on unchanged.
        this.adapter.applyFilters(prioritizeSSS);
        if (this.needsScrollToTop)
        {
            this.recyclerView.smoothScrollToPosition(0);
            this.needsScrollToTop = false;
        }
    }

    /**
     * Stores every argument under the key onActivityCreated reads back, so each key string must
     * match in both places.
     */
    public static FilterListener newInstance(gSonFlightResult result, gSonSearch_queries searchQueries, gSonDet goDet, DataFlight flight, int plusDay, boolean isReturn)
    {
        FilterListener fragment = new FilterListener();
        Bundle args = new Bundle(1);
        args.putParcelable("gSonFlightResult", result);
        args.putParcelable("gSonSearch_queries", searchQueries);
        args.putParcelable("gSonDet", goDet);
        args.putParcelable("flight", flight);
        args.putInt("plusday", plusDay);
        args.putBoolean("isReturn", isReturn);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint({"NewApi"})
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Below Honeycomb there is no action bar, so the item is only added to the menu; from
        // Honeycomb on, SHOW_AS_ACTION_ALWAYS puts it in the bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            // Id 99 is the one onOptionsItemSelected routes to shareFlight.
            menu.addSubMenu(0, 99, 1, "Share").setIcon(R.drawable.ic_share).getItem();
            return;
        }
        menu.addSubMenu(0, 99, 1, "Share").setIcon(R.drawable.ic_share).getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    /**
     * Id 99 shares, id 98 is consumed with no action, and any other id goes to the superclass,
     * whose answer is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case 98:
                break;
            case 99:
                shareFlight();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Does nothing until a search has stored searchResult. Builds plain text from the route, the
     * searched date and each result getDisplayedResults returns, in that order, then offers it
     * through an ACTION_SEND chooser.
     */
    private void shareFlight()
    {
        if (this.searchResult != null)
        {
            String text = getString(R.string.Tiket_Share_Subject) + "\n\n";
            text += "Download Skyway Travel - http://download.skywaytravel.example \n";
            text += "Become Our Fan on Facebook - http://www.facebook.com/SkywayTravel\n";
            text += "http://www.skywaytravel.example\n\n";
            // Route and date come from go_det of the latest response, so the text shows what the
            // server answered.
            text += String.format(getString(R.string.Tiket_Share_Body), this.searchResult.go_det.dep_airport.location_name + "(" + this.searchResult.go_det.dep_airport.airport_code + ")->" + this.searchResult.go_det.arr_airport.location_name + "(" + this.searchResult.go_det.arr_airport.airport_code + ")", this.searchResult.go_det.date + "\n\n") + "\n\n";
            // On a return page the link swaps origin and destination and uses the return date; the
            // date is shifted by plusDay, matching what the page searched.
            if (this.isReturn)
                text += "https://www.skywaytravel.example/flightSearch?d=" + this.flight.getKe() + "&a=" + this.flight.getDari() + "&date=" + AppUtils2.formatDatePlusDays(this.flight.getDatePulang(), plusDay) + "&ret_date=&adult=" + this.flight.getDewasa() + "&child=" + this.flight.getAnak() + "&infant=" + this.flight.getBayi() + " \n\n";
            else
                text += "https://www.skywaytravel.example/flightSearch?d=" + this.flight.getDari() + "&a=" + this.flight.getKe() + "&date=" + AppUtils2.formatDatePlusDays(this.flight.getDatePergi(), plusDay) + "&ret_date=&adult=" + this.flight.getDewasa() + "&child=" + this.flight.getAnak() + "&infant=" + this.flight.getBayi() + " \n\n";
            Iterator<gSonFlightResult> iterator = this.adapter.getDisplayedResults().iterator();
            while (iterator.hasNext())
            {
                gSonFlightResult result = iterator.next();
                text += result.airlines_name + "(" + result.flight_number + ")\n";
                text += getString(R.string.Tiket_DETAIL_ORDER_HARGA) + " : " + AppUtils2.formatPrice(result.price_adult) + "\n";
                text += String.format(getString(R.string.Tiket_DETAIL_ORDER_PERGI), result.simple_departure_time, result.simple_arrival_time, result.duration) + "\n";
                // A stop line is added only when long_via is non-empty; it prints stop and
                // full_via.
                if (!result.long_via.equals(""))
                    text += result.stop + " (" + result.full_via + ")\n";
                text += "\n";
            }
            text += "\n" + getString(R.string.Tiket_share_Body1) + "\n";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "Share With"));
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Required for onCreateOptionsMenu to be called, which adds the share item.
            setHasOptionsMenu(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // false keeps the view detached, because the fragment manager adds it to container itself.
        View view = inflater.inflate(R.layout.activity_list_flight_fragment, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Keeps every view the other methods touch; later UI code dereferences these without null
     * checks, so the layout needs each id, with the progress bar under android.R.id.empty.
     */
    private void bindViews(View view)
    {
        this.recyclerView = (RecyclerView)view.findViewById(R.id.listViewDepaturer);
        this.goDetailName = ((TextView)view.findViewById(R.id.textViewGoDetFlightName));
        this.goDetailDate = ((TextView)view.findViewById(R.id.textViewGoDetFlightDate));
        this.goDetailDetail = ((TextView)view.findViewById(R.id.textViewGoDetFlightDetail));
        this.detailCard = ((CardView)view.findViewById(R.id.cardViewDetailFlight));
        this.errorButton = ((Button)view.findViewById(R.id.buttonError));
        this.progressBar = ((ProgressBar)view.findViewById(android.R.id.empty));
        this.errorText = ((TextView)view.findViewById(R.id.textViewError));
        this.drawerLayout = ((DrawerLayout)view.findViewById(R.id.drawer_layout));
        this.errorImage = ((ImageView)view.findViewById(R.id.imgViewError));
        this.emptyButton = ((Button)view.findViewById(R.id.buttonEmpty));
        this.filterText = ((TextView)view.findViewById(R.id.tvFilter));
        this.sortText = ((TextView)view.findViewById(R.id.tvSort));
        this.sortButton = ((LinearLayout)view.findViewById(R.id.btntSort));
        this.filterButton = ((LinearLayout)view.findViewById(R.id.btntFilter));
        this.filterText = ((TextView)view.findViewById(R.id.tvFilter));
        this.filterLayout = ((FrameLayout)view.findViewById(R.id.layoutFilter));
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The cast ties this fragment to ListFlightPagerTitleStrip as host; any other activity
        // throws ClassCastException here.
        this.host = ((ListFlightPagerTitleStrip)getActivity());
        this.flightResult = ((gSonFlightResult)getArguments().getParcelable("gSonFlightResult"));
        this.searchQueries = ((gSonSearch_queries)getArguments().getParcelable("gSonSearch_queries"));
        this.goDet = ((gSonDet)getArguments().getParcelable("gSonDet"));
        this.flight = ((DataFlight)getArguments().getParcelable("flight"));
        this.plusDay = getArguments().getInt("plusday");
        this.isReturn = getArguments().getBoolean("isReturn");
        this.prefs = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        this.token = this.prefs.getString("Token", "");

        // A missing token is only logged and tracked; the search below still runs with an empty
        // token.
        if (this.token.isEmpty())
        {
            this.host.analyticsHelper.trackEvent("ErrorIF", "ListFlight Missing Token", "Token Tiket Empty " + AppUtils.getDeviceName());
            DebugLog.logInfo("zz", "Token Tiket Empty");
        }

        // Handlers are created here and nulled in onDestroy; onPause only takes a waiting poll off,
        // and onResume posts it again. A page made again starts its search over below, so a poll
        // noted before is dropped.
        this.searchPending = this.updatePending = false;
        this.searchHandler = new Handler();

        this.updateHandler = new Handler();

        // Polls use plain execute, while the search paths use the thread pool from Honeycomb on.
        this.updateRunnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    FilterListener.this.updateTask = new FilterListener.UpdateTask(FilterListener.this.updateListener);
                    FilterListener.this.updateTask.execute(new DataFlight[] { FilterListener.this.flight });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        // Posted 8 s after a search that returned an empty list; each run starts a fresh
        // SearchTask, which raises retryCount again.
        this.searchRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    searchTask = new SearchTask(searchListener);
                    // executeOnExecutor exists only from Honeycomb; with THREAD_POOL_EXECUTOR the
                    // search need not wait behind other AsyncTasks on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new DataFlight[]{flight});
                        return;
                    }
                    searchTask.execute(new DataFlight[]{flight});
                    return;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        // Request code 2 is the one onActivityResult checks to take the chosen sort.
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(FilterListener.this.getContext(), SortActivity.class);
                intent.putExtra(SortActivity.EXTRA_SORT_TYPE, FilterListener.this.sortType);
                startActivityForResult(intent, 2);
            }
        });

        // The dialog receives this fragment's own list objects and the adapter, so both sides see
        // the same lists.
        this.filterButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FilterListener.this.host.showFullScreen(new FlightFilterDialog(Boolean.valueOf(FilterListener.this.isReturn), FilterListener.this, FilterListener.this.adapter, FilterListener.this.goDet, FilterListener.this.flightResult, FilterListener.this.flight, FilterListener.this.searchQueries, FilterListener.this.transitCounts, FilterListener.this.airlineNames, FilterListener.this.filterTransits, FilterListener.this.filterAirlines, FilterListener.this.filterTimes, FilterListener.this.timeSlots));
            }
        });

        // Return pages build the adapter from goDet, flightResult and searchQueries, outbound
        // pages only from flight. Both start the first search at once, without the 8 s delay used
        // for empty-result retries.
        if (isReturn)
        {
            adapter = new FlightResultAdapter(getActivity(), host.analyticsHelper, goDet, flightResult, searchQueries);
            adapter.setActivity(getActivity());
            try {
                searchTask = new SearchTask(searchListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new DataFlight[]{flight});
                }else
                {
                    searchTask.execute(new DataFlight[]{flight});
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        else
        {
            this.adapter = new FlightResultAdapter(getActivity(), host.analyticsHelper, flight);
            this.adapter.setActivity(getActivity());
            try {
                searchTask = new SearchTask(searchListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new DataFlight[]{flight});
                }
                else
                {
                    searchTask.execute(new DataFlight[]{flight});
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // The adapter is attached before any result exists; onSearchReceived fills it later on the
        // main thread.
        this.recyclerView.setAdapter(this.adapter);
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer from opening by swipe; the listener unlocks it
        // while open and locks it again when closed.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            public void onDrawerStateChanged(int newState)
            {
            }

            public void onDrawerSlide(View drawerView, float slideOffset)
            {
            }

            public void onDrawerOpened(View drawerView)
            {
                FilterListener.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            public void onDrawerClosed(View drawerView)
            {
                FilterListener.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });

    }

    /**
     * Cancels pending polls and running tasks, then starts over with a zero retry budget. The
     * handlers are kept, so the new search schedules its retries and update polls as the first
     * did.
     */
    public void retrySearch()
    {
        try
        {
            this.progressBar.setVisibility(View.VISIBLE);
            if (this.searchHandler != null)
            {
                this.searchHandler.removeCallbacks(this.searchRunnable);
            }
            if (this.updateHandler != null)
            {
                this.updateHandler.removeCallbacks(this.updateRunnable);
            }
            if (this.searchTask != null)
                this.searchTask.cancelTask();
            if (this.updateTask != null)
                this.updateTask.cancelTask();
            this.errorText.setVisibility(View.GONE);

            this.errorButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            // resultsShown is not reset, so if results were shown before, failures of this new
            // search still show no error.
            this.retryCount = 0;
            try {
                this.searchTask = new SearchTask(this.searchListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new DataFlight[]{flight});
                }
                else
                {
                    searchTask.execute(new DataFlight[]{flight});
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for each non-null search response. A non-empty departures list
     * reloads the adapter and schedules an update poll; an empty list schedules another search; a
     * missing list either starts an update check or shows the server's error.
     */
    private SearchListener searchListener = new SearchListener()
    {
        @Override
        public void onSearchReceived(gSonSearchFlightUsed data)
        {
            try {
                // currencyCode is a shared static, so the currency in this response applies to
                // every other reader of AppConstants.
                AppUtils2.handleDiagnostic(data.diagnostic, getActivity(),
                        host.analyticsHelper, false);
                if (data.diagnostic != null)
                    AppConstants.currencyCode = data.diagnostic.currency;
                if (data.departures != null) {
                    if (data.departures.result.size() > 0) {
                        // Kept for shareFlight, which reads go_det of the latest response.
                        searchResult = data;
                        data.round_trip = flight.getPulangPergi();
                        adapter.setSearchParams(data, plusDay, flight.getPulangPergi());
                        // Both limits start at their maximum so the first result qualifies; a
                        // later one needs no more segments, no higher price and a departure
                        // strictly inside the day's window.
                        Double cheapestPrice = Double.MAX_VALUE;
                        int transitCount = Integer.MAX_VALUE;
                        int i = 0;
                        int cheapestIndex = 0;
                        Date cheapestDeparture = null;
                        Date startTimeLimit;
                        Date endTimeLimit;
                        Calendar searchDate = Calendar.getInstance();
                        searchDate.setTime(AppUtils2.parseDate(data.go_det.date));
                        // preferred departure window depends on the day of the week
                        if (searchDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                        {
                            // after and before are exclusive, so on a Saturday a departure at
                            // exactly 07:59 or 12:00 does not qualify.
                            startTimeLimit = AppUtils2.parseTime("07:59");
                            endTimeLimit = AppUtils2.parseTime("12:00");
                        }
                        else if (searchDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                        {
                            startTimeLimit = AppUtils2.parseTime("14:59");
                            endTimeLimit = AppUtils2.parseTime("18:00");
                        }
                        else
                        {
                            startTimeLimit = AppUtils2.parseTime("08:59");
                            endTimeLimit = AppUtils2.parseTime("12:00");
                        }
                        // Emptying the adapter first lets the index i line up with each result's
                        // position among those added below, which getResult(cheapestIndex) relies
                        // on.
                        adapter.clearResults();
                        for (Iterator<gSonFlightResult> iterator = data.departures.result.iterator(); iterator.hasNext(); i++)
                        {
                            gSonFlightResult result = iterator.next();


                            // The segment count is the size of flight_info; each distinct count,
                            // airline name and time slot is recorded once for the filter dialog.
                            if (!transitCounts.contains(result.flight_infos.flight_info.size()))
                            {
                                transitCounts.add(Integer.valueOf(result.flight_infos.flight_info.size()));
                            }
                            if (!airlineNames.contains(result.airlines_name))
                            {
                                airlineNames.add(result.airlines_name);
                            }
                           categorizeDepartureTime(result.departure_flight_date);

                            Date departureTime = AppUtils2.parseTime(result.simple_departure_time);
                            // Example on a Monday: A at 06:30, 1 segment, 500000 is taken first; B
                            // at 10:15, 1 segment, 450000 replaces it; C at 13:00, 1 segment,
                            // 400000 is skipped as outside the window though cheaper; D at 11:00,
                            // 2 segments, 300000 is skipped for more segments.
                            if ((result.flight_infos.flight_info.size() <= transitCount) && (result.price_adult <= cheapestPrice) && ((cheapestDeparture == null) || ((departureTime.after(startTimeLimit)) && (departureTime.before(endTimeLimit)) && (result.price_adult <= cheapestPrice) && (result.flight_infos.flight_info.size() <= transitCount))))
                            {
                                cheapestPrice = result.price_adult;
                                transitCount = result.flight_infos.flight_info.size();
                                cheapestDeparture = departureTime;
                                DebugLog.logDebug("Cheapest : " + cheapestPrice + " transit : " + transitCount);
                                cheapestIndex = i;
                            }
                            adapter.addResult(result);

                        }
                        // When no later result qualified, the first result keeps the mark because
                        // cheapestIndex starts at 0.
                        adapter.getResult(cheapestIndex).is_choice = true;
                        // Reapplies the current sort and the filters to the freshly loaded list.
                        applySort(sortType, true);
                        goDetailName.setText(data.go_det.dep_airport.location_name + "(" + data.go_det.dep_airport.airport_code + ") - " + data.go_det.arr_airport.location_name + "(" + data.go_det.arr_airport.airport_code + ")");
                        if (isReturn)
                        {
                            goDetailDate.setText(AppUtils2.reformatDateFull(data.go_det.date) + " (" + getString(R.string.Tiket_LIST_FLIGHT_PULANG) + ")");
                        }
                        else
                        {
                            goDetailDate.setText(AppUtils2.reformatDateFull(data.go_det.date) + " (" + getString(R.string.Tiket_LIST_FLIGHT_PERGI) + ")");
                        }
                        // Quantity strings pick the form by count; the child and infant parts are
                        // added only above zero. Example: 2 adults, 0 children and 1 infant give
                        // the adult text, a comma, then the infant text.
                        String paxDetail = getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_DEWASA, data.search_queries.adult, Integer.valueOf(data.search_queries.adult));
                        if (data.search_queries.child > 0)
                        {
                            paxDetail = paxDetail + ", " + getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_ANAK, data.search_queries.child, Integer.valueOf(data.search_queries.child));
                        }
                        if (data.search_queries.infant > 0)
                        {
                            paxDetail = paxDetail + ", " + getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_BAYI, data.search_queries.infant, Integer.valueOf(data.search_queries.infant));
                        }
                        goDetailDetail.setText(paxDetail);
                        if (!resultsShown) {
                            resultsShown = true;
                        }
                        // Update polling starts 2 s after each non-empty search; the null check
                        // skips it once onDestroy has run.
                        if (updateHandler != null) {
                            updateHandler.postDelayed(updateRunnable, 2000L);
                        }
                        // Only round trips take part. The first non-empty response starts the
                        // promo check, which only return pages do; later responses bring new
                        // result objects, so the stored ids or promo prices are applied to them
                        // again.
                        if (flight.getPulangPergi()) {
                            if (!roundTripRequested) {
                                roundTripRequested = true;
                                if (isReturn) {
                                    DebugLog.logInfo("zz", "ini penerbangan pp, call check roundtrip pulang");
                                    Calendar returnDate = Calendar.getInstance();
                                    returnDate.setTime(flight.getDatePulang());
                                    // Shifts the return date by plusDay days, the same offset the
                                    // search uses.
                                    returnDate.add(Calendar.DATE, plusDay);
                                    // An earlier promo check is cancelled so only one response
                                    // fills roundTripFlights.
                                    if (promoTask != null) {
                                        promoTask.cancelTask();
                                    }
                                    promoTask = new PromoTask(true, flightResult.flight_id, returnDate);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        promoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                    } else {
                                        promoTask.execute(new Void[0]);
                                    }
                                }
                            } else if (!isReturn) {
                                markRoundTripDeparts();
                            } else {
                                markRoundTripPromos();
                            }
                        }
                        else
                        {
                            DebugLog.logInfo("zz", "ini penerbangan non pp");
                        }

                        // With zero or one result both buttons are disabled and greyed; with more
                        // they are enabled and shown in the normal colour.
                        if ((adapter.getAllResultCount() <= 1)) {
                            sortButton.setEnabled(false);
                            filterButton.setEnabled(false);
                            sortText.setTextColor(getResources().getColor(R.color.primary_gray_light));
                            filterText.setTextColor(getResources().getColor(R.color.primary_gray_light));
                        } else {
                            sortButton.setEnabled(true);
                            filterButton.setEnabled(true);
                            sortText.setTextColor(getResources().getColor(R.color.all_text_color));
                            filterText.setTextColor(getResources().getColor(R.color.all_text_color));
                        }
                        // The results replace the spinner, and the sort and filter bar becomes
                        // visible.
                        progressBar.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Empty list: another search 8 s later while retryCount is at most 5.
                        // Example: the first search makes it 1, so five more searches run, counts
                        // 2 to 6, before the not-found error, shown only if nothing is on screen.
                        if (retryCount <= 5) {
                            if (searchHandler != null) {
                                searchHandler.postDelayed(searchRunnable, 8000L);
                            }
                        } else {
                            if (!resultsShown) {
                                showErrorResource(R.string.err_flightNotFound);
                            }
                        }
                    }
                } else {
                    // No departures field: a confirm block with status "200" starts an update
                    // check at once, with no delay; otherwise error_msgs is shown with the retry
                    // button.
                    if (data.diagnostic.confirm != null) {
                        if (data.diagnostic.status.equals("200")) {
                            updateTask = new UpdateTask(updateListener);
                            updateTask.execute(new DataFlight[]{flight});
                        }
                    } else {
                        if (!resultsShown) {
                            showErrorWithRetry(data.diagnostic.error_msgs);
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Handles each update check. Status "200" with update above 0 reloads through a new
     * SearchTask; with no update it polls again after 2 s while retryCount is at most 5; another
     * status polls while it is at most 3. Without confirm nothing is scheduled.
     */
    private UpdateListener updateListener = new UpdateListener()
    {
        public void onUpdateReceived(gSonFLightUpdate data)
        {
            try {
                AppUtils2.handleDiagnostic(data.diagnostic, getActivity(),
                        host.analyticsHelper, false);
                if (data.diagnostic.confirm != null) {
                    if (data.diagnostic.status.equals("200")) {
                        // Example: the search (count 1) shows results, polls at counts 2 to 5
                        // report 0 and post again, and the poll at count 6 fails the check, so
                        // polling stops with no error since resultsShown is true.
                        if (data.update > 0) {
                            DebugLog.logDebug("zz", "###########total update : " + retryCount);
                            // The reloaded search raises retryCount too and, when non-empty, posts
                            // the next poll, so reloads and polls draw on one budget.
                            searchTask = new SearchTask(searchListener);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DataFlight[]{flight});
                            } else {
                                searchTask.execute(new DataFlight[]{flight});
                            }
                        } else {
                            if (retryCount <= 5) {
                                if (updateHandler != null) {
                                    updateHandler.postDelayed(updateRunnable, 2000L);
                                }
                            } else {
                                if (!resultsShown) {
                                    showError(getResources().getString(R.string.err_flightNotFound));
                                }
                            }
                        }
                    } else {
                        if (retryCount <= 3) {
                            if (updateHandler != null) {
                                updateHandler.postDelayed(updateRunnable, 2000L);
                            }
                        } else {
                            // The spinner is hidden even when results are already on screen and no
                            // error follows.
                            progressBar.setVisibility(View.GONE);
                            if (!resultsShown) {
                                showError(getResources().getString(R.string.err_flightNotFound));
                            }
                        }
                    }
                }
            }catch (Exception exception)
            {
                // A failed check has no diagnostic; with nothing shown yet, its error replaces
                // the progress spinner.
                exception.printStackTrace();
                if (!resultsShown)
                    showErrorResource(R.string.err_connectionError);
            }
        }
    };

    /**
     * Maps sortType 0 to 4 onto the adapter's sort methods; another value leaves the order as it
     * is but still refilters, since updateFilters runs in every case. Callers pass true from the
     * search and promo paths and false from the sort screen.
     */
    private void applySort(int sortType, boolean ascending)
    {
        if (sortType == 0) {
            adapter.sortByPromo();
        } else if (sortType == 1) {
            adapter.sortByPrice();
        } else if (sortType == 2) {
            adapter.sortByDepartureAsc();
        } else if (sortType == 3) {
            adapter.sortByDepartureDesc();
        } else if (sortType == 4) {
            adapter.sortByAirline();
        }
        updateFilters(ascending);
    }
    /**
     * Adds the slot index, 0 to 4, of one departure's time of day to timeSlots, each index once.
     * Formatting to HH:mm and parsing back drops the date, so both sides of every comparison are
     * times on the same base day.
     */
    public void categorizeDepartureTime(String s_dateTime) {
        String pattern = "HH:mm";
        SimpleDateFormat input = new SimpleDateFormat(pattern);
        try {
            Date dateCompare = input.parse(input.format(AppUtils2.parseDateTimeChecked(s_dateTime))); // parsing input
            Date midnight_1_v1 = input.parse("00:00");
            Date midnight_1_v2 = input.parse("04:00");
            Date midnight_2_v1 = input.parse("04:00");
            Date midnight_2_v2 = input.parse("11:00");
            Date midnight_3_v1 = input.parse("11:00");
            Date midnight_3_v2 = input.parse("15:00");
            Date midnight_4_v1 = input.parse("15:00");
            Date midnight_4_v2 = input.parse("18:00");
            Date midnight_5_v1 = input.parse("18:00");
            Date midnight_5_v2 = input.parse("23:59");

            // Bounds are inclusive at both ends, so a border time lands in two slots: 04:00 adds 0
            // and 1, 11:00 adds 1 and 2, while 09:30 adds only 1. A value that fails to parse adds
            // nothing.
            if ((dateCompare.equals(midnight_1_v1) || dateCompare.after(midnight_1_v1)) && (dateCompare.before(midnight_1_v2) || dateCompare.equals(midnight_1_v2))) {
                if(!timeSlots.contains(0)){
                    timeSlots.add(0);
                }
            }

            if ((dateCompare.equals(midnight_2_v1) || dateCompare.after(midnight_2_v1)) && (dateCompare.before(midnight_2_v2) || dateCompare.equals(midnight_2_v2))) {
                if(!timeSlots.contains(1)){
                    timeSlots.add(1);
                }

            }

            if ((dateCompare.equals(midnight_3_v1) || dateCompare.after(midnight_3_v1)) && (dateCompare.before(midnight_3_v2) || dateCompare.equals(midnight_3_v2))) {
                if(!timeSlots.contains(2)) {
                    timeSlots.add(2);
                }
            }

            if ((dateCompare.equals(midnight_4_v1) || dateCompare.after(midnight_4_v1)) && (dateCompare.before(midnight_4_v2) || dateCompare.equals(midnight_4_v2))) {
                if(!timeSlots.contains(3)){
                    timeSlots.add(3);
                }

            }

            if ((dateCompare.equals(midnight_5_v1) || dateCompare.after(midnight_5_v1)) && (dateCompare.before(midnight_5_v2) || dateCompare.equals(midnight_5_v2))) {
                if(!timeSlots.contains(4)){
                    timeSlots.add(4);
                }

            }
        } catch(Exception e) {

        }
    }

    /**
     * Flags each listed result whose flight_id appears in roundTripDepartIds, stopping at the
     * first matching id; this method only sets flags, then redraws the whole list.
     */
    private void markRoundTripDeparts()
    {
        if ((this.roundTripDepartIds != null) && (this.adapter != null))
        {
            Iterator<gSonFlightResult> resultIterator = this.adapter.getAllResults().iterator();
            while (resultIterator.hasNext())
            {
                gSonFlightResult result = resultIterator.next();
                Iterator<String> idIterator = this.roundTripDepartIds.iterator();
                while (idIterator.hasNext())
                {
                    String departId = idIterator.next();
                    if (result.flight_id.equals(departId))
                    {
                        result.is_round_trip_deals_depart = true;
                        break;
                    }
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the total and adult round-trip prices from the first FlightInfo with the same
     * flight_id onto each matching result and flags it; results without a match keep their values.
     */
    private void markRoundTripPromos()
    {
        if ((this.roundTripFlights != null) && (this.adapter != null))
        {
            Iterator<gSonFlightResult> resultIterator = this.adapter.getAllResults().iterator();
            while (resultIterator.hasNext())
            {
                gSonFlightResult result = resultIterator.next();
                Iterator<gSonFLightRoundTripPromo.FlightInfo> flightInfoIterator = this.roundTripFlights.iterator();
                while (flightInfoIterator.hasNext())
                {
                    gSonFLightRoundTripPromo.FlightInfo flightInfo = flightInfoIterator.next();
                    if (!result.flight_id.equals(flightInfo.flight_id))
                        continue;
                    result.round_trip_final_price = flightInfo.total_price_value;
                    result.round_trip_adult_price = flightInfo.airline_price_adult;
                    result.is_round_trip_deals = true;
                    break;
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }


    /**
     * Only request code 2, the sort screen, is handled; needsScrollToTop is set before applySort,
     * so this re-sort scrolls the list to the top.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 2:
                switch (resultCode)
                {
                    // A cancelled sort screen leaves the order unchanged.
                    case Activity.RESULT_OK:
                        this.needsScrollToTop = true;
                        this.sortType = data.getIntExtra(SortActivity.EXTRA_SORT_TYPE, 0);
                        applySort(this.sortType, false);
                        break;
                }
                break;

        }
    }

    /**
     * Called from SearchTask.onPostExecute on the main thread, only with a non-null response.
     */
    private interface SearchListener
    {
        void onSearchReceived(gSonSearchFlightUsed data);
    }

    /**
     * Called from UpdateTask.onPostExecute on the main thread, only with a non-null response.
     */
    private interface UpdateListener
    {
        void onUpdateReceived(gSonFLightUpdate data);
    }

    /**
     * Asks which pairings for one departure flight_id carry a round-trip discount and records them
     * for marking. Its own isReturn field shadows the fragment's, so inside the task it means the
     * constructor argument.
     */
    class PromoTask extends AsyncTask<Void, Void, String>
    {
        /**
         * A failed fetch leaves this object unchanged, and onPostExecute acts only when results is
         * non-null and non-empty.
         */
        gSonFLightRoundTripPromo promoResponse = new gSonFLightRoundTripPromo();
        boolean isReturn = false;
        String flightId = "";
        Calendar returnDate;

        PromoTask(boolean isReturn, String flightId, Calendar returnDate)
        {
            this.isReturn = isReturn;
            this.flightId = flightId;
            this.returnDate = returnDate;
        }

        /**
         * cancel(true) may interrupt the running fetch, and a cancelled AsyncTask skips
         * onPostExecute.
         */
        private void cancelTask()
        {
            FilterListener.PromoTask.this.cancel(true);
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }


        /**
         * Runs off the main thread; ret_date is the already shifted returnDate, and any failure is
         * only printed, leaving promoResponse as it was.
         */
        protected String doInBackground(Void[] arg0) {

            try {
                WebFetcher fetcher = new WebFetcher("https://api.tiket.com/flight_api/check_roundtrip_discount",
                        getActivity());
                Map<String, String> query = new HashMap<>();
                query.put("lang", host.getLanguage());
                query.put("currency", host.getCurrency());
                query.put("flight_id", this.flightId);
                query.put("ret_date", AppUtils2.formatDate(this.returnDate.getTime()));
                query.put("token", token);
                query.put("output", "json");
                String json = fetcher.get("", query);
                this.promoResponse = new Gson().fromJson(json, gSonFLightRoundTripPromo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // On a return page it looks for the entry whose departure is flightResult and
                // keeps only its discounted returns that are in the adapter list; otherwise it
                // collects departure ids with at least one discounted return.
                if ((this.promoResponse != null) && (this.promoResponse.results != null) && (this.promoResponse.results.size() > 0))
                {
                    Iterator<gSonFLightRoundTripPromo.Result> promoIterator = this.promoResponse.results.iterator();
                    boolean found = false;
                    while (promoIterator.hasNext())
                    {
                        gSonFLightRoundTripPromo.Result promoResult = promoIterator.next();
                        if (this.isReturn)
                        {
                            if (promoResult.departure.flight_id.equals(FilterListener.this.flightResult.flight_id))
                            {
                                if ((promoResult.returns != null) && (promoResult.returns.size() > 0))
                                {
                                    // A new list on each match, so a later check replaces the
                                    // earlier options rather than adding to them.
                                    FilterListener.this.roundTripFlights = new ArrayList();
                                    for (gSonFLightRoundTripPromo.FlightInfo flightInfo : promoResult.returns)
                                    {
                                        if (!flightInfo.roundtrip_discount)
                                            continue;
                                        for (gSonFlightResult listedResult : FilterListener.this.adapter.getAllResults())
                                        {
                                            if (!flightInfo.flight_id.equals(listedResult.flight_id))
                                                continue;
                                            FilterListener.this.roundTripFlights.add(flightInfo);
                                            break;
                                        }
                                    }
                                }
                                FilterListener.this.markRoundTripPromos();
                            }
                            continue;
                        }
                        if (FilterListener.this.roundTripDepartIds == null)
                            FilterListener.this.roundTripDepartIds = new ArrayList();
                        // The case-insensitive search skips departures already listed. An id is
                        // added once per discounted return of the same entry, so it can repeat;
                        // markRoundTripDeparts stops at the first match, so repeats leave the
                        // marks the same.
                        boolean alreadyListed = false;
                        Iterator<String> idIterator = FilterListener.this.roundTripDepartIds.iterator();
                        while (idIterator.hasNext())
                        {
                            String departId = idIterator.next();
                            if (departId.equalsIgnoreCase(promoResult.departure.flight_id))
                            {
                                alreadyListed = true;
                                break;
                            }
                        }
                        if (!alreadyListed)
                        {
                            for (gSonFLightRoundTripPromo.FlightInfo flightInfo : promoResult.returns)
                            {
                                if (flightInfo.roundtrip_discount)
                                {
                                    FilterListener.this.roundTripDepartIds.add(promoResult.departure.flight_id);
                                    found = true;
                                }
                            }
                        }
                    }
                    if ((this.isReturn) && (found))
                    {
                        applySort(FilterListener.this.sortType, true);
                    }
                    else if ((!this.isReturn) && (found))
                    {
                        DebugLog.logInfo("zz", "Total roundtrip : " + FilterListener.this.roundTripDepartIds.size());
                        markRoundTripDeparts();
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A failure while matching shows not-found only if nothing is on screen.
                if (!resultsShown)
                    showErrorResource(R.string.err_flightNotFound);
            }
        }
    }

    /**
     * Fetches one page of search results in the background and hands the parsed response to its
     * listener. onPreExecute raises retryCount on the main thread before the fetch, so the
     * listener's check counts the run in progress.
     */
    class SearchTask extends AsyncTask<DataFlight, Void, String>
    {
        private FilterListener.SearchListener listener = null;
        gSonSearchFlightUsed searchResponse;

        /**
         * A null listener throws here; each caller wraps construction in a try block that prints
         * the exception, so no search starts.
         */
        SearchTask(FilterListener.SearchListener listener)
                throws Exception
        {
            this.listener = listener;
            if (this.listener == null)
                throw new Exception("Param cannot be null.");
        }

        private void cancelTask()
        {
            FilterListener.SearchTask.this.cancel(true);
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            FilterListener.this.retryCount += 1;

        }

        protected String doInBackground(DataFlight[] params) {
            // The raised priority stays on the reused pool thread after this task; UpdateTask sets
            // NORM_PRIORITY on its own thread.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                WebFetcher fetcher = new WebFetcher("https://api.tiket.com/search/flight",
                        getActivity());
                Map<String, String> query = new HashMap<>();
                query.put("lang", host.getLanguage());
                query.put("currency", host.getCurrency());
                // Outbound: date is getDatePergi plus plusDay, with d from getDari and a from
                // getKe; return: getDatePulang plus plusDay with the two swapped. Example: plusDay
                // 1 on a saved date of the 10th searches the 11th.
                if (!isReturn) {
                    Calendar departDate = Calendar.getInstance();
                    departDate.setTime(params[0].getDatePergi());
                    departDate.add(Calendar.DATE, plusDay);
                    query.put("date", AppUtils2.formatDate(departDate.getTime()));
                    query.put("d", params[0].getDari());
                    query.put("a", params[0].getKe());
                } else {
                    Calendar departDate = Calendar.getInstance();
                    departDate.setTime(params[0].getDatePulang());
                    departDate.add(Calendar.DATE, plusDay);
                    query.put("date", AppUtils2.formatDate(departDate.getTime()));
                    query.put("d", params[0].getKe());
                    query.put("a", params[0].getDari());
                }
                query.put("adult", String.valueOf(params[0].getDewasa()));
                query.put("child", String.valueOf(params[0].getAnak()));
                query.put("infant", String.valueOf(params[0].getBayi()));
                query.put("token", token);
                query.put("output", "json");
                query.put("v", "5");
                query.put("sss", "1");
                String json = fetcher.get("", query);
                // A failed fetch or parse leaves searchResponse null, which onPostExecute turns
                // into a connection error if nothing is shown.
                this.searchResponse = new Gson().fromJson(json, gSonSearchFlightUsed.class);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // A null response never reaches the listener, so network failures get the retry
                // button rather than the 8 s empty-result retries.
                if (this.searchResponse == null)
                {
                    if (!FilterListener.this.resultsShown)
                        showErrorResource(R.string.err_connectionError);
                }
                else if (this.listener != null)
                    this.listener.onSearchReceived(this.searchResponse);
            }
            catch (Exception e)
            {
                e.toString();
            }
        }
    }

    /**
     * Asks whether results for the same query have changed and passes the parsed answer to its
     * listener; like SearchTask it raises retryCount in onPreExecute.
     */
    class UpdateTask extends AsyncTask<DataFlight, Void, String>
    {
        private FilterListener.UpdateListener listener = null;
        /**
         * Starts non-null, so a failed fetch still goes to the listener as an empty update. Its
         * null diagnostic then throws, and the listener catches it, which ends polling and shows
         * the connection error if no results were shown.
         */
        gSonFLightUpdate updateResponse = new gSonFLightUpdate();

        UpdateTask(FilterListener.UpdateListener listener)
                throws Exception
        {
            this.listener = listener;
            if (this.listener == null)
                throw new Exception("Param cannot be null.");
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            FilterListener.this.retryCount += 1;

        }

        private void cancelTask()
        {
            FilterListener.UpdateTask.this.cancel(true);
        }


        protected String doInBackground(DataFlight[] params) {
            try {
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                WebFetcher fetcher = new WebFetcher("https://api.tiket.com/ajax/mCheckFlightUpdated",
                        getActivity());
                Map<String, String> query = new HashMap<>();
                query.put("lang", host.getLanguage());
                query.put("currency", host.getCurrency());
                // Date, d and a are built exactly as in SearchTask, so the check refers to the
                // same query.
                if (!isReturn) {
                    Calendar departDate = Calendar.getInstance();
                    departDate.setTime(params[0].getDatePergi());
                    departDate.add(Calendar.DATE, plusDay);
                    query.put("date", AppUtils2.formatDate(departDate.getTime()));
                    query.put("d", params[0].getDari());
                    query.put("a", params[0].getKe());
                } else {
                    Calendar departDate = Calendar.getInstance();
                    departDate.setTime(params[0].getDatePulang());
                    departDate.add(Calendar.DATE, plusDay);
                    query.put("date", AppUtils2.formatDate(departDate.getTime()));
                    query.put("d", params[0].getKe());
                    query.put("a", params[0].getDari());
                }
                query.put("adult", String.valueOf(params[0].getDewasa()));
                query.put("child", String.valueOf(params[0].getAnak()));
                query.put("infant", String.valueOf(params[0].getBayi()));
                query.put("token", token);
                // time is the current Unix time in whole seconds: 1234567 ms becomes "1234".
                query.put("time", "" + System.currentTimeMillis() / 1000L);
                query.put("output", "json");
                query.put("v", "5");
                String json = fetcher.get("", query);
                this.updateResponse = new Gson().fromJson(json, gSonFLightUpdate.class);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // Since the field starts non-null, only a parse that returns null reaches this
                // branch.
                if (this.updateResponse == null)
                {
                    if (!FilterListener.this.resultsShown)
                        showErrorResource(R.string.err_connectionError);
                }
                else if (this.listener != null)
                    this.listener.onUpdateReceived(this.updateResponse);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (!resultsShown)
                    showErrorResource(R.string.err_flightNotFound);
            }
        }
    }
}
