/*
 * Runs searches that land on the socket results screen and checks its list, drawers and HTTPS
 * fallback against the stub server. loaded searches from the launcher and builds the started
 * screen, waiting for at least five rows. socketLog reads the stub's record of socket events so a
 * test can wait for the search key to be sent and later removed. One test sorts and filters
 * through the drawer; the other turns the socket off and expects the rows over HTTPS alone.
 */
package indonesia.flight;

import static indonesia.flight.FlightUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import indonesia.flight.adapter.FlightResultAdapter2;
import indonesia.flight.model.api.gSonFlightResultSocket;
import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

/** The results screen of the own API (socket.io with an HTTPS twin), which the config's provider 1 picks. */
@RunWith(RobolectricTestRunner.class)
public class FlightSocketTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void reset() throws Exception {
        StubServerRule.reset();
    }

    @SuppressWarnings("unchecked")
    static List<String> socketLog() throws Exception {
        // The class is loaded through the system class loader rather than Robolectric's own, so
        // this reads the stub's SOCKET_LOG list; the cast is unchecked.
        java.lang.reflect.Field log = ClassLoader.getSystemClassLoader().loadClass("stubserver.FlightApi").getDeclaredField("SOCKET_LOG");
        log.setAccessible(true);
        return (List<String>) log.get(null);
    }

    static FlightResultAdapter2 adapter(ListFlightPagerTitleStripSocket list) {
        return (FlightResultAdapter2) rows(list).getAdapter();
    }

    /**
     * Asserts that the form picked the socket screen, then waits until its adapter holds five or
     * more flights.
     */
    static ActivityController<ListFlightPagerTitleStripSocket> loaded(int inDays) throws Exception {
        Intent intent = search(false, inDays);
        assertEquals(ListFlightPagerTitleStripSocket.class.getName(), intent.getComponent().getClassName());
        ActivityController<ListFlightPagerTitleStripSocket> screen = Robolectric.buildActivity(ListFlightPagerTitleStripSocket.class, intent).setup();
        final ListFlightPagerTitleStripSocket list = screen.get();
        idleUntil(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() >= 5);
        return screen;
    }

    @Test
    public void socketSearchWithTheDrawersSortAndFilter() throws Exception {
        ActivityController<ListFlightPagerTitleStripSocket> screen = loaded(5);
        ListFlightPagerTitleStripSocket list = screen.get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        // The key is the Base64 of the departure date, both airports and three counts joined by #.
        // Finding it in the log shows the search reached the socket.
        final String key = java.util.Base64.getEncoder().encodeToString((AppUtils2.formatDate(day.getTime()) + "#CGK#DPS#1#0#0").getBytes("UTF-8"));
        idleUntil(() -> socketLog().contains("flight_search_key " + key));
        boolean title = false;
        for (android.widget.TextView t : all(list.findViewById(R.id.toolbar), android.widget.TextView.class))
            title |= t.getText().toString().equals("Jakarta - Denpasar");
        assertTrue(title);

        // the drawer: sort by the lowest price, kept for later batches
        click(list, R.id.buttonDrawer);
        View page = page(list).getView();
        DrawerLayout drawer = (DrawerLayout) page.findViewById(R.id.drawer_layout);
        // Three one second steps, each with a manual computeScroll, let the drawer's slide finish
        // while the looper is paused.
        for (int i = 0; i < 3; i++) {
            advance(1);
            drawer.computeScroll(); // what a drawn frame does while the drawer slides
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        ((ListView) page.findViewById(R.id.left_sort_list)).performItemClick(null, 1, 1);
        List<gSonFlightResultSocket> shown = adapter(list).getFlights();
        for (int i = 1; i < shown.size(); i++) assertTrue(shown.get(i - 1).price_value <= shown.get(i).price_value);
        assertEquals("1", prefs("SortingBy"));

        // ...and filter out an airline
        CheckBox airline = all(page.findViewById(R.id.left_drawer_maskapai), CheckBox.class).get(0);
        airline.performClick();
        for (gSonFlightResultSocket f : adapter(list).getFlights()) assertFalse(f.airlines_name.equals(airline.getText().toString()));
        assertTrue(adapter(list).getItemCount() < adapter(list).getAllFlights().size());

        // Pausing the screen makes it send the remove event for the same key.
        screen.pause();
        idleUntil(() -> socketLog().contains("flight_remove_key " + key));
    }

    @Test
    public void withTheSocketDownTheHttpsSearchStillAnswers() throws Exception {
        // With socket_down set the socket never connects; socketOk turns false and the rows still
        // arrive over HTTPS.
        StubServerRule.set("socket_down", "1");
        ListFlightPagerTitleStripSocket list = loaded(6).get();
        idleUntil(() -> !list.socketOk);
        assertTrue(adapter(list).getItemCount() >= 5);
    }
}
