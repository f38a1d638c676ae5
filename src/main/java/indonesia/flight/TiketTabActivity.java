/*
 * Hosts the app's main screen: a four-page pager with tabs, a drawer list of other screens, and a
 * cart tab title that carries the combined order count. Each intent, the first one and any later
 * one delivered through onNewIntent, picks the tab and may show a push message dialog. For the
 * flight tab it also carries deep-link search values into the search fragment. Cart fragments
 * report their counts through updateBadgeCount, and onConfigFinished offers the new-feature tour.
 * The saved currency is copied into a shared constant before any tab is built.
 */
package indonesia.flight;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.NavigationDrawerItems;
import indonesia.flight.hotel.home.HotelHomeFragment;
import indonesia.flight.model.api.ConfigResult;
import indonesia.flight.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher and hub: tabs for flight search, hotel search, the carts and check order, a drawer
 * for the other screens, and the extras that other screens start it with to pick a tab.
 */
public class TiketTabActivity extends BaseActivity2 {

    public static final String searchDeeplinkExtra = "searchDeeplinkExtra";
    public static final String searchDeeplinkDepart = "searchDeeplinkDepart";
    public static final String searchDeeplinkReturn = "searchDeeplinkReturn";
    public static final String searchDeeplinkDate = "searchDeeplinkDate";
    public static final String searchDeeplinkRetDate = "searchDeeplinkRetDate";
    public static final String searchDeeplinkAdult = "searchDeeplinkAdult";
    public static final String searchDeeplinkChild = "searchDeeplinkChild";
    public static final String searchDeeplinkInfant = "searchDeeplinkInfant";

    public static final int TAB_FLIGHT = 0, TAB_HOTEL = 1, TAB_CART = 2, TAB_CHECK_ORDER = 3;

    /** Orders in both carts; the flight cart adjusts it directly before it reports a new count. */
    public int totalBadgeCount = 0;
    /**
     * Holds the hotel cart's last reported count, so a new hotel report replaces the hotel share
     * of the total instead of adding to it.
     */
    private int hotelBadgeCount = 0;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Runs parallel to the drawer titles: entry i holds the intent that row i starts.
     */
    private final List<NavigationDrawerItems> drawerItems = new ArrayList<NavigationDrawerItems>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiket_tab);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The current constant is the fallback, so it stays unchanged until a currency has been
        // saved.
        AppConstants.currencyCode = preferences.getString("currency", AppConstants.currencyCode);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState draws the toolbar's drawer icon to match whether the drawer is open or closed.
        toggle.syncState();
        setupDrawer();

        Intent intent = getIntent();
        // The cart fragment receives 1 after a hotel payment and 0 otherwise. The value is fixed
        // once, when the adapter is created.
        final int cartPosition = intent.getBooleanExtra("payment_hotel", false) ? 1 : 0;
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 with four pages keeps every page alive from any tab, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    // FragmentPagerAdapter calls getItem only when it first creates a page. The
                    // flight tab therefore reads whichever intent is current at that moment, and
                    // later intents do not rebuild it.
                    case TAB_FLIGHT: return flightSearch(getIntent());
                    case TAB_HOTEL: return new HotelHomeFragment();
                    case TAB_CART: return CartFragment.newInstance(cartPosition);
                    // getCount limits positions to 0 to 3, so only position 3 reaches this
                    // default.
                    default: return new CheckOrderFragment();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are read by position from main_tabs, so that array needs at least four
                // entries in tab order.
                return getResources().getStringArray(R.array.main_tabs)[position];
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // This runs after the adapter is set, so the pager has pages to select.
        selectTab(tabFor(intent));
        showPushMessage(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent for any page the adapter builds after
        // this.
        setIntent(intent);
        selectTab(tabFor(intent));
        showPushMessage(intent);
    }

    /** The tab that the extras ask for: a cart after booking, check order after payment, hotel search for hotels. */
    private int tabFor(Intent intent) {
        // The checks run in priority order. With both "checkorder" and "cart" set, check order
        // wins, and with none of the flags set the flight tab opens.
        if (intent.getBooleanExtra("checkorder", false))
            return TAB_CHECK_ORDER;
        if (intent.getBooleanExtra("cart", false) || intent.getBooleanExtra("order", false))
            return TAB_CART;
        if (intent.getBooleanExtra("hotel", false))
            return TAB_HOTEL;
        return TAB_FLIGHT;
    }

    /** A push message opened from its notification is shown in a dialog. */
    private void showPushMessage(Intent intent) {
        String message = intent.getStringExtra("message");
        // A missing or empty message shows no dialog.
        if (message == null || message.isEmpty())
            return;
        new AlertDialog.Builder(this).setTitle(intent.getStringExtra("title")).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private void setupDrawer() {
        String[] titles = getResources().getStringArray(R.array.drawer_items);
        // These screens must stay in the same order as the drawer_items titles, because item i
        // pairs title i with screen i. There must also be at least as many titles as screens.
        Class<?>[] screens = {PromoActivity.class, ArticleActivity.class, QRCodeHomeActivity.class,
                CheckOrderActivity.class, LoginActivity.class, SettingPreferences.class, IntroActivity.class,
                NewFeatureInfoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Intent screen = new Intent(this, screens[i]);
            // Only the login screen gets the "menu_login" flag.
            if (screens[i] == LoginActivity.class)
                screen.putExtra("menu_login", true);
            drawerItems.add(new NavigationDrawerItems(R.drawable.ic_drawer_item, titles[i], screen));
        }
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        // The list shows the titles array itself, and a click indexes drawerItems by row position.
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                startActivity(drawerItems.get(position).intent);
            }
        });
    }

    /** The flight search tab, with the search or the airport pick that a deep link asks for. */
    private Fragment flightSearch(Intent intent) {
        // Each deep-link value is read with a false or null default, so a plain launch passes the
        // fragment nothing to act on.
        return new FlightSearchFragment()
                .setPendingPicker(intent.getBooleanExtra(AirportPickerActivity.extraDeeplink, false),
                        intent.getBooleanExtra(AirportPickerActivity.extraDeeplinkReturn, false), intent.getStringExtra(AirportPickerActivity.extraDeeplinkCode))
                .setPrefilledSearch(intent.getBooleanExtra(searchDeeplinkExtra, false), intent.getStringExtra(searchDeeplinkDepart),
                        intent.getStringExtra(searchDeeplinkReturn), intent.getStringExtra(searchDeeplinkDate), intent.getStringExtra(searchDeeplinkRetDate),
                        intent.getStringExtra(searchDeeplinkAdult), intent.getStringExtra(searchDeeplinkChild), intent.getStringExtra(searchDeeplinkInfant));
    }

    public void selectTab(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * A cart reports its order count: isFlight tells which cart, and -1 means one order was
     * deleted. The flight cart takes its previous count off totalBadgeCount itself before it
     * reports.
     */
    public void updateBadgeCount(boolean isFlight, int count) {
        // Example: with the hotel cart at 2 and the total at 5, a hotel report of 3 adds 1, making
        // 6, and stores 3. A report of -1 then gives a total of 5 and a hotel count of 2. On a
        // delete, both counts are clamped at zero.
        if (count < 0) {
            totalBadgeCount = Math.max(0, totalBadgeCount - 1);
            if (!isFlight)
                hotelBadgeCount = Math.max(0, hotelBadgeCount - 1);
        } else if (isFlight) {
            // Flight counts are added whole, because the flight cart has already taken its
            // previous count off the total.
            totalBadgeCount += count;
        } else {
            totalBadgeCount += count - hotelBadgeCount;
            hotelBadgeCount = count;
        }
        String title = getResources().getStringArray(R.array.main_tabs)[TAB_CART];
        TabLayout.Tab cartTab = tabLayout.getTabAt(TAB_CART);
        // A total of 0 shows the plain title, and a total of 4 shows the title followed by " (4)".
        cartTab.setText(totalBadgeCount > 0 ? title + " (" + totalBadgeCount + ")" : title);
    }

    public ConfigResult getConfigResult() {
        return AnalyticsApplication.getInstance().getSession().getConfigResult();
    }

    /** The config check has run; the drawer's new-feature tour is offered once per feature version. */
    public void onConfigFinished() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing value reads as 0, so the tour opens on first run whenever featureVersion is
        // above 0.
        if (preferences.getInt("newFeature", 0) < NewFeatureInfoActivity.featureVersion)
            startActivity(new Intent(this, NewFeatureInfoActivity.class));
    }

    public int getToolbarHeight() {
        TypedValue value = new TypedValue();
        // The theme's action bar size is converted to pixels. The fallback is the toolbar's
        // measured height, which is 0 before layout.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        return toolbar.getHeight();
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status bar dimension by name and returns 0 when that resource is
        // not found.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
