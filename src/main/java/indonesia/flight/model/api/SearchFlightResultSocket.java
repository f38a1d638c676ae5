/*
 * Search response with tokens, API version, echoed search parameters and the result block.
 */
package indonesia.flight.model.api;

public class SearchFlightResultSocket extends CabinApiMain {
    public String token;
    public String token_tiket;
    public String api_version;
    public SearchParam query_string;
    public SearchFlightResultSocketResult result;

}
