/*
 * Pairs a diagnostic block with baggage lists for departure and return flights.
 */
package indonesia.flight.gson;

public class gSonListBaggageUsed
{
    public gSonDiagnostic diagnostic;
    public gSonListBaggage departures;
    public gSonListBaggage returns;
}
