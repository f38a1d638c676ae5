/*
 * Shows flight results as 30 day pages of FlightListFragment, putting the route and passenger text
 * into a custom view attached to the toolbar, and owns a socket.io connection. The constructor
 * creates the socket without connecting it, and onCreate registers the error and timeout listeners
 * before building the pages. ensureConnected opens the link on demand, and onDestroy disconnects
 * it and removes every listener. Error and timeout events increase their counters, report to
 * analytics and set socketOk to false. The floating button opens the drawer of the visible page,
 * and a back press closes that drawer before leaving.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import indonesia.flight.data.DataFlight;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonSearch_queries;
import indonesia.flight.model.api.AirportResult;
import indonesia.flight.model.api.gSonFlightResultSocket;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.viewPagerCustom;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListFlightPagerTitleStripSocket extends BaseActivity2 {
	private viewPagerCustom pager;
	private TabLayout titleStrip;
	private SocketFragmentAdapter pagerAdapter;
	private FloatingActionButton drawerButton;

	private TextView titleView;
	private TextView subView;

	private DataFlight flight;
	private AirportResult airport;
	private gSonFlightResultSocket flightResult;
	private gSonSearch_queries searchQueries;
	private boolean isReturn = false;

	int requestCode = 53;

	private boolean pendingLoad = false;

	private int unusedCount = 0;

	/**
	 * Starts true and is set to false by the error and timeout listeners.
	 */
	public boolean socketOk = true;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_flight_pager_title);

		analyticsHelper.trackScreen("/ListFlightActivitySocket");

		// Runs before any views are built. mSocket already exists because the constructor created
		// it, and the listener fields are initialised before the constructor body runs.
		registerSocketListeners();


		flightResult = getIntent().getParcelableExtra("gSonFlightResult");
		searchQueries = getIntent().getParcelableExtra("gSonSearch_queries");
		airport = getIntent().getParcelableExtra("gSonDet");
		flight = getIntent().getParcelableExtra("flight");
		isReturn = getIntent().getBooleanExtra("isReturn", false);
		pager = (viewPagerCustom) findViewById(R.id.pager);
		titleStrip = (TabLayout) findViewById(R.id.pager_title_strip);
		drawerButton = (FloatingActionButton) findViewById(R.id.buttonDrawer);
		resetTitle();
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent so it can be wrapped in lyt and attached to the toolbar below.
		// titleView and subView therefore point into this view, not into the activity layout.
		View customTitle = inflater.inflate(R.layout.custom_collapsing_title, null);
		titleView = (TextView) customTitle.findViewById(R.id.textViewTitle);
		subView = (TextView) customTitle.findViewById(R.id.textViewSub);

		FrameLayout lyt = new FrameLayout(this.getApplicationContext());

		FrameLayout.LayoutParams hlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lyt.setLayoutParams(hlp);

		TicketDatabaseHelper db = new TicketDatabaseHelper(getApplicationContext());

		String sub = getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_DEWASA, flight.getDewasa(), flight.getDewasa());

		if (flight.getAnak() > 0)
			sub += ", " + getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_ANAK, flight.getAnak(), flight.getAnak());
		if (flight.getBayi() > 0)
			sub += ", " + getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_BAYI, flight.getBayi(), flight.getBayi());

		if (isReturn) {
			// This title shows location names only, without codes. The origin comes first for the
			// outbound leg and second for the return leg.
			String title = db.getLocationName(flight.getKe()) + " - " + db.getLocationName(flight.getDari());
			titleView.setText(title);
		} else {
			String title = db.getLocationName(flight.getDari()) + " - " + db.getLocationName(flight.getKe());
			titleView.setText(title);
		}

		subView.setText(sub);
		lyt.addView(customTitle);

		FrameLayout.LayoutParams lpt;
		// The wrapper sits at the bottom of the toolbar and is 48 dp tall below API 21 and 78 dp
		// tall from API 21 on.
		if (Build.VERSION.SDK_INT < 21) {
			lpt = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					AppUtils2.dpToPx(getApplicationContext(), 48));
		}
		else {
			lpt = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					AppUtils2.dpToPx(getApplicationContext(), 78));
		}

		lpt.gravity = Gravity.BOTTOM;
		((ViewGroup) findViewById(R.id.toolbar)).addView(lyt, lpt);

		int paddingVerticalPx = AppUtils2.dpToPx(getApplicationContext(), 50);
		int paddingHorizontalPx = AppUtils2.dpToPx(getApplicationContext(), 200);

		pager.setOffscreenPageLimit(0);

		pagerAdapter = new SocketFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		// Opens the drawer of whichever page is visible at the time of the click.
		drawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDrawerButtonClick();
			}

		});


		FlightListFragment fl;

		Calendar c = Calendar.getInstance();
		if (isReturn) {
			c.setTime(flight.getDatePergi());
			c.add(Calendar.DATE, getIntent().getIntExtra("plusDay", 0));
			// Uses the same page scheme as the outbound branch, but anchored on the return date.
			// init is the day offset between the return date and the departure date plus the
			// plusDay extra, raised to -14 if lower.
			int init = AppUtils2.daysBetween(flight.getDatePulang(), c.getTime());
			if (init < -14) {
				init = -14;
			}
			c.setTime(flight.getDatePulang());
			for (int i = init; i < init + 30; i++) { // 30 days
				fl = FlightListFragment.newInstance(flightResult, searchQueries, airport, flight, i, isReturn);
				fl.setHasOptionsMenu(true);
				c.setTime(flight.getDatePulang());
				c.add(Calendar.DATE, i);
				pagerAdapter.addFragment(fl, AppUtils2.formatFullDate(c.getTime()));
			}

			pagerAdapter.notifyDataSetChanged();
			// Page -init is where i is 0, so the pager opens on the return date; with init = -14
			// it is page 14 of pages 0 to 29.
			pager.setCurrentItem(-init); //set current user clicked

		} else {

			int init = AppUtils2.daysBetween(flight.getDatePergi(), c.getTime());
			if (init < -14) {
				init = -14;
			}
			c.setTime(flight.getDatePergi());
			// Page k holds offset init + k from the departure date, labelled with that date. For
			// init = -3 the pages run from 3 days before to 26 days after, with the departure date
			// on page 3.
			for (int i = init; i < init + 30; i++) { // 30 days
				fl = FlightListFragment.newInstance(flightResult, searchQueries, airport, flight, i, isReturn);
				fl.setHasOptionsMenu(true);
				c.setTime(flight.getDatePergi());
				c.add(Calendar.DATE, i);
				pagerAdapter.addFragment(fl, AppUtils2.formatFullDate(c.getTime()));
			}
			pagerAdapter.notifyDataSetChanged();
			pager.setCurrentItem(-init);
		}
		titleStrip.setupWithViewPager(pager);
	}

	@Override
	public void onBackPressed() {
		try {
			// The default back action runs only if the visible page had no open drawer to close.
			// Any exception on the way also falls through to the default back action.
			if (!canGoBackInFragment()) {
				DebugLog.logInfo("zz", "masuk back");
				super.onBackPressed();
			}
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

	private boolean canGoBackInFragment() {
		// instantiateItem returns the fragment the pager holds for the current position, creating
		// it through getItem if needed. Every page here is a FlightListFragment.
		FlightListFragment ff = (FlightListFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
		return ff.closeDrawer();
	}

	private void onDrawerButtonClick() {
		FlightListFragment ff = (FlightListFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
		ff.openDrawer();
	}

	public Socket mSocket;

	/**
	 * The socket is built here, before onCreate, so that registerSocketListeners can use it.
	 * Websocket is the only transport, forceNew gives this activity its own manager, reconnect
	 * attempts wait 3000 ms, and a connection attempt times out after 30000 ms. A malformed URI
	 * becomes a RuntimeException, so the activity cannot be created.
	 */
	public ListFlightPagerTitleStripSocket() {
		try {
			IO.Options options = new IO.Options();
			options.transports = new String[]{"websocket"};
			options.forceNew = true;
			mSocket = IO.socket("https://api.ticketing.example", options);
			mSocket.io().reconnectionDelay(3000L);
			mSocket.io().timeout(30000L);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Connects only when the socket is not already connected, so repeated calls do not start a
	 * second connect.
	 */
	public void ensureConnected() {
		if (!mSocket.connected()) {
			mSocket.connect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// disconnect closes the link, then off() with no arguments removes every listener
		// registered on this socket.
		mSocket.disconnect();
		mSocket.off();
	}

	private static String timeoutEvent = "connect_timeout";
	private static String errorEvent = "connect_error";

	int errorCount = 0;
	/**
	 * The counter, the analytics event and the socketOk flag are all updated before args[0] is
	 * read for the log. The try block keeps an empty args array or a failing toString from
	 * escaping the listener.
	 */
	private Emitter.Listener errorListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				errorCount++;
				analyticsHelper.trackEvent("Socket Error", "Socket Error", "Socket Connection Error " + errorCount);
				socketOk = false;
				DebugLog.logInfo("zz", "RESPONSE SOCKET FAILED : " + args[0].toString() + " " + errorCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	int timeoutCount = 0;
	/**
	 * Mirrors errorListener for connect_timeout, with its own counter so the analytics label
	 * numbers timeouts separately from errors.
	 */
	private Emitter.Listener timeoutListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			try {
				timeoutCount++;
				analyticsHelper.trackEvent("Socket Error", "Socket Error", "Socket Connection Timeout " + timeoutCount);
				socketOk = false;
				DebugLog.logInfo("zz", "RESPONSE SOCKET timeout : " + args[0].toString() + " " + timeoutCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private boolean initialized = false;

	private void registerSocketListeners() {
		// hasListeners keeps the same handler from being attached twice to one event.
		if (!mSocket.hasListeners(errorEvent))
			mSocket.on(errorEvent, errorListener);
		if (!mSocket.hasListeners(timeoutEvent))
			mSocket.on(timeoutEvent, timeoutListener);
	}

	/**
	 * Parallel lists keep each page at the same index as its date title, and getCount follows the
	 * fragment list.
	 */
	public class SocketFragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments = new ArrayList<Fragment>();
		private List<String> titles = new ArrayList<String>();

		public SocketFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment f, String title) {
			fragments.add(f);
			titles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
