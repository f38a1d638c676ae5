/*
 * Pages a list of fragments in a ViewPager, one page per entry, and remembers the fragment the
 * pager last made primary so callers can reach the page on screen.
 */
package indonesia.flight.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
    private Fragment currentFragment;
    private ArrayList<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The empty list is replaced straight away. A null argument stays null, which getCount() reports
        // as 0 pages.
        this.fragments = new ArrayList();
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment) this.fragments.get(i);
    }

    @Override
    public int getCount() {
        return this.fragments != null ? this.fragments.size() : 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // currentFragment is null until the pager first calls this, and it changes only when the
        // primary page does.
        if (getCurrentFragment() != object) {
            this.currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }
}
