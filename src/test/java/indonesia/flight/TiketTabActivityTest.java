/*
 * Tests the launcher's tab screen: the tab and route it opens with by default, and the intent
 * extras that select the check-order, cart or hotel tab. launch builds the activity and then waits
 * for the origin field to be filled before handing it back.
 */
package indonesia.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TiketTabActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Starts the launcher and lets the flight search load its airports from the server. */
    private TiketTabActivity launch(Intent intent) throws InterruptedException {
        TiketTabActivity activity = Robolectric.buildActivity(TiketTabActivity.class, intent).setup().get();
        // Polls at most 50 times with a 100 ms sleep, about five seconds, running queued
        // main-looper work each time. It returns even if the field is still empty and leaves the
        // failure to the assertions.
        for (int i = 0; i < 50 && text(activity, R.id.editTextDari).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(TiketTabActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheFlightSearchWithTheDefaultRoute() throws Exception {
        TiketTabActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), TiketTabActivity.class));
        assertEquals(TiketTabActivity.TAB_FLIGHT, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // The tab bar holds four tabs.
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        // Only the bracketed airport code at the end is checked, not the text before it.
        assertTrue(text(activity, R.id.editTextDari).endsWith("(CGK)"));
        assertTrue(text(activity, R.id.editTextKe).endsWith("(DPS)"));
    }

    @Test
    public void extrasPickTheTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiketTabActivity.class);
        // Each case launches with its own copy of the base intent, so an extra set for one case
        // never reaches another.
        assertEquals(TiketTabActivity.TAB_CHECK_ORDER, currentTab(launch(new Intent(intent).putExtra("checkorder", true))));
        assertEquals(TiketTabActivity.TAB_CART, currentTab(launch(new Intent(intent).putExtra("cart", true))));
        assertEquals(TiketTabActivity.TAB_HOTEL, currentTab(launch(new Intent(intent).putExtra("hotel", true))));
    }

    private static int currentTab(TiketTabActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

}
