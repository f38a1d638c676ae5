/*
 * Shows hotel photos in a full-screen, swipeable pager with a caption for the photo type and a
 * page counter. onCreate takes the photo list from the intent's AllPhoto or, failing that, from
 * the session hotel detail. It builds one PreviewFragment per photo into PreviewPagerAdapter and
 * then selects the start position. The page listener keeps the caption and counter in step by
 * indexing the photos list, so that list and the pages must stay in the same order. Each fragment
 * loads its image from its arguments once its activity is created.
 */
package indonesia.flight.hotel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonPhotoHotelDetail;
import indonesia.flight.ui.TouchImageView;
import indonesia.flight.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class HotelImagePreviewActivity extends BaseActivity2 {
    PreviewPagerAdapter adapter;
    ViewPager pager;
    PreviewFragment currentFragment;
    FrameLayout layout;
    gSonHotelDetailModel hotelDetail;
    List<gSonPhotoHotelDetail> photos;
    Integer position;
    gSonHotelDetailModel.AllPhoto allPhoto;
    public TextView nameText;
    TextView totalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_hotel_image_sliding);
        // The translucent status flag lets the images draw beneath the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setToolbarTitle(" ");

        photos = new ArrayList<>();
        // Uses HotelImageListActivity's keys. allPhoto must be non-null, because allPhoto.photo is
        // read below without a check.
        position = getIntent().getExtras().getInt(HotelImageListActivity.positionExtra,0);
        allPhoto = getIntent().getExtras().getParcelable(HotelImageListActivity.imageExtra);
        hotelDetail = AnalyticsApplication.getInstance().getSession().getHotelDetail();
        adapter = new PreviewPagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.pagerBanner);
        layout = (FrameLayout) findViewById(R.id.layout);
        nameText = (TextView) findViewById(R.id.tvName);
        totalText = (TextView) findViewById(R.id.tvTotal);

        // Fragments are added after setAdapter, so the notifyDataSetChanged call below is what
        // makes the pager see them.
        pager.setAdapter(adapter);

        int pos = 0;
        // This branch points photos at the intent's own list, while the next branch copies the
        // session list into the empty ArrayList. An empty intent list here gives no pages at all.
        if (allPhoto.photo != null) {
            photos  = allPhoto.photo;
            for (gSonPhotoHotelDetail photo : photos) {
                currentFragment = new PreviewFragment().newInstance(photo,pos);
                adapter.addFragment(currentFragment);
                pos++;
            }
        } else if (hotelDetail != null && hotelDetail.all_photo != null && hotelDetail.all_photo.photo != null && hotelDetail.all_photo.photo.size() > 0) {
            photos.addAll(hotelDetail.all_photo.photo);
            for (gSonPhotoHotelDetail photo : hotelDetail.all_photo.photo) {

                currentFragment = new PreviewFragment().newInstance(photo,pos);
                adapter.addFragment(currentFragment);
                pos++;
            }
        } else {
            // Without any photos a single placeholder page is shown and photos stays empty, so
            // no caption is set below.
            currentFragment = new PreviewFragment().newInstance(null,0);
            adapter.addFragment(currentFragment);
        }
        // position indexes both the pager and photos, so it must be below photos.size() when
        // photos is non-empty.
        pager.setCurrentItem(position);
        if (!photos.isEmpty()) {
            nameText.setText(photos.get(position).photo_type);
            // The counter is one-based: position 2 of 10 photos shows "3 /10".
            totalText.setText((position+1) + " /" + photos.size());
        }

        adapter.notifyDataSetChanged();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads photos by page index, which matches because pages were added in list
                // order.
                nameText.setText(photos.get(position).photo_type);
                totalText.setText((position+1) + " /" + photos.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }


    /**
     * Holds pre-built fragments in insertion order and serves them by index.
     */
    class PreviewPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Null fragments are ignored, so getCount counts only the fragments actually added.
         */
        public void addFragment(Fragment fragment) {
            if (fragment != null) {
                fragments.add(fragment);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * One pager page, showing a single photo in a TouchImageView.
     */
    public static class PreviewFragment extends Fragment {

        private TouchImageView imageView;

        /**
         * An instance method called on a throwaway PreviewFragment. It builds a fresh fragment
         * whose arguments carry the photo under "items" and its index under "pos"; a null photo is
         * allowed and yields the placeholder.
         */
        public PreviewFragment newInstance(gSonPhotoHotelDetail object, int position) {
            PreviewFragment fragment = new PreviewFragment();
            Bundle args = new Bundle(1);
            args.putParcelable("items", object);
            args.putInt("pos", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.image_preview_item, container, false);
            bindViews(view);
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        private void bindViews(View view) {
            imageView = (TouchImageView) view.findViewById(R.id.imgView);
        }

        /**
         * Runs after onCreateView, so imageView is already bound when the image is loaded.
         */
        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);

            int pos = getArguments().getInt("pos");
            gSonPhotoHotelDetail object = getArguments().getParcelable("items");
            String url = object != null ? object.file_name : null;
            if (url == null);

            // A null photo shows the banner_bg drawable instead of loading anything.
            if (object == null) {
                imageView.setImageResource(R.drawable.banner_bg);
            } else {
                // Swap the small image suffix for the large one
                AppUtils2.loadImage(getContext(),object.file_name.replace(".s",".l"), imageView);
            }

            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }
}
