/*
 * Wraps the list of nearby airports, each with a name, code and distance.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonNearestAirportData
{
    public List<gSonNearestAirportsDataDetails> airport;
}
