/*
 * Hosts two tabs, flight then hotel, in a ViewPager tied to a TabLayout, and opens on the tab
 * index given to newInstance. The child adapter keeps the page fragments and their titles in two
 * parallel lists. The flightFragment field is kept pointing at the instance the pager actually
 * shows, so the Refresh menu action reaches that instance.
 */
package indonesia.flight;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import indonesia.flight.hotel.home.HotelFragment;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends Fragment {
	   private ViewPager viewPager;
	    private TabLayout tabLayout;
	    private CartPagerAdapter pagerAdapter;
	    private FlightFragment flightFragment;
	    private Integer position;
	/**
	 * position is unboxed when stored, so a null Integer throws here; 0 selects the flight tab and
	 * 1 the hotel tab, following the order in which tabs are added below.
	 */
	public static CartFragment newInstance(Integer position) {
		CartFragment cartFragment = new CartFragment();
		Bundle data = new Bundle(1);
		data.putInt("position", position);
		cartFragment.setArguments(data);
		return cartFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cart, container, false);
		// Falls back to 0, the flight tab, when the argument is absent.
		position=getArguments().getInt("position",0);
		bindViews(v);
		return v;
	}

	private void bindViews(View v) {
		viewPager =(ViewPager)v.findViewById(R.id.pager );
		tabLayout = (TabLayout)v.findViewById(R.id.tabs );
	} 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called for this fragment and Refresh never
		// appears.
		setHasOptionsMenu(true);

		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new CartPagerAdapter(getChildFragmentManager());
		flightFragment = new FlightFragment();
		pagerAdapter.addFragment(flightFragment,getResources().getString(R.string.Tiket_CART_FLIGHT));
		pagerAdapter.addFragment(new HotelFragment(),getResources().getString(R.string.Tiket_CART_HOTEL));
		viewPager.setAdapter(pagerAdapter);
		// With only two pages, a limit of 2 keeps both pages created, so switching tabs does not
		// rebuild either one.
		viewPager.setOffscreenPageLimit(2);

		
		tabLayout.setupWithViewPager(viewPager);
	
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
            
            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// setShowAsAction exists only from API 11, so older devices add the item without it; id 99
		// is what onOptionsItemSelected matches.
		if (Build.VERSION.SDK_INT < 11) {
			menu.addSubMenu(0, 99, 1, "Refresh")
			.setIcon(R.drawable.ic_refresh).getItem();
		} else {
			menu.addSubMenu(0, 99, 1, "Refresh")
			.setIcon(R.drawable.ic_refresh)
			.getItem()
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 99:
			// Only the flight page is refreshed; the hotel tab is not touched.
			flightFragment.refresh();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * fragments and titles are parallel lists, where index i of each belongs to the same tab, so
	 * pages must be added only through addFragment.
	 */
	class CartPagerAdapter extends FragmentPagerAdapter
	    {

		    private List<Fragment> fragments = new ArrayList<Fragment>();
		    private List<String> titles = new ArrayList<String>();
	
		    public CartPagerAdapter(FragmentManager fm)
		    {
		        super(fm);
		    }
	
		    public void addFragment(Fragment fragment, String title)
		    {
		        fragments.add(fragment);
		        titles.add(title);
		    }
	
		    @Override
		    public Fragment getItem(int position)
		    {
		        return (fragments.get(position));
		    }
	
		    @Override
		    public Object instantiateItem(ViewGroup container, int position)
		    {
		        // After recreation the base class returns the fragment restored by the
		        // FragmentManager instead of calling getItem, so the field is reassigned here;
		        // otherwise Refresh would reach the unattached FlightFragment made in
		        // onActivityCreated.
		        Fragment fragment = (Fragment) super.instantiateItem(container, position);
		        if (fragment instanceof FlightFragment) {
		            flightFragment = (FlightFragment) fragment;
		        }
		        return fragment;
		    }
	
		    @Override
		    public CharSequence getPageTitle(int position)
		    {
		        return (titles.get(position));
		    }
	
		    @Override
		    public int getCount()
		    {
		        return (fragments.size());
		    }
	    }
}
