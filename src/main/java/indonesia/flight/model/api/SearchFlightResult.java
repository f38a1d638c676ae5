/*
 * Holds a search key and its flight results.
 */
package indonesia.flight.model.api;

import java.util.List;

public class SearchFlightResult {
    public String key;
    /**
     * Refers to indonesia.flight.gson, not this package's gSonFlightResult.
     */
    public List<indonesia.flight.gson.gSonFlightResult> result;
}
