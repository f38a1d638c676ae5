/*
 * Pairs a diagnostic block with the all_airport wrapper that holds the airport list.
 */
package indonesia.flight.gson;

public class gSonGetAllAirPortUsed {

    public gSonDiagnostic diagnostic;

    public gSonFlightAirport all_airport;


}
