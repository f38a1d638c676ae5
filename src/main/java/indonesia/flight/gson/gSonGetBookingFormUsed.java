/*
 * Holds a booking-form response: a diagnostic block, login status, output type, token and id,
 * departure and return flight results, and the list of required form fields.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonGetBookingFormUsed{

    public gSonDiagnostic diagnostic;

    public String login_status;

    public String output_type;

    public String token;

    public String id;

    public List<gSonFlightResult> departure;

    public List<gSonGetBookingFormRequired> required;

    public List<gSonFlightResult> returns;
}
