/*
 * Result block: the airport pair, airline and flight-number lists, and the matching flights.
 */
package indonesia.flight.model.api;

import java.util.List;

public class SearchFlightResultSocketResult {
    public AirportResult airport;
    public List<String> maskapai;
    public List<String> flight_number;
    public List<gSonFlightResultSocket> result;
}
