/*
 * Wraps a list of gSonFlight airport entries under the field airport, with no behaviour of its
 * own.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonFlightAirport {

    public List<gSonFlight> airport;
}
