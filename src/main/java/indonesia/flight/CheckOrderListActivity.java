/*
 * Screen that places a new CheckOrderListFragment in main_frame_layout of the same check-order
 * layout that CheckOrderActivity uses, with the toolbar title cleared.
 */
package indonesia.flight;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

public class CheckOrderListActivity extends BaseActivity {
    FrameLayout contentLayout;
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order_page);
        resetTitle();

        contentLayout = (FrameLayout) findViewById(R.id.main_frame_layout);

        analyticsHelper.trackScreen("/CheckOrderListActivity");

        CheckOrderListFragment fragment = new CheckOrderListFragment();

        // Same fragment manager sequence as CheckOrderActivity, here with the list fragment and no
        // arguments.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, fragment);
        transaction.commit();
    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
