/*
 * Checks the airport table of a newly created TicketDatabaseHelper. The table holds more than one
 * row, and its count matches the list. A code finds exactly one airport and its location name, and
 * an unknown code returns the whole table.
 */
package indonesia.flight.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import indonesia.flight.gson.gSonFlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketDatabaseHelperTest {

    @Test
    public void airportTableIsSeededAndLookedUpByCode() {
        TicketDatabaseHelper db = new TicketDatabaseHelper(RuntimeEnvironment.getApplication());
        List<gSonFlight> all = db.getAirports();
        assertTrue(all.size() > 1);
        assertEquals(all.size(), db.getAirportCount());

        gSonFlight first = all.get(0);
        List<gSonFlight> byCode = db.getAirportByCode(first.airport_code);
        assertEquals(1, byCode.size());
        // The lower-cased code is passed, so the location lookup must find the airport regardless
        // of the code's case.
        assertEquals(first.location_name, db.getLocationName(first.airport_code.toLowerCase()));

        // An unknown code falls back to the whole table.
        assertEquals(all.size(), db.getAirportByCode("???").size());
    }
}
