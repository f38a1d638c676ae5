/*
 * Lets the user pick hotel facilities, star ratings and a price band, then returns them to the
 * caller as query parameters and stores the same choices in the app session. onCreate binds views,
 * wires listeners and only then calls loadFilter, so the saved session state goes into widgets
 * whose listeners are already attached. Each star's selection lives in its label's enabled flag,
 * and the price lives in two tick indices on a five-tick RangeBar; the listener turns those
 * indices into the minPrice and maxPrice strings that applyFilter later reads. Reset only changes
 * the widgets; nothing is saved or returned until Apply is pressed.
 */
package indonesia.flight.hotel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.hotel.gSonHotelFiter;
import indonesia.flight.ui.HeaderView;

import java.util.HashMap;

public class HotelFilterActivity extends BaseActivity2 {
    /**
     * Intent extra key under which applyFilter returns the HashMap of query parameters to the
     * launching activity.
     */
    public static String filterKey = "filter_hotel";

    private HeaderView headerView;
    private CheckBox acCheckBox, parkingCheckBox, poolCheckBox, wifiCheckBox, breakfastCheckBox;
    private TextView star1Text, star2Text, star3Text, star4Text, star5Text;
    private FrameLayout star1Layout, star2Layout, star3Layout, star4Layout, star5Layout;
    private Button applyButton, resetButton;
    RangeBar priceRangeBar;
    TextView minPriceText, maxPriceText;

    /**
     * Price strings sent as "minprice" and "maxprice". Both stay empty until the range bar
     * listener sets them, and an empty value in either one keeps price out of the query.
     */
    String maxPrice = "";
    String minPrice = "";

    /**
     * Last accepted left and right tick indices, used to push the thumbs back when both land on
     * the same tick.
     */
    int minIndex = 0 ;
    int maxIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_filter_hotel);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_dark);
        toolbar.inflateMenu(R.menu.menu);
        // The close icon finishes without calling setResult, so the caller gets RESULT_CANCELED
        // and no filter extra.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindViews();
        setupListeners();
        loadFilter();

    }

    private void bindViews() {
        headerView = (HeaderView) findViewById(R.id.toolbar_header_view);

        acCheckBox = (CheckBox) findViewById(R.id.checkBoxAC);
        parkingCheckBox = (CheckBox) findViewById(R.id.checkBoxParking);
        poolCheckBox = (CheckBox) findViewById(R.id.checkBoxPool);
        wifiCheckBox = (CheckBox) findViewById(R.id.checkBoxWifi);
        breakfastCheckBox = (CheckBox) findViewById(R.id.checkBoxBreakfast);

        star1Text = (TextView) findViewById(R.id.btnStar1);
        star1Layout = (FrameLayout) findViewById(R.id.layoutStar1);
        star2Text = (TextView) findViewById(R.id.btnStar2);
        star2Layout = (FrameLayout) findViewById(R.id.layoutStar2);
        star3Text = (TextView) findViewById(R.id.btnStar3);
        star3Layout = (FrameLayout) findViewById(R.id.layoutStar3);
        star4Text = (TextView) findViewById(R.id.btnStar4);
        star4Layout = (FrameLayout) findViewById(R.id.layoutStar4);
        star5Text = (TextView) findViewById(R.id.btnStar5);
        star5Layout = (FrameLayout) findViewById(R.id.layoutStar5);

        applyButton = (Button) findViewById(R.id.btnApply);
        resetButton = (Button) findViewById(R.id.btnReset);

        priceRangeBar = (RangeBar) findViewById(R.id.rangebarprice);
        minPriceText = (TextView) findViewById(R.id.tvPriceMin);
        maxPriceText = (TextView) findViewById(R.id.tvPriceMax);
    }

    private void setupListeners() {
        // Five ticks give indices 0 to 4. The index-to-price switches below and the 0..4 defaults
        // in loadFilter and resetFilter rely on this range.
        priceRangeBar.setTickCount(5);
        headerView.setTitle(getResources().getString(R.string.hotel_filter));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilter();
            }
        });

        // Each star label is toggled through its enabled state
        star1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An enabled label means the star is selected. applyFilter adds that rating to
                // star_rating and saves the flag, and loadFilter restores it the same way.
                if (star1Text.isEnabled()) {
                    star1Text.setEnabled(false);
                    star1Text.setFocusable(false);
                } else {
                    star1Text.setEnabled(true);
                    star1Text.setFocusableInTouchMode(true);
                }
            }
        });

        // The same toggle is repeated for stars 2 to 5, so any change to one block must be copied
        // to each of the others.
        star2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star2Text.isEnabled()) {
                    star2Text.setEnabled(false);
                    star2Text.setFocusable(false);
                } else {
                    star2Text.setEnabled(true);
                    star2Text.setFocusableInTouchMode(true);
                }
            }
        });

        star3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star3Text.isEnabled()) {
                    star3Text.setEnabled(false);
                    star3Text.setFocusable(false);
                } else {
                    star3Text.setEnabled(true);
                    star3Text.setFocusableInTouchMode(true);
                }
            }
        });

        star4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star4Text.isEnabled()) {
                    star4Text.setEnabled(false);
                    star4Text.setFocusable(false);
                } else {
                    star4Text.setEnabled(true);
                    star4Text.setFocusableInTouchMode(true);
                }
            }
        });

        star5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (star5Text.isEnabled()) {
                    star5Text.setEnabled(false);
                    star5Text.setFocusable(false);
                } else {
                    star5Text.setEnabled(true);
                    star5Text.setFocusableInTouchMode(true);
                }
            }
        });

        priceRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftPinValue, int rightPinValue) {
                // Both thumbs on the same tick: restore the previous range
                if (leftPinValue == rightPinValue) {
                    priceRangeBar.setThumbIndices(minIndex, maxIndex);
                } else {
                    // The pair is stored only when the pins differ. minIndex and maxIndex
                    // therefore hold the last range with distinct pins, or 0 and 0 before any such
                    // change.
                    minIndex = leftPinValue;
                    maxIndex = rightPinValue;
                    // Tick index maps to a fixed price; index 0 leaves minPrice empty only with the
                    // right pin on the top tick, so the full range sends no price filter.
                    switch (leftPinValue) {
                        case 1:
                            minPrice = "400000";
                            minPriceText.setText("IDR 400.000");
                            break;
                        case 2:
                            minPrice = "800000";
                            minPriceText.setText("IDR 800.000");
                            break;
                        case 3:
                            minPrice = "1500000";
                            minPriceText.setText("IDR 1.500.000");
                            break;
                        case 4:
                            minPrice = "15000000";
                            minPriceText.setText("IDR 15.000.000+");
                            break;
                        default:
                            minPrice = rightPinValue == 4 ? "" : "0";
                            minPriceText.setText("IDR 0");
                            break;
                    }

                    switch (rightPinValue) {
                        case 1:
                            maxPrice = "400000";
                            maxPriceText.setText("IDR 400.000");
                            break;
                        case 2:
                            maxPrice = "800000";
                            maxPriceText.setText("IDR 800.000");
                            break;
                        case 3:
                            maxPrice = "1500000";
                            maxPriceText.setText("IDR 1.500.000");
                            break;
                        // The top tick is labelled 15.000.000+ but sends 1000000000 as maxprice.
                        case 4:
                            maxPrice = "1000000000";
                            maxPriceText.setText("IDR 15.000.000+");
                            break;
                        // An empty maxPrice makes applyFilter drop both price keys.
                        default:
                            maxPrice = "";
                            maxPriceText.setText("IDR 0");
                            break;
                    }
                }
            }
        });

        priceRangeBar.setBarColor(getResources().getColor(R.color.primary_gray_dark));
        priceRangeBar.setBarWeight(15);
        priceRangeBar.setTickHeight(0);
        priceRangeBar.setConnectingLineColor(getResources().getColor(R.color.fab_color_button_red));
    }

    private void loadFilter() {

        // The session filter holds tick indices, not prices, because applyFilter saves
        // getLeftIndex and getRightIndex. Those indices go straight back into setThumbIndices.
        gSonHotelFiter gSonHotelFiter = AnalyticsApplication.getInstance()
                .getSession().getHotelFilter();

        acCheckBox.setChecked(gSonHotelFiter.getAc());
        parkingCheckBox.setChecked(gSonHotelFiter.getParking());
        poolCheckBox.setChecked(gSonHotelFiter.getPool());
        wifiCheckBox.setChecked(gSonHotelFiter.getWifi());
        breakfastCheckBox.setChecked(gSonHotelFiter.getBreakfast());

        try {
            int minPrice = gSonHotelFiter.getMinprice();
            int maxPrice = gSonHotelFiter.getMaxprice();

            priceRangeBar.setThumbIndices(minPrice, maxPrice);
        } catch (Exception e) {
            priceRangeBar.setThumbIndices(0,4);
        }

        // Star flags go back into the labels' enabled state, which is what the click toggles and
        // applyFilter both use.
        star1Text.setEnabled(gSonHotelFiter.getStar1());
        star2Text.setEnabled(gSonHotelFiter.getStar2());
        star3Text.setEnabled(gSonHotelFiter.getStar3());
        star4Text.setEnabled(gSonHotelFiter.getStar4());
        star5Text.setEnabled(gSonHotelFiter.getStar5());


    }


    /**
     * Returns every widget to its default: no facilities, full price range and no stars. The
     * session and the result stay unchanged until Apply.
     */
    private void resetFilter() {
        acCheckBox.setChecked(false);
        parkingCheckBox.setChecked(false);
        poolCheckBox.setChecked(false);
        wifiCheckBox.setChecked(false);
        breakfastCheckBox.setChecked(false);

        priceRangeBar.setThumbIndices(0, 4);

        star1Text.setEnabled(false);
        star2Text.setEnabled(false);
        star3Text.setEnabled(false);
        star4Text.setEnabled(false);
        star5Text.setEnabled(false);
    }

    /**
     * Builds the query map and saves a matching gSonHotelFiter to the session, then returns the
     * map with RESULT_OK and closes.
     */
    private void applyFilter() {

        String facilities = "";
        String stars = "";

        // Names are joined with a trailing comma except breakfast, which is last. For example, AC
        // and Wifi give "ac,wifi," while AC and Breakfast give "ac,breakfast".
        if (acCheckBox.isChecked()) facilities = facilities + "" + "ac,";
        if (parkingCheckBox.isChecked()) facilities = facilities + "parking,";
        if (poolCheckBox.isChecked()) facilities = facilities + "pool,";
        if (wifiCheckBox.isChecked()) facilities = facilities + "wifi,";
        if (breakfastCheckBox.isChecked()) facilities = facilities + "breakfast";

        // Stars follow the same pattern: stars 3 and 5 give "3,5", while stars 1 and 2 give
        // "1,2,".
        if (star1Text.isEnabled()) stars = stars + "" + "1,";
        if (star2Text.isEnabled()) stars = stars + "2,";
        if (star3Text.isEnabled()) stars = stars + "3,";
        if (star4Text.isEnabled()) stars = stars + "4,";
        if (star5Text.isEnabled()) stars = stars + "5";

        Intent intent = new Intent();
        HashMap<String, String> qMap = new HashMap<>();

        // Empty strings are left out, so with nothing selected the map can be empty.
        if (!facilities.equalsIgnoreCase("")) qMap.put("app_facilities", facilities);
        if (!stars.equalsIgnoreCase("")) qMap.put("star_rating", stars);
        // Price is sent as a pair or not at all. The full range of ticks 0 to 4 leaves minPrice
        // empty, so neither key is added.
        if (!minPrice.equalsIgnoreCase("") && !maxPrice.equalsIgnoreCase("")) {
            qMap.put("minprice",minPrice);
            qMap.put("maxprice",maxPrice);
        }

        gSonHotelFiter gSonHotelFiter = new gSonHotelFiter();
        gSonHotelFiter.setStar1(star1Text.isEnabled());
        gSonHotelFiter.setStar2(star2Text.isEnabled());
        gSonHotelFiter.setStar3(star3Text.isEnabled());
        gSonHotelFiter.setStar4(star4Text.isEnabled());
        gSonHotelFiter.setStar5(star5Text.isEnabled());

        // Saved as tick indices so loadFilter can put the thumbs back; the price strings
        // themselves are not stored.
        gSonHotelFiter.setMinprice(priceRangeBar.getLeftIndex());
        gSonHotelFiter.setMaxprice(priceRangeBar.getRightIndex());

        gSonHotelFiter.setAc(acCheckBox.isChecked());
        gSonHotelFiter.setParking(parkingCheckBox.isChecked());
        gSonHotelFiter.setPool(poolCheckBox.isChecked());
        gSonHotelFiter.setWifi(wifiCheckBox.isChecked());
        gSonHotelFiter.setBreakfast(breakfastCheckBox.isChecked());

        // Saved before finish, so the next launch loads these choices.
        AnalyticsApplication.getInstance().getSession().saveHotelFilter(gSonHotelFiter);
        // HashMap is Serializable, so the map travels as a serializable extra.
        intent.putExtra(HotelFilterActivity.filterKey, qMap);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Both branches add the same "Close" item with id 99. Only API 11 and above call
        // setShowAsAction, which does not exist below that level.
        if (Build.VERSION.SDK_INT < 11) {
            MenuItem mnu1 = menu.addSubMenu(0, 99, 1, "Close").setIcon(R.drawable.ic_close_dark).getItem();
        } else {
            MenuItem mnu1 = menu.addSubMenu(0, 99, 1, "Close").setIcon(R.drawable.ic_close_dark).getItem();
            mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 99 is the id of the Close item added in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 99:
                finish();
                return true;
            case android.R.id.home:
                // Below API 11 the home event is consumed without closing the screen.
                if (Build.VERSION.SDK_INT >= 11) {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
