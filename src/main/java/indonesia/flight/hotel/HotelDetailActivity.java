/*
 * Shows one hotel's detail page: it takes the chosen hotel from the launching intent and the app
 * session, fetches its detail JSON on a background task, and fills the banner, ratings, address,
 * facility icons, nearby places, check-in times, map marker and lowest price. When the boolean
 * extra named by fromHome is true, a search task runs first and finds the hotel item and business
 * URI, and its result handler then starts the detail task; otherwise the detail task starts at
 * once. The two tasks hand results back through shared fields: detailModel and searchResult are
 * written on the worker thread and read in the post-execute handlers on the UI thread. The map
 * arrives on its own callback, so the marker is added only if the map was ready before the detail
 * data. A timer posts to a main-thread Handler to advance the banner pages, and onDestroy cancels
 * the timer and both tasks.
 */
package indonesia.flight.hotel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import indonesia.flight.BaseActivity;
import indonesia.flight.R;
import indonesia.flight.adapter2.FacilityImageAdapter;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonHotelListItem;
import indonesia.flight.gson.hotel.gSonPhotoHotelDetail;
import indonesia.flight.hotel.home.RoomPhotoFragment;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.ui.HeaderView;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.NestedListTagHandler;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HotelDetailActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Name of the boolean intent extra; when it is true, onCreate runs a hotel search before
     * loading the detail.
     */
    public static String fromHome = "from_home";
    /**
     * Milliseconds used both as the first delay and as the repeat period of the banner timer.
     */
    private static int bannerDelay = 6000;

    private PageIndicator bannerIndicator;
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Holds only the last fragment created in setupBanner; each loop pass overwrites it.
     */
    private RoomPhotoFragment photoFragment;

    private TextView ratingText;
    private ImageView tripadvisorImage;
    private TextView pageText;
    private TextView seePhotoText;

    private TextView addressText;
    private TextView descriptionText;
    private RecyclerView roomRecycler;
    private FacilityImageAdapter roomAdapter;
    /**
     * Drawable ids shown in the horizontal facility row; this is the list handed to roomAdapter in
     * onCreate, and showDetail appends to it before notifying the adapter.
     */
    private ArrayList<Integer> benefitIcons;
    private TextView nearbyText;
    private ImageView checkinImage;
    private TextView checkinText;
    private View ratingSeparator;
    private RatingBar hotelRating;

    private RelativeLayout bannerLayout;
    private TextView facilitiesButton, locationButton, nearbyButton;
    private TextView priceText;
    private LinearLayout stickyLayout;
    private Button chooseRoomButton;

    private CardView reviewCard;
    private LinearLayout ratingLayout;
    private TextView reviewButton;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private Button errorButton;
    private TextView errorText;
    private ImageView errorImage;

    private GoogleMap googleMap;
    private View mapView;
    private SupportMapFragment mapFragment;

    private SharedPreferences prefs;
    private HeaderView headerView;

    /**
     * Kept in a field so onDestroy can cancel the running load; it is replaced on each retry or
     * after a search.
     */
    private HotelDetailTask detailTask;
    private HotelSearchTask hotelSearchTask;
    /**
     * Session token read in onCreate and sent with both the search and the detail requests.
     */
    private String token = "";
    /**
     * URL the detail task requests; it starts as the intent hotel's business_uri and is replaced
     * by the first search result's URI.
     */
    private String businessUri;
    /**
     * Starts as the "DataHotel" parcelable from the intent and becomes the first search result
     * after a search; the button handlers pass it to the next screens.
     */
    private gSonHotelItem selectedHotel;
    /**
     * Written by the search task on its worker thread and read by handleSearchResult.
     */
    gSonHotelListItem searchResult;
    /**
     * Written by fetchDetail on the worker thread and stays null until a fetch parses;
     * showErrorState acts only while it is null, and the button handlers pass whatever it holds at
     * click time.
     */
    gSonHotelDetailModel detailModel;
    /**
     * The "Position" extra, default 0, passed on to the map screen.
     */
    private Integer position;
    /**
     * Search criteria from the session; they feed the search request and the map screen.
     */
    DataHotel searchParams;
    /**
     * Toolbar subtitle from the intent hotel, copied onto the replacement hotel after a search.
     */
    String titleToolbar;
    private Boolean fromHomeFlag;
    /**
     * Created in loadBanner only when photos exist; onDestroy cancels it.
     */
    private Timer bannerTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Both tasks and the banner timer are cancelled on destroy. Exceptions are only logged
            // so that teardown always finishes.
            if (bannerTimer != null) {
                bannerTimer.cancel();
            }
            if (detailTask != null) {
                detailTask.cancelLoad();
            }
            if (hotelSearchTask != null) {
                hotelSearchTask.cancelSearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the extras and session data, wires the views, then starts the search path or the
     * detail path. The "DataHotel" parcelable must be present, since its fields are read at once.
     * Any exception here ends setup silently, leaving the screen as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_hotel_detail);

            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


            position = getIntent().getIntExtra("Position", 0);
            selectedHotel = getIntent().getExtras().getParcelable("DataHotel");
            searchParams = AnalyticsApplication.getInstance().getSession().getDataHotel();

            // Stores the intent's hotel in the session before any network call, so the session
            // already holds a hotel while the fetch is pending.
            AnalyticsApplication.getInstance().getSession().setHotelItem(selectedHotel);
            businessUri = selectedHotel.business_uri;

            benefitIcons = new ArrayList<>();
            // The adapter has to exist before bindViews, which attaches it to roomRecycler.
            roomAdapter = new FacilityImageAdapter(this, benefitIcons);

            // bindViews must run before setTitles below, because headerView is assigned there.
            bindViews();


            titleToolbar = selectedHotel.tittle_toolbar;
            headerView.setTitles(selectedHotel.name, titleToolbar);
            prefs = getSharedPreferences(getString(R.string.pref_key),
                    Context.MODE_PRIVATE);
            token = AnalyticsApplication.getInstance().getSession().getToken();
            // Defaults to false when the extra is absent, which leads to a direct detail load.
            fromHomeFlag = getIntent().getExtras().getBoolean(fromHome, false);

            // Search path: handleSearchResult starts the detail task once a hotel is found.
            if (fromHomeFlag) {
                hotelSearchTask = new HotelSearchTask();
                // From API 11 the search runs on the shared thread pool so it can run in parallel
                // with other AsyncTasks; older devices use plain execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    hotelSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DataHotel[]{searchParams});
                } else {
                    hotelSearchTask.execute(new DataHotel[]{searchParams});
                }
            } else {
                // Direct path: the empty array reaches fetchDetail, but the request uses only the
                // URL given to the constructor.
                detailTask = new HotelDetailTask(businessUri);
                detailTask.execute(new String[0]);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Looks up every view, makes the rating, page counter and see-all labels visible, asks for the
     * map, and wires the buttons. The click handlers read detailModel and selectedHotel at click
     * time, so they forward whatever the latest fetch stored, which is null before the detail has
     * loaded.
     */
    private void bindViews() {
        bannerPager = (ViewPager) findViewById(R.id.pagerBanner);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.indicatorBanner);
        pageText = (TextView) findViewById(R.id.tvPage);
        seePhotoText = (TextView) findViewById(R.id.tvSeePhoto);

        progressBar = (ProgressBar) findViewById(android.R.id.empty);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);

        ratingText = (TextView) findViewById(R.id.tvReview);
        addressText = (TextView) findViewById(R.id.tvAddress);
        descriptionText = (TextView) findViewById(R.id.tvPropertyLocationDetail);
        roomRecycler = (RecyclerView) findViewById(R.id.tvRoomDetail);
        // The row's size does not depend on its contents, so RecyclerView can skip layout passes
        // when items change.
        roomRecycler.setHasFixedSize(true);
        // Icons scroll horizontally in one row.
        roomRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        roomRecycler.setAdapter(roomAdapter);

        nearbyText = (TextView) findViewById(R.id.tvNerby);

        tripadvisorImage = (ImageView) findViewById(R.id.ratingTripadvisor);
        ratingSeparator = (View) findViewById(R.id.line_separatorRating);
        hotelRating = (RatingBar) findViewById(R.id.ratingHotel);

        bannerLayout = (RelativeLayout) findViewById(R.id.linearLayoutBanner);
        facilitiesButton = (TextView) findViewById(R.id.btnSeeDetailFacilities);
        locationButton = (TextView) findViewById(R.id.btnSeeDetailPropertyLocation);
        nearbyButton = (TextView) findViewById(R.id.tvShowNerby);
        priceText = (TextView) findViewById(R.id.tvPricePerday);
        reviewCard = (CardView) findViewById(R.id.layout_review);
        chooseRoomButton = (Button) findViewById(R.id.btnChooseRoom);
        stickyLayout = (LinearLayout) findViewById(R.id.buttonCariSticky);
        headerView = (HeaderView) findViewById(R.id.toolbar_header_view);
        errorButton = (Button) findViewById(R.id.buttonError);
        errorText = (TextView) findViewById(R.id.textViewError);
        errorImage = (ImageView) findViewById(R.id.imgViewError);
        ratingLayout = (LinearLayout) findViewById(R.id.layout_rating);
        reviewButton = (TextView) findViewById(R.id.btnSeeDetailReview);

        checkinText = (TextView) findViewById(R.id.tvCheckin);
        checkinImage = (ImageView) findViewById(R.id.ivCheckin);
        mapView = (View) findViewById(R.id.map);

        hotelRating.setVisibility(View.VISIBLE);
        pageText.setVisibility(View.VISIBLE);
        seePhotoText.setVisibility(View.VISIBLE);

        try {
            // If the map fragment is missing or the cast fails, the exception is swallowed,
            // onMapReady is never called, and googleMap stays null, so showDetail adds no marker.
            mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            mapFragment.getMapAsync(this);
        } catch (Exception e) {

        }

        resetTitle();
        // The facilities, location and nearby buttons all open the same detail-list screen and
        // differ only in the fromLocationKey value: "facilities", "description" or "image".
        facilitiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailIntent = new Intent(HotelDetailActivity.this, HotelDetailListDetailActivity.class);
                detailIntent.putExtra("DataHotelDetail", detailModel);
                detailIntent.putExtra("DataHotel", selectedHotel);
                detailIntent.putExtra(HotelDetailListDetailActivity.fromLocationKey, "facilities");
                startActivity(detailIntent);
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailIntent = new Intent(HotelDetailActivity.this, HotelDetailListDetailActivity.class);
                detailIntent.putExtra("DataHotelDetail", detailModel);
                detailIntent.putExtra("DataHotel", selectedHotel);
                detailIntent.putExtra(HotelDetailListDetailActivity.fromLocationKey, "description");
                startActivity(detailIntent);
            }
        });
        nearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailIntent = new Intent(HotelDetailActivity.this, HotelDetailListDetailActivity.class);
                detailIntent.putExtra("DataHotelDetail", detailModel);
                detailIntent.putExtra("DataHotel", selectedHotel);
                detailIntent.putExtra(HotelDetailListDetailActivity.fromLocationKey, "image");
                startActivity(detailIntent);
            }
        });
        // Opens the room list for booking with the loaded detail and the current hotel.
        chooseRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bookIntent = new Intent(HotelDetailActivity.this, HotelListBookActivity.class);
                bookIntent.putExtra("DataHotelDetail", detailModel);
                bookIntent.putExtra("DataHotel", selectedHotel);
                startActivity(bookIntent);
            }
        });
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The review screen opens only when the current hotel item (not the detail model)
                // carries a TripAdvisor rating; otherwise the click does nothing.
                if (selectedHotel.tripadvisor_avg_rating != null) {
                    Intent reviewIntent = new Intent(HotelDetailActivity.this, HotelTripAdvisorActivity.class);
                    reviewIntent.putExtra("DataHotel", selectedHotel);
                    startActivity(reviewIntent);
                }
            }
        });
    }

    /**
     * Drops the red hotel marker with the given title, moves the camera there at zoom 15, then
     * animates a zoom-in followed by a 2000 ms zoom back to 15, so the view settles at zoom 15 on
     * the marker.
     */
    private void addMarker(LatLng location, String text) {
        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(text)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_hotel_red_big)));
        googleMap.moveCamera(CameraUpdateFactory
                .newLatLng(location));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        googleMap.animateCamera(CameraUpdateFactory
                .zoomIn());
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000,
                null);
    }

    /**
     * Stores the map once it is ready and makes a tap on it lead to the full map screen. On API 23
     * and above the tap asks for coarse location with request code 90, and openMap then runs from
     * onRequestPermissionsResult; below API 23 it opens at once.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.googleMap = googleMap;
            this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(HotelDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 90);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 90);
                        }
                    } else {
                        openMap();
                    }
                }
            });
        }
    }

    /**
     * Opens the search map with the search criteria and this hotel's list position; without search
     * criteria it only shows a toast.
     */
    private void openMap() {
        if (searchParams != null) {
            Intent hotelListIntent = new Intent(HotelDetailActivity.this, HotelSearchMapActivity.class);
            hotelListIntent.putExtra("Position", position);
            hotelListIntent.putExtra("DataHotel", searchParams);
            startActivity(hotelListIntent);
        } else {
            AppUtils2.showLongToast(this, "Map not ready yet");
        }
    }

    /**
     * Fills the content area from a parsed detail model, in this order: TripAdvisor badge, star
     * rating, review count, address, icons, nearby list, banner, description, check-in text, map
     * marker, lowest price. Everything runs in one try, so an exception at any step skips the rest
     * and the price reads "-"; for example, a non-numeric review_count stops it before the address
     * is shown.
     */
    private void showDetail(gSonHotelDetailModel hotelDetailModel) {

        contentLayout.setVisibility(View.VISIBLE);
        stickyLayout.setVisibility(View.VISIBLE);
        try {
            if (hotelDetailModel.tripadvisor_avg_rating != null) {
                // The badge is resized to 86 by 14 dp and shows the bundled TripAdvisor icon until
                // the image arrives.
                Picasso.with(this)
                        .load(hotelDetailModel.tripadvisor_avg_rating.image_url)
                        .resize(AppUtils2.dpToPx(getApplicationContext(), 86), AppUtils2.dpToPx(getApplicationContext(), 14))
                        .placeholder(R.drawable.ic_tripadvisor)
                        .into(tripadvisorImage);

            } else {
                // Without a TripAdvisor rating the badge and its separator are hidden.
                tripadvisorImage.setVisibility(View.GONE);
                ratingSeparator.setVisibility(View.GONE);
            }

            // A non-empty star_rating is parsed as a float. If the value is not numeric, parseFloat
            // throws into the outer catch.
            if (hotelDetailModel.breadcrumb.star_rating != null && !hotelDetailModel.breadcrumb.star_rating.equalsIgnoreCase("")) {
                hotelRating.setRating(Float.parseFloat(hotelDetailModel.breadcrumb.star_rating));
            } else if (hotelDetailModel.breadcrumb.star_rating != null && !hotelDetailModel.breadcrumb.star_rating.equalsIgnoreCase("")) {
                hotelRating.setRating(Float.parseFloat(hotelDetailModel.breadcrumb.star_rating));
                ratingSeparator.setVisibility(View.GONE);
            } else {
                // With no star rating the bar, its separator and the whole rating row are hidden.
                ratingSeparator.setVisibility(View.GONE);
                hotelRating.setVisibility(View.GONE);
                ratingLayout.setVisibility(View.GONE);
            }

            if (hotelDetailModel.tripadvisor_avg_rating != null && hotelDetailModel.tripadvisor_avg_rating.review_count != null) {
                String plural = " ";
                // Adds "s" only when the count is above 1 and the language is "en"; otherwise a
                // space is appended. For review_count "12" in English the button reads the
                // hotel_besed_on_review text with {count} replaced by 12, followed by "s".
                if (Integer.parseInt(hotelDetailModel.tripadvisor_avg_rating.review_count) > 1 &&
                        getLanguage().equalsIgnoreCase("en")) {

                    plural = "s";
                }
                // Shows the average out of five, for example " (4.5/5.0)".
                ratingText.setText(" (" + hotelDetailModel.tripadvisor_avg_rating.avg_rating + "/5.0)");
                reviewButton.setText(getResources().getString(R.string.hotel_besed_on_review).replace("{count}", hotelDetailModel.tripadvisor_avg_rating.review_count) + plural);
            } else {
                // Without a rating or review count, the review card and the average text are both
                // hidden.
                reviewCard.setVisibility(View.GONE);
                ratingText.setVisibility(View.GONE);
            }


            // Falls back to the breadcrumb city when there is no address; the text is URL-decoded
            // as UTF-8 and then rendered as HTML with nested-list support.
            String address = (hotelDetailModel.general.address != null) ? hotelDetailModel.general.address : hotelDetailModel.breadcrumb.city_name;
            addressText.setText(Html.fromHtml(URLDecoder.decode(address, "UTF-8"), null, new NestedListTagHandler()));

            // Adds the breakfast icon at most once, when any room result has with_breakfasts equal
            // to "1" ignoring case; the flag stops further additions. It is added before the
            // facility icons, so it comes first in the row.
            if (hotelDetailModel.results != null) {
                if (hotelDetailModel.results.result != null && hotelDetailModel.results.result.size() > 0) {
                    Boolean breakfasIcon = true;
                    for (int i = 0; i < hotelDetailModel.results.result.size(); i++) {
                        if (breakfasIcon && hotelDetailModel.results.result.get(i).with_breakfasts.equalsIgnoreCase("1")) {
                            breakfasIcon = false;
                            benefitIcons.add(R.drawable.ic_breakfast_red_big);
                        }
                    }
                }
            }


            // Maps facility names, in English or Indonesian, to icons in list order. Most names
            // match exactly, ignoring case; the shuttle, Wifi, pool and smoking names match by
            // case-sensitive substring. Shuttle, Wifi and pool add at most one icon each through
            // their flags, while every other category adds an icon for each matching entry, so
            // "Park" and "Parking" both add a parking icon.
            if (hotelDetailModel.avail_facilities != null) {
                if (hotelDetailModel.avail_facilities.avail_facilitiy != null && hotelDetailModel.avail_facilities.avail_facilitiy.size() > 0) {
                    Boolean poolIcon = false;
                    Boolean shuttleIcon = false;
                    Boolean wifi = false;
                    for (int j = 0; j < hotelDetailModel.avail_facilities.avail_facilitiy.size(); j++) {
                        if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("24hr Room Service") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Layanan Kamar 24 Jam")) {
                            benefitIcons.add(R.drawable.ic_room_service_red);
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Park") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Parking") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Tempat Parkir")) {
                            benefitIcons.add(R.drawable.ic_parking_red);
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Free shuttle") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Gratis antar jemput") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.contains("Antar Jemput Bandara") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.contains("Airport Transfer")) {
                            if (!shuttleIcon) {
                                shuttleIcon = true;
                                benefitIcons.add(R.drawable.ic_shuttle_red);
                            }
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Rumah Makan") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Restaurant")) {
                            benefitIcons.add(R.drawable.ic_restaurant_red);
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Air conditioning") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("AC")) {
                            benefitIcons.add(R.drawable.ic_ac_red_big);
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.contains("Wifi")) {
                            if (!wifi) {
                                wifi = true;
                                benefitIcons.add(R.drawable.ic_wifi_red_big);
                            }
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Fitness") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Olahraga") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Gym")) {
                            benefitIcons.add(R.drawable.ic_gym_red);
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Pool") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.contains("Kolam Renang")) {
                            if (!poolIcon) {
                                poolIcon = true;
                                benefitIcons.add(R.drawable.ic_swimming_pool_red);
                            }
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.contains("Kamar merokok") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.contains("Smoking")   ) {
                            benefitIcons.add(R.drawable.ic_smoking_red);
                        } else if (hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Disabled Facilities") ||
                                hotelDetailModel.avail_facilities.avail_facilitiy.get(j).facility_name.equalsIgnoreCase("Fasilitas Bagi Penyandang Cacat")) {
                            benefitIcons.add(R.drawable.ic_disabled_facilities_red);
                        }
                    }
                }
            }
            // One notify after all appends, so the row redraws once with the full icon list.
            roomAdapter.notifyDataSetChanged();

                // Builds an HTML list of at most the first three nearby attractions, one per line,
                // each with the distance in kilometres in bold to at most two decimals. For a
                // distance of 1234.0 the division gives 1.234, which DecimalFormat renders as 1.23
                // with the default locale's decimal separator. A null distance leaves only a space
                // after the name.
                String nearbyString = "";
                if (hotelDetailModel.nearby_attractions != null) {
                    if (hotelDetailModel.nearby_attractions != null && hotelDetailModel.nearby_attractions.nearby_attraction != null) {
                        int nearbySize = (hotelDetailModel.nearby_attractions.nearby_attraction.size() > 3) ? 3 : hotelDetailModel.nearby_attractions.nearby_attraction.size();
                        DecimalFormat df = new DecimalFormat("###.##");
                        for (int i = 0; i < nearbySize; i++) {
                            Double distance = hotelDetailModel.nearby_attractions.nearby_attraction.get(i).distance;
                            nearbyString += hotelDetailModel.nearby_attractions.nearby_attraction.get(i).business_name + (distance == null ? " " : "<b> (" + df.format(distance / 1000) + "km) </b> ") + "<br>";
                        }
                    }
                }



                // Sets up the banner before the description is rendered; a null photo set gets a
                // single placeholder page.
                loadBanner(hotelDetailModel.all_photo);
                // Strips one fixed URL-encoded fragment from the description before decoding, and
                // only then renders the result as HTML; a text that does not decode is shown as it is.
                String description = hotelDetailModel.general.description.replace("%3Cbr%2F%3E%3C%2Fp%3E%3Cp%3E%3Cb%3EProperty+Location%3C%2Fb%3E+%3Cbr+%2F%3E%3Cbr+%2F%3E%0A", "");
                try {
                    description = URLDecoder.decode(description, "UTF-8");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                descriptionText.setText(Html.fromHtml(description, null, new NestedListTagHandler()));
                nearbyText.setText(Html.fromHtml(nearbyString));

            // Scans the extra-info strings. The last one containing "Check in" (case-sensitive)
            // becomes the check-in text, with "paling awal " and "Earliest " removed, and the last
            // one containing "Checkout" is kept as it is. A string containing both counts as
            // check-in. For example, "Earliest Check in 14:00" and "Checkout 12:00" give "Check in
            // 14:00 | Checkout 12:00"; with no check-in entry only the checkout text is shown.
            if (hotelDetailModel.addinfos != null) {
                if (hotelDetailModel.addinfos.addinfo != null && hotelDetailModel.addinfos.addinfo.size() > 0) {
                    String checkIn = "";
                    String checkOut = "";
                    for (int i = 0; i < hotelDetailModel.addinfos.addinfo.size(); i++) {
                        if (hotelDetailModel.addinfos.addinfo.get(i).contains("Check in")) {
                            checkIn = hotelDetailModel.addinfos.addinfo.get(i).replace("paling awal ", "").replace("Earliest ", "");
                        } else if (hotelDetailModel.addinfos.addinfo.get(i).contains("Checkout")) {
                            checkOut = hotelDetailModel.addinfos.addinfo.get(i);
                        }
                    }
                    // The clock icon appears whenever there is at least one extra-info entry, even
                    // if neither keyword matched.
                    checkinImage.setVisibility(View.VISIBLE);
                    checkinText.setText((!checkIn.equalsIgnoreCase("")) ? checkIn + " | " + checkOut : checkOut);
                }
            }

            // The marker is added only if the map was ready before the detail arrived. The
            // coordinates go through String.valueOf before parsing, so any field type whose text
            // is numeric works.
            if (googleMap != null) {
                addMarker(new LatLng(Double.parseDouble(String.valueOf(hotelDetailModel.general.latitude)), Double.parseDouble(String.valueOf(hotelDetailModel.general.longitude))), hotelDetailModel.breadcrumb.business_name);
            }

            // Finds the lowest room price, using 0 to mean "not set yet": the first price is
            // taken, and afterwards a smaller one replaces it. Prices "450000", "300000", "500000"
            // give 450000, then 300000, then 300000. A price that parses as 0 counts as unset, so
            // the next price replaces it. An empty list formats 0, and a non-numeric price ends in
            // the outer catch with "-".
            if (hotelDetailModel.results != null) {
                if (hotelDetailModel.results.result != null) {
                    Double minimumValue = 0.0;
                    for (int i = 0; i < hotelDetailModel.results.result.size(); i++) {
                        Double itemIter = Double.parseDouble(hotelDetailModel.results.result.get(i).price);
                        minimumValue = (minimumValue == 0) ? itemIter : (minimumValue > itemIter) ? itemIter : minimumValue;
                    }
                    priceText.setText(AppUtils2.formatPrice(minimumValue));
                } else {
                    priceText.setText("-");
                }
            } else {
                priceText.setText("-");
            }
        } catch (Exception e) {
            priceText.setText("-");
        }
    }

    /**
     * Error whose button reruns the detail fetch for the current business URI.
     */
    private void showRetryError(String errorDesc) {
        showErrorState(errorDesc, getString(R.string.retry), false, false);
    }

    /**
     * Shows the error image, text and a button, but only while no detail model has loaded, so an
     * error after a successful parse leaves the content on screen. Pressing the button brings back
     * the progress bar, then closes the screen when finish is true, otherwise reruns the search
     * when search is true, otherwise reruns the detail fetch. finish takes precedence over search.
     */
    private void showErrorState(String errorDesc, String buttonTitle, final boolean finish, final boolean search) {
        if (detailModel == null) {
            errorText.setText(errorDesc);

            progressBar.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorButton.setVisibility(View.VISIBLE);
            errorButton.setText(buttonTitle);
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    errorImage.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    errorButton.setVisibility(View.GONE);

                    if (finish) {
                        finish();
                    } else if (search) {
                        hotelSearchTask = new HotelSearchTask();
                        if (Build.VERSION.SDK_INT >= 11) {
                            hotelSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DataHotel[]{searchParams});
                        } else {
                            hotelSearchTask.execute(new DataHotel[]{searchParams});
                        }
                    } else {
                        detailTask = new HotelDetailTask(businessUri);
                        detailTask.execute(new String[0]);
                    }

                }
            });
        }
    }

    /**
     * Builds a new pager adapter on every call, with one photo fragment per photo, each given its
     * index. forceNoBanner instead adds a single fragment with no photo, so the counter reads
     * "1/1". The banner's height is then set from the screen size.
     */
    private void setupBanner(gSonHotelDetailModel.AllPhoto images, boolean forceNoBanner) {
        bannerAdapter = new BannerPagerAdapter(getSupportFragmentManager());
        bannerPager.setAdapter(bannerAdapter);

        if (!forceNoBanner) {
            if (images != null) {
                if (images.photo != null && images.photo.size() > 0) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    int i = 0;
                    for (gSonPhotoHotelDetail banner : images.photo) {
                        photoFragment = new RoomPhotoFragment();
                        photoFragment = RoomPhotoFragment.newInstance(banner, i);
                        bannerAdapter.addFragment(photoFragment);
                        i++;
                    }
                }
            }
        } else {
            photoFragment = new RoomPhotoFragment();
            photoFragment = RoomPhotoFragment.newInstance(null, 0);
            bannerAdapter.addFragment(photoFragment);
        }

        // Keeps the page counter at current page and total; moving to the third of eight photos
        // shows "3/8".
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageText.setText(String.valueOf(bannerPager.getCurrentItem() + 1) + "/" + bannerPager.getAdapter().getCount());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The see-all label includes the number of banner pages.
        seePhotoText.setText(getResources().getString(R.string.hotel_see_all_photo) +
                "(" + bannerPager.getAdapter().getCount() +
                ")  >");

        // The counter starts at the first page before any swipe.
        pageText.setText("1/" + bannerPager.getAdapter().getCount());
        bannerAdapter.notifyDataSetChanged();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams bannerLayoutParams = bannerLayout.getLayoutParams();
        try {
            // banner height follows the screen's shorter side at a fixed aspect ratio
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerLayoutParams.height = (int) (metrics.heightPixels / 1.9047619048);
            } else {
                // In portrait the width is used: a 1080 px wide screen gives a banner 567 px tall.
                // Landscape uses the height instead. If this fails, the height falls back to 100
                // dp.
                bannerLayoutParams.height = (int) (metrics.widthPixels / 1.9047619048);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bannerLayoutParams.height = AppUtils2.dpToPx(this, 100);
        }

        TypedValue tv = new TypedValue();
        final int actionBarSize;
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * With photos, sets up the banner and starts the auto-advance timer. Without photos, only the
     * placeholder banner is set and no timer runs. The banner layout is made visible in both
     * cases, even after an exception.
     */
    private void loadBanner(gSonHotelDetailModel.AllPhoto images) {
        try {
            if (images != null) {
                setupBanner(images, false);
                // The Handler is created on the calling thread, the UI thread when it comes from
                // showDetail, so the page changes posted by the timer thread run there.
                final Handler handler = new Handler();
                final Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bannerPager != null) {
                                if (bannerPager.getAdapter() != null) {
                                    if (bannerPager.getAdapter().getCount() > 0) {
                                        // Advances one page and wraps at the end: with 5 pages,
                                        // index 4 goes to (4+1)%5 = 0. The count check avoids a
                                        // modulo by zero.
                                        bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % bannerPager.getAdapter().getCount(), true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // 6000ms = 6 sec
                bannerTimer = new Timer();
                // First fires after bannerDelay, then every bannerDelay milliseconds until
                // onDestroy cancels the timer.
                bannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(action); // calls the above task every 6 sec
                    }
                }, bannerDelay, bannerDelay);
            } else {
                setupBanner(null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a "Share" submenu with id 99 and a transparent icon; from Honeycomb on it is forced
     * into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            SubMenu s = menu.addSubMenu(0, 99, 1, "Share");
            s.setIcon(R.drawable.banner_transparent);
            MenuItem mi = s.getItem();
        } else {
            SubMenu s = menu.addSubMenu(0, 99, 1, "Share");
            s.setIcon(R.drawable.banner_transparent);
            MenuItem mi = s.getItem();
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;

    }

    /**
     * Id 99 is consumed by returning true; every other item goes to the base activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 99: // Share
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Code 90 answers the coarse-location request made by a map tap; the map opens only when
     * exactly one result came back and it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 90:
                if (grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMap();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pager adapter backed by a plain list in insertion order; null fragments are ignored and
     * getItem indexes the list directly.
     */
    class BannerPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        public void addFragment(Fragment fragment) {
            if (fragment != null) {
                fragments.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Loads the detail JSON for one URL. The work result is always null; the parsed model is
     * written straight into the activity's detailModel field and the session, and
     * handleDetailResult reads that field rather than its argument.
     */
    class HotelDetailTask extends AsyncTask {
        String url;
        /**
         * Reset at the start of each fetch.
         */
        String lastOutput = "";

        public HotelDetailTask(String url) {
            this.url = url;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            handleDetailResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDetail((String[]) params);
        }

        public void cancelLoad() {
            cancel(true);
        }

        /**
         * Sends the fixed query options, the session token, the current currency code and the
         * language. The params argument is ignored. Any exception is only printed, and a failure
         * before parsing leaves detailModel as it was, which is null on a first load.
         */
        protected String fetchDetail(String... params) {
            try {
                lastOutput = "";
                WebFetcher fetcher = new WebFetcher(url, getApplicationContext());
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("output", "json");
                requestParams.put("extra", "max_occupancy");
                requestParams.put("triprating", "1");
                requestParams.put("token", token);
                requestParams.put("currency", AppConstants.currencyCode);
                requestParams.put("lang", getLanguage());

                String output = fetcher.get("", requestParams);
                // Logs the raw response at debug level under the tag "zz".
                Log.d("zz", output);
                Gson gson = new Gson();
                // Writes the shared field from the worker thread; the UI reads it later in
                // onPostExecute.
                detailModel = gson.fromJson(output, gSonHotelDetailModel.class);
                AnalyticsApplication.getInstance().getSession().setHotelDetail(detailModel);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after the fetch. It hides the progress bar and shows the content
         * only when the model and its diagnostic block are both present; otherwise it shows a
         * retry error. An exception from the diagnostic handling also leads to the retry error,
         * which shows nothing if a model is already stored.
         */
        protected void handleDetailResult(String output) {
            super.onPostExecute(output);
            progressBar.setVisibility(View.GONE);
            try {
                if (detailModel != null && detailModel.diagnostic != null) {

                    AppUtils2.handleDiagnostic(detailModel.diagnostic,
                            getApplicationContext(), analyticsHelper, true);

                    showDetail(detailModel);

                } else {
                    showRetryError(getResources().getString(R.string.err_connectionError));
                }
            } catch (Exception e) {
                showRetryError(getResources().getString(R.string.err_connectionError));
            }

        }
    }

    /**
     * Searches for the chosen hotel using the session's search criteria. It returns a success
     * flag, but handleSearchResult decides what to do from the searchResult field alone.
     */
    public class HotelSearchTask extends AsyncTask {
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {
            handleSearchResult((Boolean) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return searchHotels((DataHotel[]) params);
        }

        private void cancelSearch() {
            cancel(true);
        }

        protected Boolean searchHotels(DataHotel... params) {
            Boolean success = false;
            // Raises the worker thread to maximum priority for the request.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                WebFetcher fetcher = new
                        WebFetcher("https://api.tiket.com/search/hotel", HotelDetailActivity.this);
                Map<String, String> requestParams = new HashMap<String, String>();

                // uid is sent only when the autocomplete selection has an id; its value is the id
                // of the hotel from the intent.
                if (searchParams.autoCompleteReturnData.id != null) {
                    String uid = selectedHotel.id;
                    requestParams.put("uid", uid);
                }
                // The stay runs from datePergi for duration nights; enddate is derived by
                // AppUtils2 from the same two values.
                requestParams.put("startdate", AppUtils2.formatDate(searchParams.datePergi));
                requestParams.put("night", String.valueOf(searchParams.duration));
                requestParams.put("enddate", AppUtils2.formatDatePlusDays(searchParams.datePergi, searchParams.duration));
                requestParams.put("room", String.valueOf(searchParams.room));
                requestParams.put("adult", String.valueOf(searchParams.guest));
                // Only the first result page is requested; handleSearchResult uses just its first
                // item.
                requestParams.put("page", "1");
                requestParams.put("token", token);
                requestParams.put("output", "json");
                requestParams.put("lang", getLanguage());
                requestParams.put("currency", AppConstants.currencyCode);

                String output = fetcher.get("", requestParams);
                Gson gson = new Gson();
                searchResult = gson.fromJson(output, gSonHotelListItem.class);

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        /**
         * Updates the global currency code from the diagnostic block. It then makes the first hit
         * the current hotel, stores it in the session as a one-item result list, and starts the
         * detail task with plain execute. With no hits it clears the session results and shows an
         * error whose button closes the screen. With no response or no diagnostic block, the
         * button reruns the search.
         */
        protected void handleSearchResult(Boolean success) {
            super.onPostExecute(success);


            try {

                if (searchResult != null && searchResult.diagnostic != null) {
                    // This static value is read by the detail request that follows, so the detail
                    // uses the currency the search reported.
                    AppConstants.currencyCode = searchResult.diagnostic.currency;
                    AppUtils2.handleDiagnostic(searchResult.diagnostic, getApplicationContext(),
                            analyticsHelper, true);

                    if (searchResult.results != null && searchResult.results.result != null && searchResult.results.result.size() > 0) {
                        // Copies the original toolbar subtitle onto the new item, so the replaced
                        // hotel keeps it.
                        searchResult.results.result.get(0).tittle_toolbar = titleToolbar;
                        selectedHotel = searchResult.results.result.get(0);
                        businessUri = selectedHotel.business_uri;

                        // The session gets only the chosen hotel, not the whole search page.
                        ArrayList<gSonHotelItem> oneItem = new ArrayList<>();
                        gSonHotelListItem.Results oneItemResult = new gSonHotelListItem.Results();
                        oneItem.add(selectedHotel);
                        oneItemResult.result = oneItem;
                        AnalyticsApplication.getInstance().getSession().setHotelResults(oneItemResult);
                        detailTask = new HotelDetailTask(businessUri);
                        detailTask.execute(new String[0]);
                    }else{
                        AnalyticsApplication.getInstance().getSession().setHotelResults((gSonHotelListItem.Results) null);
                        showErrorState(getResources().getString(R.string.hotel_room_empty), getString(R.string.change_search), true, true);
                    }
                } else {
                    showErrorState(getResources().getString(R.string.err_connectionError), getString(R.string.retry), false, true);
                }
            } catch (Exception e) {
                showErrorState(getResources().getString(R.string.err_connectionError), getString(R.string.retry), false, true);
            }
        }
    }
}
