/*
 * Shows a swipeable onboarding screen of three feature pages built from string and drawable
 * resources. Each page becomes an OnboardingPageFragment held by FeaturePagerAdapter, and the
 * pager's page-change callback tells the selected fragment its position and the page count.
 * Opening the screen records featureVersion under "newFeature" in the default shared preferences.
 * moveToPage lets callers step the pager by a relative offset.
 */
package indonesia.flight;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import indonesia.flight.data.DataNewFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewFeatureInfoActivity extends BaseActivity2 {

    /**
     * Written to the "newFeature" preference each time this screen is created.
     */
    public static int featureVersion = 1;

    private ViewPager viewPager;
    /**
     * A HashMap does not keep insertion order, so the page order and the index given to each
     * fragment follow the map's iteration order, not the keys "1" to "3".
     */
    private HashMap<String, DataNewFeature> features;
    private FeaturePagerAdapter pagerAdapter;
    private OnboardingPageFragment currentFeatureFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feature_info);
        analyticsHelper.trackScreen("/NewFeatureInfoActivity");

        this.resetTitle();

        features = new HashMap<>();

        DataNewFeature dataNewFeature = new DataNewFeature();
        dataNewFeature.image_id = R.drawable.how_to_promo_first;
        dataNewFeature.title = this.getString(R.string.new_feature_title_first);
        dataNewFeature.description = this.getString(R.string.new_feature_description_first);
        features.put("1", dataNewFeature);

        dataNewFeature = new DataNewFeature();
        dataNewFeature.image_id = R.drawable.how_to_promo_second;
        dataNewFeature.title = this.getString(R.string.new_feature_title_second);
        dataNewFeature.description = this.getString(R.string.new_feature_description_second);
        features.put("2", dataNewFeature);

        dataNewFeature = new DataNewFeature();
        dataNewFeature.image_id = R.drawable.how_to_promo_third;
        dataNewFeature.title = this.getString(R.string.new_feature_title_third);
        dataNewFeature.description = this.getString(R.string.new_feature_description_third);
        features.put("3", dataNewFeature);

        pagerAdapter = new FeaturePagerAdapter(this.getSupportFragmentManager());

        viewPager = (ViewPager) this.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        int index = 0;
        for (Map.Entry<String, DataNewFeature> entry : features.entrySet()) {
            DataNewFeature feature = entry.getValue();

            currentFeatureFragment = new OnboardingPageFragment();
            currentFeatureFragment = OnboardingPageFragment.newInstance(feature.image_id, feature.title, feature.description, index);

            pagerAdapter.addFragment(currentFeatureFragment);
            index++;
        }

        // Fragments are added after setAdapter, so the adapter must be told that its count
        // changed.
        pagerAdapter.notifyDataSetChanged();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("newFeature", featureVersion);
        editor.commit();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getItem returns the list entry, which instantiateItem keeps pointing at the
                // fragment the pager actually attached.
                OnboardingPageFragment fragment = (OnboardingPageFragment) pagerAdapter.getItem(position);
                fragment.updateNavigation(position, pagerAdapter.getCount());
            }
        });

    }

    /**
     * i is a relative offset: from page 1, moveToPage(-1) goes to page 0. ViewPager clamps targets
     * outside 0 to count-1.
     */
    public void moveToPage(int i){
        try {
            int newIndex = viewPager.getCurrentItem()+i;
            viewPager.setCurrentItem(newIndex);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    class FeaturePagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public FeaturePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Null fragments are ignored, so getCount equals the number of pages actually added.
         */
        public void addFragment(Fragment fragment) {
            if(null != fragment) {
                fragments.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored by the FragmentManager instead of the
            // one in the list; storing it keeps getItem in step with the attached fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }

    }

}
