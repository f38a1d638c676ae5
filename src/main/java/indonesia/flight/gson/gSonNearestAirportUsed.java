/*
 * Pairs the nearest-airports data with a diagnostic block.
 */
package indonesia.flight.gson;

public class gSonNearestAirportUsed
{
    public gSonNearestAirportData nearest_airports;
    public gSonDiagnostic diagnostic;
}
