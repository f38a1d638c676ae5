/*
 * Screen that hosts a new CheckOrderFragment inside main_frame_layout of the shared check-order
 * layout, with an empty toolbar title.
 */
package indonesia.flight;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

public class CheckOrderActivity extends BaseActivity {
    FrameLayout contentLayout;
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order_page);
        resetTitle();

        contentLayout = (FrameLayout) findViewById(R.id.main_frame_layout);

        analyticsHelper.trackScreen("/CheckOrderActivity");

        CheckOrderFragment fragment = new CheckOrderFragment();

        // The fragment is passed with the container id to the transaction from beginTransaction(), and it is
        // created without any search parameters.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame_layout, fragment);
        transaction.commit();
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
