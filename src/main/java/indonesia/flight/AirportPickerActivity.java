/*
 * Shows a filterable list of airports with section headers and returns the tapped one to the
 * caller. onCreate reads whether the pick is for the return leg and which airport is already
 * chosen. loadAirports then fills items with search-history airports and every airport from the
 * database grouped by country, and hands them to the adapter. Typing in the filter box re-filters
 * the adapter. A tap registers an app-indexing deep link, puts the chosen AirPortSpinnerData in
 * the result with RESULT_OK and finishes. selectedPosition, set while loading, scrolls the list to
 * the preselected airport.
 */
package indonesia.flight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import indonesia.flight.adapter.AirportAdapter;
import indonesia.flight.data.AirPortSpinnerData;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonFlight;
import indonesia.flight.gson.gSonSearchHistory;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AirportPickerActivity extends BaseActivity2 {

	/**
	 * Key under which callers pass the code of the airport already chosen; its value is compared
	 * with each row's airport_code to find selectedPosition.
	 */
	public static String extraSelectedAirport = "selected_airport";
	/**
	 * Key under which the tapped AirPortSpinnerData is put in the result intent.
	 */
	public static String extraFlightData = "flight_data";
	public static String extraDeeplink = "airportdeeplink";
	public static String extraDeeplinkReturn = "airportdeeplinkreturn";
	public static String extraDeeplinkCode = "airportdeeplinkcode";

	StickyListHeadersListView airportList;
	EditText filterEditText;

	AirportAdapter airportAdapter;
	private TicketDatabaseHelper dataSource;
	private String[] countryCodes;
	private String[] countryNames;
	private List<gSonFlight> flights;
	/**
	 * Rows handed to the adapter: history rows first, with country index -1, then one row per
	 * airport in database order.
	 */
	private ArrayList<AirPortSpinnerData> items = new ArrayList<>();
	private boolean isReturn = false;
	private String selectedAirport;
	/**
	 * Index in items of the first row whose code equals selectedAirport; it stays 0 when none
	 * matches, so the list then opens at the top.
	 */
	private int selectedPosition = 0;
	private boolean hasHistory = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_picker_list);
		analyticsHelper.trackScreen("/AirportPickerActivity");
		// The same is_return extra picks the title here and is kept in isReturn, which makes
		// loadAirports read arrival rather than departure codes from history.
		if (getIntent().getBooleanExtra("is_return", false)) {
			setToolbarTitle(getString(R.string.page_pick_airport_return));
		} else {
			setToolbarTitle(getString(R.string.page_pick_airport_depart));
		}
		isReturn = getIntent().getBooleanExtra("is_return", false);

		selectedAirport = getIntent().getStringExtra(extraSelectedAirport);
		// Turned into an empty string so that later equals calls on it need no null check.
		if (selectedAirport == null) {
			selectedAirport = "";
		}
		countryCodes = getResources().getStringArray(R.array.country_code);
		countryNames = getResources().getStringArray(R.array.country_name);

		dataSource = new TicketDatabaseHelper(getApplicationContext());

		airportList = (StickyListHeadersListView) findViewById(R.id.airport_list);
		airportList.setDivider(null);

		airportAdapter = new AirportAdapter(this, R.layout.row_airport_flight, selectedAirport);
		airportList.setAdapter(airportAdapter);

		filterEditText = (EditText) findViewById(R.id.editTextFilter);

		// Items must be built before addAirports, and loading also sets selectedPosition, which
		// the delayed setSelection below reads.
		loadAirports();
		airportAdapter.addAirports(items);

		airportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//select airport
				AirPortSpinnerData selected = (AirPortSpinnerData) parent.getItemAtPosition(position);

					// Deep link for app indexing; for example, code XYZ gives ...?airport=XYZ, and
					// &return=true is added when picking the return leg.
					StringBuilder sb = new StringBuilder();
					sb.append("android-app://indonesia.flight/indonesiaflight/general/airport");
					sb.append("?airport=" + selected.airport_code);

				if (getIntent().getBooleanExtra("is_return", false)) {
					sb.append("&return=" + Boolean.toString(true));

					Uri deeplink = Uri.parse(sb.toString());
					startAppIndexing(getString(R.string.deeplink_return_airport, selected.toString()), deeplink, webUri);

				} else {
					Uri deeplink = Uri.parse(sb.toString());
					startAppIndexing(getString(R.string.deeplink_depart_airport, selected.toString()), deeplink, webUri);
				}

				Intent result = new Intent();
				result.putExtra(extraFlightData, selected);
				setResult(RESULT_OK, result);

				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// An empty filter first makes the adapter show the full list before anything is typed.
		airportAdapter.getFilter().filter("");
		filterEditText.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Runs with the whole current text after each edit, so deleting characters widens the
			// list again.
			@Override public void afterTextChanged(Editable s) {
				airportAdapter.getFilter().filter(s);
			}
		});
		try {
			// Posted so the selection runs after onCreate returns and the adapter's rows are in
			// place, not during setup.
			airportList.postDelayed(new Runnable() {
				@Override public void run() {
					airportList.setSelection(selectedPosition);
				}
			}, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard for whichever view has focus on each call to finish; any failure there is
	 * swallowed so finishing still goes ahead.
	 */
	@Override public void finish() {
		try {
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
		super.finish();
	}

	/**
	 * Any exception is printed and leaves items as far as it was filled, so a failure can yield a
	 * partial or empty list.
	 */
	private void loadAirports() {
		try {
			flights = dataSource.getAirports();
			if (items == null) {
				items = new ArrayList<>();
			}
			items.clear();

			// Return picks draw on arrival airports from history and departure picks on departure
			// airports; apart from that the two branches run the same way.
			if (isReturn) {
				List<gSonSearchHistory> historyList = dataSource.getSearchHistories();
				if (historyList.size() > 0) {
					hasHistory = true;
					List<gSonSearchHistory> searchHistory = new ArrayList<>();
					// Each code is kept once, in history order; for example, histories A to B and
					// C to B give a single row for B on the return list.
					for (gSonSearchHistory his : historyList) {
						boolean hasBeenAdded = false;
						for (gSonSearchHistory history : searchHistory) {
							if (history.arr_airport_code.equals(his.arr_airport_code)) {
								hasBeenAdded = true;
								break;
							}

						}
						if (!hasBeenAdded) {
							List<gSonFlight> airports = dataSource.getAirportByCode(his.arr_airport_code);
							if (airports != null && airports.size() > 0) {
								// History rows use the history label as their section and index
								// -1, which keeps them apart from every country index, all 0 and
								// up.
								items.add(new AirPortSpinnerData(his.arr_airport_code, his.arr_airport_name, getString(R.string.Tiket_TV_History_Search), airports.get(0).airport_name, -1));
							}
							// Marked as seen even when no airport row matched, so a repeated
							// unknown code is not looked up again.
							searchHistory.add(his);
						}
					}
				}

			} else {
				List<gSonSearchHistory> historyList = dataSource.getSearchHistories();

				if (historyList.size() > 0) {
					hasHistory = true;
					List<gSonSearchHistory> searchHistory = new ArrayList<>();
					for (gSonSearchHistory his : historyList) {
						boolean hasBeenAdded = false;
						for (gSonSearchHistory history : searchHistory) {
							if (history.dept_airport_code.equals(his.dept_airport_code)) {
								hasBeenAdded = true;
								break;
							}

						}
						if (!hasBeenAdded) {
							List<gSonFlight> airports = dataSource.getAirportByCode(his.dept_airport_code);
							if (airports != null && airports.size() > 0) {
								items.add(new AirPortSpinnerData(his.dept_airport_code, his.dept_airport_name, getString(R.string.Tiket_TV_History_Search), airports.get(0).airport_name, -1));
							}
							searchHistory.add(his);
						}
					}
				}
			}

			// Airports must arrive grouped by country_id, since a new section starts only when the
			// id differs from the previous row's.
			String lastCountry = "";
			String countryName = "";
			int iCountry = 0;
			for (gSonFlight flight : flights) {
				if (!lastCountry.equals(flight.country_id)) {
					lastCountry = flight.country_id;
					countryName = flight.country_id;
					// Fallback index for an unknown country lies past every known code, offset by
					// the rows so far; for example, 20 codes and 5 rows give 25.
					iCountry = countryCodes.length + items.size();
					for (int i = 0; i < countryCodes.length; i++) {
						// Compared ignoring case, so a lowercase id still matches an uppercase
						// code.
						if (flight.country_id.toLowerCase().equals(countryCodes[i].toLowerCase())) {
							// country_id is overwritten with the display name. If no code matches,
							// the raw id stays and the country gets its own index past the known ones.
							flight.country_id = countryNames[i];
							countryName = countryNames[i];
							iCountry = i;
							break;
						}
					}
					// The first row of a section takes its name from flight.country_id as set just
					// above; later rows in the section reuse countryName.
					items.add(new AirPortSpinnerData(flight.airport_code, flight.location_name, flight.country_id, flight.airport_name, iCountry));
				} else {
					items.add(new AirPortSpinnerData(flight.airport_code, flight.location_name, countryName, flight.airport_name, iCountry));
				}
			}

			// History rows are searched too, so a preselected airport that is also in history
			// selects its history row.
			for (AirPortSpinnerData item : items) {
				if (item.airport_code.equals(selectedAirport)) {
					selectedPosition = items.indexOf(item);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
