/*
 * Shows paged hotel search results for criteria read from the app session and lets the user sort,
 * filter, share or open a map of them. reloadSearch resets paging and calls fetchHotels, which
 * starts a HotelSearchTask: requestHotels builds the shared queryParams map and parses the JSON
 * reply into searchResult on a pool thread, then handleResponse updates the UI on the main thread.
 * Further pages are pulled by the adapter's load-more listener, which appends a null placeholder
 * row before fetching; handleResponse drops it and advances page. Sort, filter and
 * location-settings screens report back through onActivityResult, which resets to page 1 and
 * reloads. In near-me mode the request waits until GoogleApiClient has supplied lastLocation.
 */
package indonesia.flight.hotel.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;

import indonesia.flight.BaseFragment;
import indonesia.flight.R;
import indonesia.flight.SortActivity;
import indonesia.flight.adapter2.HotelListAdapter;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.hotel.gSonHotelFiter;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonHotelListItem;
import indonesia.flight.hotel.HotelFilterActivity;
import indonesia.flight.hotel.HotelSearchListActivity;
import indonesia.flight.hotel.HotelSearchMapActivity;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.ui.HeaderView;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HotelListFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{
    private int offset = 0;
    private TextView errorText;
    private ProgressBar progressBar;
	private Button errorButton;
	private String token = "";
	/**
	 * Sort index read back from the "SortingHotelBy" preference in addResults; onActivityResult
	 * reuses it when a filter result arrives.
	 */
	private int sortOrder = 0;
	/**
	 * Set once any sort or filter is applied; it gates sending "sort", decides between the
	 * empty-state finish button and the filter bar, and stops a single-result page from disabling
	 * the sort and filter buttons.
	 */
	public Boolean hasFilterOrSort = false; 
	private TextView filterText;
	private TextView sortText;
	/**
	 * Backing list handed to the adapter; a null entry at the end is the loading placeholder, and
	 * addResults stores the whole list in the session.
	 */
	private ArrayList<gSonHotelItem> hotels;
	private ArrayList<gSonHotelItem> unfilteredHotels;
	private HotelListAdapter adapter;
	private RecyclerView recyclerView;
	private FrameLayout filterLayout;
	private LinearLayout mapLayout;
	private HeaderView headerView;
	private HotelSearchListActivity activity;
	/**
	 * Server sort key chosen in applySortOption; requestHotels sends it only when non-empty and
	 * hasFilterOrSort is set.
	 */
	String sortParam = ""; 
	/**
	 * Last parsed reply; written on the task's pool thread and read on the main thread by
	 * handleResponse, openMap and shareResults.
	 */
	gSonHotelListItem searchResult;
	/**
	 * Sent with longitude when no autocomplete id is known; stays 0.0 until the near-me retry
	 * finds a location.
	 */
	Double latitude = 0.0;
	Double longitude = 0.0;
	/**
	 * A single map reused by every request, so keys put by an earlier request stay unless
	 * overwritten; a filter result replaces the whole map.
	 */
	Map<String,String> queryParams;
	Location lastLocation ; 
	private SharedPreferences prefs;
	LinearLayout gpsErrorLayout;
	Button gpsErrorButton;
 
	Button emptyButton;
	ImageView errorImage ;
	/**
	 * 1-based page number of the next request, raised only after a non-empty successful page; a
	 * value above 1 means results are shown and a placeholder may be at the end.
	 */
	int page =1;
	/**
	 * Cleared when a page comes back empty or a request fails, which stops onLoadMore from asking
	 * for more.
	 */
	boolean hasMore = true;
	boolean locationEnabled = false;
	/**
	 * Records in onPause that a request was cut off, so onResume can start it again.
	 */
	boolean wasLoading =false;
	/**
	 * True when the query text equals the localized near-you label; the request then needs a
	 * location fix first.
	 */
	boolean nearMeMode = false;
	LinearLayout sortLayout;
	LinearLayout filterButtonLayout;

	private DataHotel searchData;
	private HotelSearchTask searchTask;
	String nightLabel;
	String roomLabel;  
	private static int maxPageSize =8;
	private GoogleApiClient apiClient;
	private CountDownTimer loadTimer;
	private CountDownTimer retryTimer;
	/**
	 * Main-thread handler for the near-me retry loop; all its callbacks are dropped in onDestroy.
	 */
	private final Handler retryHandler = new Handler();

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (loadTimer != null)
				loadTimer.cancel();
			if (retryTimer != null)
				retryTimer.cancel();
			retryHandler.removeCallbacksAndMessages(null);
			if (searchTask != null) {
				searchTask.cancelLoadMore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugLog.logInfo("zz", "fragment destroy");
	}
	@Override
	public void onResume() {
		super.onResume();
		if (wasLoading) {
			wasLoading = false;
			if (page > 1) {
				hotels.add(null);
				adapter.notifyItemInserted(hotels.size() - 1);
			}
			fetchHotels(searchData);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (searchTask != null) {
				wasLoading = searchTask.getStatus() != AsyncTask.Status.FINISHED && !searchTask.isCancelled();
				searchTask.cancelLoadMore();
			}
			if (loadTimer != null)
				loadTimer.cancel();
			if (retryTimer != null)
				retryTimer.cancel();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * With results already shown (page above 1) only the placeholder is removed and no message
	 * appears; on page 1 the error view and retry button show only if the list is empty, otherwise
	 * nothing changes.
	 */
	private void showError(final String error_msg){
		if (adapter != null) {
			if (page > 1) {
			    // Posted rather than run directly so the removal happens on the main thread after
			    // the current layout pass. handleResponse may have dropped the placeholder already.
			    new android.os.Handler().post(new Runnable() {
					@Override
					public void run() {
						// drop the loading placeholder at the end of the list
						if (hotels.size() > 0 && hotels.get(hotels.size() - 1) == null) {
							hotels.remove(hotels.size() - 1);
							adapter.notifyItemRemoved(hotels.size());
						}
						adapter.resetLoading();

					}
				});
			} else if (adapter.getItemCount() <=0) {
				activity.analyticsHelper.trackEvent("ErrorIF","ListSearch",error_msg);
				errorText.setText(error_msg);
				progressBar.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
				errorButton.setVisibility(View.VISIBLE);
				errorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry reruns the search with the current locationEnabled value, starting
						// again from page 1.
						reloadSearch(locationEnabled);
					}
				});
			}

		}
	}

	private void showErrorResource(final int strId) {
		showError(getString(strId));
	}

	/**
	 * Puts the search data in the fragment arguments under the key "hotel"; onCreateView takes its
	 * search data from the session.
	 */
	public static HotelListFragment newInstance(DataHotel data) {
		HotelListFragment fragment = new HotelListFragment();
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("hotel", data);
		fragment.setArguments(bundle);

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setHasOptionsMenu(true);
		}catch (Exception e) {
			e.printStackTrace();
		} 
	}
	@Override
	public void onStart(){
		if(apiClient != null)
			apiClient.connect();
		super.onStart(); 
	}
	@Override
	public void onStop(){
		try{
			if(apiClient != null)
				apiClient.disconnect();
		}catch(Exception ex){
			
		} 
		super.onStop(); 
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_list_hotel_fragment, container, false);
		// searchData must be set here, since onActivityCreated derives labels, dates and counts
		// from it.
		searchData = AnalyticsApplication.getInstance().getSession().getDataHotel();
		setupToolbar(view);
		bindViews(view);
		return view;
	}
	private void bindViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.listViewDepaturer);
		
		errorButton = (Button) view.findViewById(R.id.buttonError);
		progressBar = (ProgressBar) view.findViewById(android.R.id.empty);

		
		errorText = (TextView) view.findViewById(R.id.textViewError);
		gpsErrorLayout = (LinearLayout) view.findViewById(R.id.view_Error_Gps);
		gpsErrorButton = (Button) view.findViewById(R.id.buttonErrorGPS);
		errorImage  = (ImageView) view.findViewById(R.id.imgViewError);
		emptyButton = (Button) view.findViewById(R.id.buttonEmpty);
		headerView =  (HeaderView) view.findViewById(R.id.toolbar_header_view);
		sortLayout = (LinearLayout) view.findViewById(R.id.btntSort);
		filterButtonLayout = (LinearLayout) view.findViewById(R.id.btntFilter);
		filterLayout = (FrameLayout) view.findViewById(R.id.layoutFilter);
		mapLayout = (LinearLayout) view.findViewById(R.id.layoutMap);
		filterText = (TextView) view.findViewById(R.id.tvFilter);
		sortText = (TextView) view.findViewById(R.id.tvSort);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		queryParams = new HashMap<String, String>();  
		hotels = new ArrayList<gSonHotelItem>();
		unfilteredHotels = new ArrayList<gSonHotelItem>();
		activity = (HotelSearchListActivity)getActivity();
		// An "s" is added only for English and more than one night, e.g. duration 3 gives "3 "
		// plus the label with "s"; room count works the same way.
		nightLabel = (searchData.duration>1 && getLanguage().equalsIgnoreCase("en"))?getResources().getString(R.string.malam)+"s":getResources().getString(R.string.malam);
		roomLabel  = (searchData.room>1 && getLanguage().equalsIgnoreCase("en"))?getResources().getString(R.string.hotel_fragment_home_room)+"s":getResources().getString(R.string.hotel_fragment_home_room);
		headerView.setTitles(searchData.autoCompleteReturnData ==  null ? searchData.q :searchData.autoCompleteReturnData.value,
							 AppUtils2.formatShortDayDate(searchData.datePergi) + ", "+ searchData.duration + " "+ nightLabel + ", " +searchData.room + " "+ roomLabel );
		// Without a location permission no client is built and lastLocation stays null;
		// onConnected reads the location again once the client connects.
		if (isLocationPermissionGranted()) {
		    // Create a GoogleApiClient instance 
			apiClient = new GoogleApiClient.Builder(getActivity(), this, this)
					.addApi(LocationServices.API)
					.build();
			apiClient.connect();
			if ((ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
					(ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				// location permission is missing
				return;
			}
			lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		}

		prefs = getActivity().getSharedPreferences(getString(R.string.pref_key), getActivity().MODE_PRIVATE);
		token = AnalyticsApplication.getInstance().getSession().getToken();
		// GPS state at creation, passed on to reloadSearch.
		locationEnabled = AppUtils2.isGpsEnabled(getActivity());

		emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The adapter is given the hotels list itself; code below edits that list directly and
		// then notifies the adapter.
		adapter = new HotelListAdapter(getActivity(),recyclerView,hotels);
		recyclerView.setAdapter(adapter);
		adapter.setLoadMoreListener(new HotelListAdapter.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				DebugLog.logInfo("zz","masuk setonloadmore");

				// Only pages after the first are loaded here; page 1 comes from reloadSearch, and
				// page stays 1 until a page with results arrives.
				if (hasMore && page > 1) {
					// loading placeholder at the end of the list
					hotels.add(null);
					adapter.notifyItemInserted(hotels.size() - 1);
					fetchHotels(searchData);
				}
			}
		});
		sortLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), SortActivity.class);
				intent.putExtra("fromHotel",true);
				// Request code 2 is sort, 3 is filter and 1 is the location-settings prompt;
				// onActivityResult branches on these.
				startActivityForResult(intent, 2);
			}
		});
		filterButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HotelFilterActivity.class);
				startActivityForResult(intent, 3);
			}
		});
		mapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		gpsErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkLocationSettings();
			}
		});
		// Derives the string fields the request sends; enddate is the start date plus duration
		// days, e.g. a start on the 10th with duration 2 gives the 12th.
		searchData.startdate = AppUtils2.formatDate(searchData.datePergi);
		searchData.night = searchData.duration + "";
		Calendar c = Calendar.getInstance();
		c.setTime(searchData.datePergi);
		c.add(Calendar.DATE, searchData.duration);
		searchData.enddate = AppUtils2.formatDate(c.getTime());
		searchData.rooms = searchData.room + "";
		searchData.adult = searchData.guest + "";
		searchData.child = "0"; // child always 0
		// Resets the saved filter and the stored sort to their defaults before the first search;
		// it uses prefs, so it must run after prefs is assigned.
		clearFilters();
		nearMeMode = searchData.q.equalsIgnoreCase(getResources().getString(R.string.hotel_fragment_home_hotel_near_you));
		// Near-me search with GPS off shows the GPS error view instead of searching; its button
		// leads to checkLocationSettings.
		if(!AppUtils2.isGpsEnabled(getActivity()) && nearMeMode){
			gpsErrorLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}else{
			reloadSearch(locationEnabled);
		}

	}
	public void openMap(){
		// The map opens only when the last reply held at least one hotel.
		if (searchData != null && searchResult != null && searchResult.results != null && searchResult.results.result != null && searchResult.results.result.size() > 0) {
			Intent intent = new Intent(getActivity(), HotelSearchMapActivity.class);
			intent.putExtra("DataHotel", searchData);
			startActivity(intent);
		} else{
			AppUtils2.showDialog(getActivity(),"Map not ready yet");
		}
	}
	/**
	 * Acts only while GPS is off: asks Play services whether a balanced-power request (30 s
	 * interval, 5 s fastest) can be met, and on RESOLUTION_REQUIRED shows the system prompt. Other
	 * status codes do nothing, so the GPS error view stays.
	 */
	private void checkLocationSettings(){
		if( !AppUtils2.isGpsEnabled(getActivity()) ){
			apiClient =(apiClient!= null) ? apiClient:  new GoogleApiClient.Builder(getActivity(), this, this)
					.addApi(LocationServices.API)
					.build();
			apiClient.connect();
			LocationRequest mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			mLocationRequest.setInterval(30000L);
			mLocationRequest.setFastestInterval(5000L);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
			builder.setAlwaysShow(true);
			PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient,builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(final LocationSettingsResult result) {
					final Status status = result.getStatus();
					final LocationSettingsStates state = result.getLocationSettingsStates();
					switch (status.getStatusCode()) {
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							// ask the user to turn location on; the answer arrives in onActivityResult
							try {
								status.startResolutionForResult(getActivity(), 1);
							} catch (IntentSender.SendIntentException e) {
							}
							// The progress bar replaces the GPS error view at once; a refusal
							// comes back as RESULT_CANCELED and showGpsError brings the error view
							// back.
							gpsErrorLayout.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}


	/**
	 * Appends each hotel through the adapter together with the header text, stores the whole
	 * accumulated list (every page so far) in the session, then updates currency and hides the
	 * error views; isFilter is not read.
	 */
	private void addResults(final gSonHotelListItem hotelResponse, boolean isFilter, String searchKeyword){
		if(hotelResponse.results.result.size() > 0){
			for (gSonHotelItem item : hotelResponse.results.result) {
				adapter.addItem(item, searchKeyword);
			}
			gSonHotelListItem.Results Oresults = new gSonHotelListItem.Results();
			Oresults.result = hotels;
			AnalyticsApplication.getInstance().getSession().setHotelResults(Oresults);
			adapter.notifyDataSetChanged();
		}

		// addResults is reached from onPostExecute, already on the main thread, so runOnUiThread
		// runs this at once.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try{
					if(hotelResponse != null){
						// Sets the app-wide currency code from the reply's diagnostic block.
						AppConstants.currencyCode = hotelResponse.diagnostic.currency;
					}
					if(hotelResponse.results.result.size() > 0){
						errorText.setVisibility(View.GONE);
						errorButton.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						// applySort does nothing, so this only refreshes sortOrder from the
						// preference.
						sortOrder = prefs.getInt("SortingHotelBy" , 0);
						applySort(sortOrder, true);
					}
				}catch(Exception ex){ex.printStackTrace();}
			}
		});
	}

	@Override
	public void onConnected(Bundle bundle) {
		try{
			if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					(ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			}
		}catch (Exception ex){}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
	
	/**
	 * Each call makes a new task, since an AsyncTask runs only once; the thread pool executor lets
	 * it start without waiting behind other AsyncTasks. Without a network the error path also
	 * removes a later-page placeholder.
	 */
	private void fetchHotels(DataHotel data) {
		if (AppUtils2.isNetworkAvailable(getActivity())) {
			searchTask = new HotelSearchTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
			else
				searchTask.execute(data);
		} else {
			showErrorResource(R.string.err_connectionError);
			DebugLog.logInfo("zz", "Socket not connected");
		}
	}
	public void showGpsError(){
		gpsErrorLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Resets paging to page 1 but leaves the adapter's items and hasMore alone; applySortOption
	 * clears the items before calling this.
	 */
	public void reloadSearch(boolean locationEnabled) {
		try {

			offset = 0;
			page =1;
			this.locationEnabled = locationEnabled;
			if (isLocationPermissionGranted()) {
				// Create a GoogleApiClient instance
				apiClient = (apiClient != null) ? apiClient : new GoogleApiClient.Builder(getActivity(), this, this)
						.addApi(LocationServices.API)
						.build();
				apiClient.connect();
				if ((ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
						(ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
					// location permission is missing
					return;
				}
				lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

			}

			progressBar.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			errorButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// In near-me mode the request is held back until a location is known. This re-enters
			// reloadSearch every second with no limit, reusing the API client each time, until
			// lastLocation is set.
			if(locationEnabled && nearMeMode){
				// wait for a location fix, retrying every second until one is known
				retryHandler.removeCallbacksAndMessages(null);
				retryHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (lastLocation == null) {
							reloadSearch(true);
						} else {
							// Coordinates are taken once the first location is known and go into
							// the next request's latitude and longitude.
							latitude = lastLocation.getLatitude();
							longitude = lastLocation.getLongitude();
							fetchHotels(searchData);
						}
					}
				}, 1000);
			}else{
				fetchHotels(searchData);
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * Kept as a no-op; result order comes from the server's sort parameter.
	 */
	private void applySort(int refPosition,boolean fromSwipe) {
		// no local sorting is applied
	}
	/**
	 * Maps the sort screen's index to a server key, e.g. 3 gives "pricedesc"; any other index
	 * keeps the previous key. The list is then cleared and loaded again from page 1.
	 */
	public void applySortOption(Integer sortStatus){
		hasFilterOrSort = true;
		page = 1;
		switch(sortStatus){
			case 0:
				sortParam = "popular";
				break;
			case 1:
				sortParam = "stardesc";
				break;
			case 2:
				sortParam = "starasc";
				break;
			case 3:
				sortParam = "pricedesc";
				break;
			case 4:
				sortParam = "priceasc";
				break;
		}
		adapter.clearItems();
		adapter.notifyDataSetChanged();
		reloadSearch(locationEnabled);

	}
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			SubMenu subMenu = menu.addSubMenu(0, 99, 1, "Refresh").setIcon(R.drawable.ic_share);
			MenuItem subMenuItem = subMenu.getItem();
		}else{
			SubMenu subMenu = menu.addSubMenu(0, 99, 1, "Refresh").setIcon(R.drawable.ic_share);
			MenuItem subMenuItem = subMenu.getItem();
			subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value;
		switch (item.getItemId()) {
			case 99:
				shareResults();
				value = true;
				break;
			default:
				value = super.onOptionsItemSelected(item);
		}
		return value;
	}
	/**
	 * Builds plain text from the shared-subject resource, fixed promotional lines, then one
	 * "name(price/night)" line per hotel, skipping null placeholders; each price must parse as a
	 * double. Sent through a chooser.
	 */
	public void shareResults() {
		if (searchResult != null && searchData != null && adapter !=null) {
			String subject = "";
			subject += String.format(getString(R.string.Hotel_Share_Subject)+ " \n \nDownload Travelfinder - http://download.travelfinder.example " +
					"\n Become Our Fan on Facebook - http://fans.travelfinder.example \n\n http://www.travelfinder.example " +
					"\n \n I have been sharing information about hotel price \n\n\n");
			for (gSonHotelItem item : adapter.getItems()) {
				if (item == null)
					continue;
				subject += item.name +"(" + AppUtils2.formatPrice(Double.parseDouble(item.price)) + "/"+ getResources().getString(R.string.malam)+")";
				subject += "\n";
			}
			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
			startActivity(Intent.createChooser(sendIntent, "Share With"));

		} else {
			AppUtils2.showDialog(getActivity(),"File is Empty");
		}
	}
	/**
	 * True when either fine or coarse location is granted.
	 */
	private Boolean isLocationPermissionGranted() {
		return ActivityCompat.checkSelfPermission((Context) getActivity(),
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission((Context) getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Saves a filter with every star and facility off and price bounds 0 and 5, then resets the
	 * stored sort index to 0; commit writes synchronously.
	 */
	private void clearFilters(){

		gSonHotelFiter filter = new gSonHotelFiter();
		filter.setStar1(false);
		filter.setStar2(false);
		filter.setStar3(false);
		filter.setStar4(false);
		filter.setStar5(false);
		filter.setMinprice(0);
		filter.setMaxprice(5);
		filter.setAc(false);
		filter.setParking(false);
		filter.setPool(false);
		filter.setWifi(false);
		filter.setBreakfast(false);
		AnalyticsApplication.getInstance().getSession().saveHotelFilter(filter);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("SortingHotelBy", 0);
		editor.commit();
	}
	/**
	 * doInBackground runs requestHotels on a pool thread, and onPostExecute passes the result to
	 * handleResponse on the main thread; both read and write the fragment's fields.
	 */
	public class HotelSearchTask extends AsyncTask<DataHotel , Void, Boolean >{
		@Override
		protected Boolean doInBackground(DataHotel... params) {
			return requestHotels(params);
		}
		
		@Override
        protected void onPostExecute( Boolean result) {
			handleResponse(result);
        }
		/**
		 * Cancels the running task, then removes the trailing placeholder when a paged load has
		 * added one: more than page 1, hasMore still set, and the list ending in the placeholder.
		 */
		public void cancelLoadMore(){
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so handleResponse
			// won't remove the placeholder; it is removed here.
			searchTask.cancel(true);
			if (hotels.size() > 0 && page >1 && hasMore && hotels.get(hotels.size() - 1) == null) {
				adapter.removeItem(hotels.size() - 1);
				adapter.notifyItemRemoved(hotels.size());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			errorImage.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
		}
		/**
		 * An autocomplete id is sent as "uid" on its own; otherwise "q" (empty in near-me mode)
		 * plus coordinates. Success only means the GET and Gson parse did not throw; the reply's
		 * content is checked in handleResponse.
		 */
		protected Boolean requestHotels( DataHotel... params){
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			Boolean success = false;
			try{
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				WebFetcher wf = new WebFetcher(  "https://api.tiket.com/search/hotel" , getActivity());

				if(searchData.autoCompleteReturnData != null && searchData.autoCompleteReturnData.id != null){
					queryParams.put("uid",searchData.autoCompleteReturnData.id);
				}else{
					if(nearMeMode){
						queryParams.put("q", "");
					}else{
						queryParams.put("q", searchData.autoCompleteReturnData == null ? searchData.q : searchData.autoCompleteReturnData.label);
					}

					queryParams.put("latitude", String.valueOf(latitude));
					queryParams.put("longitude", String.valueOf(longitude));
				}

				if(hasFilterOrSort)
					if(!sortParam.equalsIgnoreCase(""))
						queryParams.put("sort",sortParam);

				queryParams.put("startdate",searchData.startdate);
				queryParams.put("night",searchData.night);
				queryParams.put("enddate",searchData.enddate);
				queryParams.put("room",searchData.room + "");
				queryParams.put("adult",searchData.adult);
				queryParams.put("hotel_facilities","1");
				queryParams.put("page",String.valueOf(page));
				queryParams.put("token",token);
				queryParams.put("output", "json");
				queryParams.put("lang", activity.getLanguage());
				queryParams.put("currency", activity.getCurrency());

				String strJson = wf.get("",queryParams);

				searchResult = (new Gson().fromJson(strJson, gSonHotelListItem.class));
				success = true;

			}catch (Exception ex){
				ex.printStackTrace();
				success = false;
			}
			return success;


		}

		/**
		 * Drops the last row when page is above 1, which is the placeholder added before a
		 * later-page fetch. A successful reply then leads to the empty state, appended results or
		 * the end of paging; a server refusal shows its error messages; a failed request shows the
		 * connection error.
		 */
		protected void handleResponse( Boolean result){
			super.onPostExecute(result);

			try {
				if (hotels.size() > 0 && page > 1) {
					adapter.removeItem(hotels.size() - 1);
					adapter.notifyItemRemoved(hotels.size());
				}
				if (result && searchResult != null && searchResult.diagnostic != null) {
					// handleDiagnostic gets every parsed diagnostic, before the confirm value is
					// checked.
					AppUtils2.handleDiagnostic(searchResult.diagnostic, getActivity(), activity.analyticsHelper, true);
					if (searchResult.diagnostic.confirm.equalsIgnoreCase("success")) {
						if (searchResult.results.result.size() == 0 && page == 1) {
							hasMore = true;
							filterLayout.setVisibility(hasFilterOrSort ? View.VISIBLE : View.GONE);
							errorText.setText(getResources().getString(R.string.hotel_empty));
							progressBar.setVisibility(View.GONE);
							errorText.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.VISIBLE);
							// The finish button appears only for an unfiltered search; after a
							// sort or filter the filter bar stays visible so the criteria can be
							// changed.
							emptyButton.setVisibility(hasFilterOrSort ? View.GONE : View.VISIBLE);

						} else if (searchResult.results.result.size() > 0) {
							// A first unfiltered page with exactly one hotel greys out and
							// disables sort and filter.
							if(page == 1 && searchResult.results.result.size() == 1 && !hasFilterOrSort ){
								sortLayout.setEnabled(false);
								filterButtonLayout.setEnabled(false);
								sortText.setTextColor(getResources().getColor(R.color.primary_gray_light));
								filterText.setTextColor(getResources().getColor(R.color.primary_gray_light));
							}
							filterLayout.setVisibility(View.VISIBLE);
							// For example, a first page with results sets page to 2, so the next
							// load-more asks for page 2.
							page += 1;
							hasMore = true;
							addResults(searchResult, true,AppUtils2.formatShortDayDate(searchData.datePergi) + ", " + searchData.duration + " " + nightLabel + ", " + searchData.room + " " + roomLabel);
						} else {
							hasMore = false;
						}

					} else {
						hasMore = false;
						showError(searchResult.diagnostic.error_msgs);
					}
					adapter.resetLoading();
				} else {
					hasMore = false;
					showErrorResource(R.string.err_connectionError);
				}
			}catch (Exception ex){
				// getString needs an attached fragment, so the error is shown only while it is
				// added.
				ex.toString();
				if(isAdded())
					showErrorResource(R.string.err_connectionError);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// Location was turned on, so the search restarts with locationEnabled
						// true, entering the near-me wait when that mode is active.
						reloadSearch(true);
						break;
					case Activity.RESULT_CANCELED:
						showGpsError();
						break;
					default:
						break;
				}
				break;
			case 2: {
				switch (resultCode) {
					case Activity.RESULT_OK: {
						// Index 0 shows the sort label in the default color, any other index in
						// the highlight color.
						Integer sortStatus = (Integer) data.getIntExtra(SortActivity.EXTRA_SORT, 0);
						if(sortStatus == 0)
							sortText.setTextColor(getResources().getColor(R.color.all_text_color));
						else
							sortText.setTextColor(getResources().getColor(R.color.fab_color_button_red));
						applySortOption(sortStatus);
					}
					break;
				}
				break;
			}
			case 3: {
				switch (resultCode) {
					case Activity.RESULT_OK :{
						hasFilterOrSort = true;
						// The filter screen's map replaces queryParams whole, so keys from earlier
						// requests are gone; requestHotels puts its own keys back on top. An empty
						// map resets the label color.
						queryParams = (HashMap<String, String>) data.getSerializableExtra(HotelFilterActivity.filterKey);
						if (!queryParams.isEmpty()) {
							filterText.setTextColor(getResources().getColor(R.color.fab_color_button_red));
						} else {
							filterText.setTextColor(getResources().getColor(R.color.all_text_color));
						}
						// Reuses the last sort index so the list is cleared and reloaded from page
						// 1 with the new filter keys.
						applySortOption(sortOrder);

					}
					break;
				}
				break;
			}

		}
	}
}
