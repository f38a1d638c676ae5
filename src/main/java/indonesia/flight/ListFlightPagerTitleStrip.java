/*
 * Builds a flight results screen with a swipeable row of 30 day pages, each a FilterListener
 * fragment for one date offset from the chosen outbound or return date. onCreate reads the search
 * data from the intent extras, fills the route title and passenger subtitle, and loads
 * FragmentTitleAdapter with one fragment and one date label per day. It then opens the page for
 * the chosen date and publishes a search deep link. A back press first closes an open
 * FlightFilterDialog added by showFullScreen, then the current page's drawer, and only then runs
 * the default behaviour.
 */
package indonesia.flight;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import indonesia.flight.data.DataFlight;
import indonesia.flight.db.TicketDatabaseHelper;
import indonesia.flight.gson.gSonDet;
import indonesia.flight.gson.gSonFlightResult;
import indonesia.flight.gson.gSonSearch_queries;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;
import indonesia.flight.util.viewPagerCustom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListFlightPagerTitleStrip extends BaseActivity2 {
    private viewPagerCustom pager;
    private TabLayout titleStrip;
    private FragmentTitleAdapter pagerAdapter;
    private FloatingActionButton drawerButton;

    private TextView titleView;
    private TextView subView;


    private DataFlight flight;
    private gSonDet det;
    private gSonFlightResult flightResult;
    private gSonSearch_queries searchQueries;
    /**
     * True when the screen lists the return leg. It swaps origin and destination in the title and
     * the deep link, and centres the pages on the return date instead of the departure date.
     */
    private boolean isReturn = false;

    int requestCode = 53;

    private boolean pendingLoad = false;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_flight_pager_title);

        analyticsHelper.trackScreen("/ListFlightActivity");

        flightResult = getIntent().getParcelableExtra("gSonFlightResult");
        searchQueries = getIntent().getParcelableExtra("gSonSearch_queries");
        det = getIntent().getParcelableExtra("gSonDet");
        flight = getIntent().getParcelableExtra("flight");
        isReturn = getIntent().getBooleanExtra("isReturn", false);
        pager = (viewPagerCustom) findViewById(R.id.pager);
        titleStrip = (TabLayout) findViewById(R.id.pager_title_strip);
        drawerButton = (FloatingActionButton) findViewById(R.id.buttonDrawer);
        resetTitle();
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DebugLog.logInfo("zz", getSupportFragmentManager().toString());

        titleView = (TextView) findViewById(R.id.textViewTitle);
        subView = (TextView) findViewById(R.id.textViewSub);

        FrameLayout lyt = new FrameLayout(this.getApplicationContext());

        FrameLayout.LayoutParams hlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lyt.setLayoutParams(hlp);

        TicketDatabaseHelper db = new TicketDatabaseHelper(getApplicationContext());

        // The subtitle always names the adult count and adds children and infants only when their
        // count is above zero. Plural resources make the wording follow each count; for example 2
        // adults, 0 children and 1 infant gives the adult phrase, a comma, then the infant phrase.
        String sub = getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_DEWASA, flight.getDewasa(), flight.getDewasa());
        if (flight.getAnak() > 0)
            sub += ", " + getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_ANAK, flight.getAnak(), flight.getAnak());
        if (flight.getBayi() > 0)
            sub += ", " + getResources().getQuantityString(R.plurals.Tiket_DETAIL_ORDER_BAYI, flight.getBayi(), flight.getBayi());

        // The title reads "Name (CODE) - Name (CODE)", with names looked up in the local database.
        // The outbound leg lists the origin first and the return leg lists the destination first.
        if (isReturn) {
            String title = db.getLocationName(flight.getKe()) + " (" + flight.getKe() + ") - " + db.getLocationName(flight.getDari()) + " (" + flight.getDari() + ")";
            titleView.setText(title);
        } else {
            String title = db.getLocationName(flight.getDari()) + " (" + flight.getDari() + ") - " + db.getLocationName(flight.getKe()) + " (" + flight.getKe() + ")";
            titleView.setText(title);
        }

        subView.setText(sub);

        pager.setOffscreenPageLimit(1);

        pagerAdapter = new FragmentTitleAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        FilterListener fl;

        Calendar c = Calendar.getInstance();
        if (isReturn) {
            try {
                if (Build.VERSION.SDK_INT >= 11) {
                    setTitle(getString(R.string.page_return));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            c.setTime(flight.getDatePergi());
            c.add(Calendar.DATE, getIntent().getIntExtra("plusDay", 0));
            // Return pages are anchored on the return date. c holds the departure date moved by
            // the plusDay extra, and init is its day offset from the return date as computed by
            // daysBetween, raised to -14 if lower.
            int init = AppUtils2.daysBetween(flight.getDatePulang(), c.getTime());
            if (init < -14) {
                init = -14;
            }
            c.setTime(flight.getDatePulang());
            // Page k shows the return date plus (init + k) days, so the 30 pages cover offsets
            // init to init + 29. With init = -14 they run from 14 days before the return date to
            // 15 days after it.
            for (int i = init; i < init + 30; i++) {
                fl = FilterListener.newInstance(flightResult, searchQueries, det, flight, i, isReturn);
                c.setTime(flight.getDatePulang());
                c.add(Calendar.DATE, i);
                pagerAdapter.addFragment(fl, AppUtils2.formatFullDate(c.getTime()));
            }

            pagerAdapter.notifyDataSetChanged();
            // Page -init is the one where i is 0, so the pager opens on the return date itself;
            // for init = -14 that is page 14.
            pager.setCurrentItem(-init);

        } else {

            // The outbound offset is measured between the departure date and the current time,
            // then clamped so that at most 14 pages come before the departure date.
            int init = AppUtils2.daysBetween(flight.getDatePergi(), c.getTime());
            if (init < -14) {
                init = -14;
            }
            c.setTime(flight.getDatePergi());
            for (int i = init; i < init + 30; i++) { // 30 days
                fl = FilterListener.newInstance(flightResult, searchQueries, det, flight, i, isReturn);
                // Only outbound pages are flagged to add items to the options menu.
                fl.setHasOptionsMenu(true);
                c.setTime(flight.getDatePergi());
                c.add(Calendar.DATE, i);

                pagerAdapter.addFragment(fl, AppUtils2.formatFullDate(c.getTime()));
            }
            pagerAdapter.notifyDataSetChanged();
            // Opens the page where i is 0, which is the departure date.
            pager.setCurrentItem(-init);
        }

        openSearchDeepLink(flight, isReturn);
        // The tabs are bound only after every page exists, so each tab takes its text from
        // getPageTitle. The setTitleAt calls that follow leave those date labels unchanged.
        titleStrip.setupWithViewPager(pager);
        pagerAdapter.setTitleAt(0, "");
        pagerAdapter.setTitleAt(1, "");
        pagerAdapter.setTitleAt(2, "");
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds an android-app search URI for app indexing. The return form swaps the d and a codes
     * and adds date and ret_date, while the outbound form carries only the route and the passenger
     * counts.
     */
    private void openSearchDeepLink(DataFlight flight, boolean isReturn) {
        String URL;
        if (isReturn) {
            URL = "android-app://indonesia.flight/indonesiaflight/flight/flightSearch?d=" + flight.getKe() + "&a=" + flight.getDari() + "&date=" + AppUtils2.formatDate(flight.getDatePergi()) +
                    "&ret_date=" + AppUtils2.formatDate(flight.getDatePulang()) + "&adult=" + flight.getDewasa() + "&child=" + flight.getAnak() + "&infant=" + flight.getBayi();
        } else {
            URL = "android-app://indonesia.flight/indonesiaflight/flight/flightSearch?d=" + flight.getDari() + "&a=" + flight.getKe() + "&adult=" + flight.getDewasa()
                    + "&child=" + flight.getAnak() + "&infant=" +  flight.getBayi();
        }
        startAppIndexing(getString(R.string.deeplink_flight_search, flight.toString()), Uri.parse(URL), webUri);
    }


    @Override
    public void onBackPressed() {
        // An open full-screen filter is closed first and its reference cleared, so the next back
        // press moves on to the drawer check.
        if (fullScreenDialog != null) {
            fullScreenDialog.dismiss();
            fullScreenDialog = null;
        } else
            try {
                // The default back action runs only when the current page reports that it had no
                // drawer to close. Any exception while reaching that page also falls back to the
                // default back action.
                if (!canGoBackInFragment()) {
                    DebugLog.logInfo("zz", "masuk back");
                    super.onBackPressed();
                }
            } catch (Exception e) {
                super.onBackPressed();
            }
    }

    private boolean canGoBackInFragment() {
        // instantiateItem returns the fragment the pager holds for this position, creating it
        // through getItem if it is absent. The cast holds because only FilterListener pages are
        // ever added.
        FilterListener ff = (FilterListener) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
        return ff.closeDrawer();
    }

    /**
     * Set by showFullScreen and cleared by onBackPressed; a non-null value means a filter dialog
     * is showing.
     */
    FlightFilterDialog fullScreenDialog;

    public void showFullScreen(FlightFilterDialog f) {
        FragmentManager fm = getSupportFragmentManager();
        // The reference is stored before the transaction so that onBackPressed can dismiss it.
        fullScreenDialog = f;
        FragmentTransaction beginTransaction = fm.beginTransaction();
        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        beginTransaction.add(R.id.container, fullScreenDialog, "FullScreenFragment");
        beginTransaction.commit();
    }

    /**
     * Keeps pages and titles in two parallel lists. addFragment appends to both, so index k in one
     * matches index k in the other, and getCount follows the fragment list.
     */
    public class FragmentTitleAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private List<String> titles = new ArrayList<String>();

        public FragmentTitleAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment f, String title) {
            fragments.add(f);
            titles.add(title);
        }

        public void setTitleAt(int index, String title) {
            // No-op; page titles are set in addFragment.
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
