/*
 * Opens the flight search screen inside a plain fragment container, passing isFromWidget set to
 * true to FlightSearchFragment.
 */
package indonesia.flight;

import android.os.Bundle;
import android.widget.FrameLayout;

public class WidgetSettingActivity extends BaseActivity2
{
    FrameLayout fragmentContainer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.universal_fragment_container);

        fragmentContainer = (FrameLayout)findViewById(R.id.fragment_container);

        if (findViewById(R.id.fragment_container) != null) {
            // After recreation the FragmentManager restores the fragment itself, and adding it
            // again would put a second copy in the container.
            if (savedInstanceState != null) {
                return;
            }

            FlightSearchFragment fsf = new FlightSearchFragment();
            Bundle b = new Bundle();
            b.putBoolean("isFromWidget",true);
            fsf.setArguments(b);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fsf)
                    .commit();

        }
    }
}
