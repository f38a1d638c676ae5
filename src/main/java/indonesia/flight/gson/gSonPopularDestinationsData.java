/*
 * Wraps the list of popular destination airports.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonPopularDestinationsData
{
    public List<gSonPopularDestinationsAirportsDataDetails> airport;
}
