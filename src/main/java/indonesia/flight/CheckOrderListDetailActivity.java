/*
 * Shows a single order's details by hosting a CheckOrderFragment set up with the order id and
 * email from the launching intent, under the check-order-list toolbar title. A Refresh menu item
 * asks that same fragment to check the order again.
 */
package indonesia.flight;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

public class CheckOrderListDetailActivity extends BaseActivity {
    FrameLayout contentLayout;
    FragmentTransaction transaction;
    CheckOrderFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order_page);
        setToolbarTitle(getString(R.string.page_check_order_list));
        contentLayout = (FrameLayout) findViewById(R.id.main_frame_layout);
        // Tracked under the same screen name as CheckOrderActivity.
        analyticsHelper.trackScreen("/CheckOrderActivity");

        // Either extra may be null, and both are passed to the fragment unchanged.
        String orderId = getIntent().getStringExtra("order_id");
        String email = getIntent().getStringExtra("email");
        detailFragment = new CheckOrderFragment();
        // Search parameters are set before the fragment is handed to the fragment manager.
        detailFragment.setSearchParams(true, orderId, email);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, detailFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setShowAsAction only exists from API 11, so older versions add Refresh without it.
        if (Build.VERSION.SDK_INT < 11) {
            menu.addSubMenu(0, 99, 1, "Refresh").setIcon(R.drawable.ic_refresh_white).getItem();
        } else {
            menu.addSubMenu(0, 99, 1, "Refresh").setIcon(R.drawable.ic_refresh_white).getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret = true;
        // If checkOrder throws, the exception is logged and the item goes to the base class
        // instead.
        try {
            switch (item.getItemId()) {
                // 99 is the Refresh item created in onCreateOptionsMenu.
                case 99:
                    detailFragment.checkOrder();
                    break;
                default:
                    ret = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
