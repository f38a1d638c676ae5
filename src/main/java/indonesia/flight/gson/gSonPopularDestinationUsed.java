/*
 * Pairs popular-destination data with a diagnostic block.
 */
package indonesia.flight.gson;

public class gSonPopularDestinationUsed
{
    public gSonPopularDestinationsData popular_destinations;
    public gSonDiagnostic diagnostic;
}
