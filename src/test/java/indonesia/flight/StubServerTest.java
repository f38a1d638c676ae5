/*
 * Checks that a URL literal taken from the app's own sources, fetched with the app's WebFetcher,
 * is answered by the stub server with airport JSON that Gson maps onto AllAirportListData. The
 * plain Application in @Config means the app's own application class is not created here.
 */
package indonesia.flight;

import android.app.Application;

import com.google.gson.Gson;

import indonesia.flight.model.api.AllAirportListData;
import indonesia.flight.network.WebFetcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** The app's own airport URL, fetched by its WebFetcher, reaches the server stand-in through the hosts file and trust store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void appHostAnswersFromStandIn() throws Exception {
        // appUrl returns the first https literal ending in the path, so the request goes to
        // whatever host the app uses; an empty suffix and no parameters are passed to get.
        String json = new WebFetcher(StubServerRule.appUrl("/v1/flight/airport"), RuntimeEnvironment.getApplication()).get("", new HashMap<String, String>());
        AllAirportListData airports = new Gson().fromJson(json, AllAirportListData.class);
        assertEquals("CGK", airports.result.airport.get(0).airport_code);
        assertEquals("Jakarta", airports.result.airport.get(0).city_name);
    }
}
