package indonesia.flight;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * The base of the app's screens; BaseActivity2 holds the language, toolbar, analytics and
 * app-indexing set-up that every screen shares. Permission results of the activity's own
 * requests are handed on to its fragments, as the check-order download expects.
 */
public class BaseActivity extends BaseActivity2 {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
            for (Fragment fragment : fragments)
                if (fragment != null)
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
