/*
 * Holds one departure and one return gSonFlightResult, together with a diagnostic block and the
 * required-field descriptions.
 */
package indonesia.flight.gson;

public class gSonGetFlightDataUsed {

    public gSonFlightResult departures;

    public gSonFlightResult returns;

    public gSonDiagnostic diagnostic;

    public gSonGetFlightDateRequired required;
}
