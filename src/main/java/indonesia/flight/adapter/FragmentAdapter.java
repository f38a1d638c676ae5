package indonesia.flight.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.t;
import android.support.v4.app.w;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments that remembers which one is currently shown as
 * primary.
 */
public class FragmentAdapter extends w {
    private Fragment currentFragment;
    private ArrayList<Fragment> fragments;

    public FragmentAdapter(t fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The empty list is replaced straight away. A null argument stays null, which b() reports
        // as 0 pages.
        this.fragments = new ArrayList();
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int i) {
        return (Fragment) this.fragments.get(i);
    }

    @Override
    public int b() {
        return this.fragments != null ? this.fragments.size() : 0;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        // Records the fragment the pager reports as primary before the base class handles it.
        if (getCurrentFragment() != object) {
            this.currentFragment = (Fragment) object;
        }
        super.b(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }
}
