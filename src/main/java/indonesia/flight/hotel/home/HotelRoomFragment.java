/*
 * Shows one hotel room: an auto-advancing banner of room photos, a header with the hotel name and
 * stay summary, a one-row room list, the nightly price and a button that opens the order screen.
 * newInstance stores the booking data, the hotel and the room as arguments. onCreateView reads
 * them back, builds the photo set and passes it to startAutoScroll, which calls setupBanner and
 * starts the slide timer. onActivityCreated then fills the list and price and wires the button.
 * The timer started in onCreateView is cancelled in onDestroyView.
 */
package indonesia.flight.hotel.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import indonesia.flight.BaseFragment;
import indonesia.flight.R;
import indonesia.flight.adapter2.HotelRoomAdapter;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonPhotoHotelDetail;
import indonesia.flight.hotel.AddOrderHotelActivity;
import indonesia.flight.ui.HeaderView;
import indonesia.flight.util.AppUtils2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HotelRoomFragment extends BaseFragment {
    /**
     * Delay in milliseconds before the first automatic slide and between later ones, so 6000 gives
     * one slide every six seconds.
     */
    private static int slideInterval = 6000;
    /**
     * Session-wide hotel detail, fetched in onActivityCreated and handed to the room adapter.
     */
    gSonHotelDetailModel hotelDetail;
    private gSonHotelItem hotelItem;
    private gSonHotelDetailModel.Result roomData;
    private DataHotel dataHotel;
    private ArrayList<gSonHotelDetailModel.Result> roomList;
    private HotelRoomAdapter adapter;
    private TextView pricePerDay;
    private Button chooseRoomButton;
    private StickyListHeadersListView hotelListView;
    private HeaderView headerView;

    private String roomLabel;
    private String nightLabel;
    private String guestLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setHasOptionsMenu(true);

        } catch (Exception ex) {
            ex.printStackTrace();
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

    /**
     * Stores the three inputs as parcelables under the keys that onCreateView reads back, so these
     * keys must stay in step with those reads.
     */
    public static HotelRoomFragment newInstance(gSonHotelItem hotel, gSonHotelDetailModel.Result data, DataHotel mDataHotel) {
        HotelRoomFragment f = new HotelRoomFragment();
        Bundle bdl = new Bundle(1);
        bdl.putParcelable("mDataHotel", mDataHotel);
        bdl.putParcelable("Hotel", hotel);
        bdl.putParcelable("DataHotel", data);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.activity_hotel_detail_room, container, false);
        dataHotel = getArguments().getParcelable("mDataHotel");
        hotelItem = getArguments().getParcelable("Hotel");
        roomData = getArguments().getParcelable("DataHotel");
        bindViews(V);
        setupToolbarWithTitle(V, " ");
        // In English a label gets a plural "s" when its count is above one. A null count or any
        // other language keeps the singular string, so a duration of 3 in English gives the night
        // label plus "s".
        nightLabel = (dataHotel.duration != null && dataHotel.duration > 1 && getLanguage().equalsIgnoreCase("en")) ?
                getResources().getString(R.string.malam) + "s" : getResources().getString(R.string.malam);
        roomLabel = (dataHotel.room != null && dataHotel.room > 1 && getLanguage().equalsIgnoreCase("en")) ?
                getResources().getString(R.string.hotel_fragment_home_room) + "s" : getResources().getString(R.string.hotel_fragment_home_room);
        guestLabel = (dataHotel.guest != null && dataHotel.guest > 1 && getLanguage().equalsIgnoreCase("en")) ?
                getResources().getString(R.string.hotel_fragment_home_guest) + "s" : getResources().getString(R.string.hotel_fragment_home_guest);

        // Subtitle is the date, the night count and label, then the room count and label, e.g.
        // "<date>,2 nights, 1 room" in English, with no space after the first comma.
        headerView.setTitles(hotelItem.name, AppUtils2.formatDayMonthYear(dataHotel.datePergi)
                + "," + dataHotel.duration
                + " " + nightLabel
                + ", " + dataHotel.room
                + " " + roomLabel);
        gSonHotelDetailModel.AllPhoto allPhoto = new gSonHotelDetailModel.AllPhoto();
        allPhoto.photo = new ArrayList<>();

        // Each room photo name becomes its own banner page. With no photo list, photo_url becomes
        // the only page. photo_type is left empty in both cases.
        if(roomData != null && roomData.all_photo_room != null && roomData.all_photo_room.size() > 0){

            for(int i = 0;i < roomData.all_photo_room.size();i++){
                gSonPhotoHotelDetail photoHotelDetail = new gSonPhotoHotelDetail();
                photoHotelDetail.file_name = roomData.all_photo_room.get(i);
                photoHotelDetail.photo_type = "";
                allPhoto.photo.add(photoHotelDetail);
            }

        }
        else {

            gSonPhotoHotelDetail photoHotelDetail = new gSonPhotoHotelDetail();
            photoHotelDetail.file_name = roomData.photo_url;
            photoHotelDetail.photo_type = "";
            allPhoto.photo.add(photoHotelDetail);
        }
        // allPhoto is never null at this point, so startAutoScroll always takes its real-photo
        // path from here.
        startAutoScroll(allPhoto);
        return V;
    }
    /**
     * Looks up every view field from the inflated layout. It must run before setupBanner or
     * onActivityCreated, since both read these fields.
     */
    private void bindViews(View V) {
        bannerLayout = (RelativeLayout) V.findViewById(R.id.linearLayoutBanner);
        pricePerDay = (TextView) V.findViewById(R.id.tvPricePerday);
        chooseRoomButton = (Button) V.findViewById(R.id.btnChooseRoom);
        hotelListView = (StickyListHeadersListView) V.findViewById(R.id.hotel_list);
        headerView = (HeaderView) V.findViewById(R.id.toolbar_header_view);
        pageText = (TextView) V.findViewById(R.id.tvPage);
        seePhotoText = (TextView) V.findViewById(R.id.tvSeePhoto);
        bannerPager = (ViewPager) V.findViewById(R.id.pagerBanner);
        hotelListView.setDivider(null);
        pageText.setVisibility(View.VISIBLE);
        seePhotoText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hotelDetail = AnalyticsApplication.getInstance().getSession().getHotelDetail();
        // The list is reused if it already exists and is emptied first, so it always holds only
        // roomData.
        if (roomList == null) {
            roomList = new ArrayList<>();
        }
        roomList.clear();
        roomList.add(roomData);
        // The adapter gets the single-room list together with the session hotel detail.
        adapter = new HotelRoomAdapter(getActivity(), R.layout.row_airport_flight, roomList, hotelDetail);
        hotelListView.setAdapter(adapter);
        // The price is held as text and parsed with Double.parseDouble before formatting, which
        // throws on text that is not a number.
        pricePerDay.setText(AppUtils2.formatPrice(Double.parseDouble(roomData.price)));
        // The order screen receives the same booking data and room this fragment was built with,
        // under the same extra keys.
        chooseRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), AddOrderHotelActivity.class);
                in.putExtra("mDataHotel", dataHotel);
                in.putExtra("DataHotel", roomData);
                startActivity(in);
            }
        });
    }

    /**
     * Banner state: the pager adapter is rebuilt on each setupBanner call, and
     * currentPhotoFragment holds the last page created.
     */
    private ViewPager bannerPager;
    private RoomPhotoFragment currentPhotoFragment;
    private boolean isLoaded = false;

    private RelativeLayout bannerLayout;
    private TextView pageText;
    private TextView seePhotoText;

    private PhotoPagerAdapter pagerAdapter;
    /**
     * Background timer that drives the auto-slide. startAutoScroll sets it and onDestroyView
     * cancels it.
     */
    private Timer swipeTimer;
    
    /**
     * Builds a fresh pager adapter. It adds one RoomPhotoFragment per photo, each told its index
     * and the full set, or a single placeholder page when isPlaceholder is true. It then sets the
     * counter texts and sizes the banner. A real set with zero photos leaves the pager empty, and
     * the counter reads 1/0.
     */
    private void setupBanner(final gSonHotelDetailModel.AllPhoto allPhoto, boolean isPlaceholder) {
        pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager());
        bannerPager.setAdapter(pagerAdapter);
		if(!isPlaceholder){
			if (allPhoto != null && allPhoto.photo != null) {
				if (allPhoto.photo.size() > 0) {
					bannerLayout.setVisibility(View.VISIBLE);
					int i = 0;
					for (gSonPhotoHotelDetail n : allPhoto.photo) {

						RoomPhotoFragment photoFragment = new RoomPhotoFragment();
						// Index i is the position the photo page later passes to the full photo
						// list screen.
						currentPhotoFragment = photoFragment.newInstance(allPhoto, n, i);
						pagerAdapter.addFragment(currentPhotoFragment);
						i++;
					}
				}
			}
		}
		else{
			RoomPhotoFragment dv = new RoomPhotoFragment();
			// The placeholder page has no photo, so it shows the default banner drawable.
			currentPhotoFragment = dv.newInstance(null,0);
			pagerAdapter.addFragment(currentPhotoFragment);
		}
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: selecting index 2 of 5 pages shows 3/5.
                pageText.setText(String.valueOf(bannerPager.getCurrentItem() + 1) + "/" + bannerPager.getAdapter().getCount());
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        String seePhotoString = getResources().getString(R.string.hotel_see_all_photo);
        // With 4 pages this reads the see-all string followed by "(4)  >".
        seePhotoText.setText(seePhotoString+"("+bannerPager.getAdapter().getCount()+")"+"  >");
        // The counter starts at page 1 here because onPageSelected fires only on later page
        // changes.
        pageText.setText("1/" + bannerPager.getAdapter().getCount());
        pagerAdapter.notifyDataSetChanged();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
        // Banner height follows a fixed aspect ratio of the screen
        try {
            // In portrait the height is the screen width divided by 1.9047619048, so 1080 px wide
            // gives 567 px. In landscape the screen height is divided instead. Any exception falls
            // back to 100 dp.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.height = (int) (metrics.heightPixels / 1.9047619048);

            }else{
                params.height = (int) (screenWidth / 1.9047619048);
            }
        } catch (Exception e) {
            e.printStackTrace();
            params.height = AppUtils2.dpToPx(getActivity(), 100);
        }
        // Resolves the theme's action bar size into pixels when the attribute exists.
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
        {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
    }
    /**
     * Pager adapter over a list of fragments kept in the order they are added. Null fragments are
     * dropped, so positions count only the non-null adds.
     */
    class PhotoPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment f) {
            if (f != null)
                fragments.add(f);
        }

        @Override
        public Fragment getItem(int position) {
            // position must be below getCount, or the list throws IndexOutOfBoundsException.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further ticks, and clearing the field lets a later view start a new
        // timer.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * With a photo set, sets up the banner and schedules the auto-slide. With null, shows one
     * placeholder page and starts no timer. Any exception is printed, and the banner is still made
     * visible at the end.
     */
    private void startAutoScroll(gSonHotelDetailModel.AllPhoto allPhoto) {
        try {
            if (allPhoto != null){
                setupBanner(allPhoto, false);
                // The Handler is created on the thread that calls this method, which is the main
                // thread when called from onCreateView. Update therefore runs there, even though
                // the Timer ticks on its own background thread.
                final Handler handler = new Handler();
                final Runnable Update = new Runnable() {
                    public void run() {
                        try{
                            // A tick is skipped while the pager or its adapter is missing or has
                            // no pages.
                            if (bannerPager != null && bannerPager.getAdapter() != null && bannerPager.getAdapter().getCount() > 0) {
                                // The modulo wraps the last page back to the first: with 3 pages,
                                // index 2 moves to (2+1)%3 = 0.
                                bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % bannerPager.getAdapter().getCount(), true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // The Timer is kept in a field and cancelled in onDestroyView, so the posts stop
                // when the view goes away.
                swipeTimer = new Timer();
                // First tick after slideInterval, then one every slideInterval milliseconds.
                swipeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                },slideInterval,slideInterval );
            }
            else{
                setupBanner(null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannerLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both branches add a Refresh submenu with id 99 and a transparent icon. From Honeycomb
        // on, it is also set to always show in the action bar.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB){
            menu.addSubMenu(Menu.NONE, 99, 1, "Refresh").setIcon(R.drawable.banner_transparent).getItem();
        }else{
            menu.addSubMenu(Menu.NONE, 99, 1, "Refresh").setIcon(R.drawable.banner_transparent).getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }
}
