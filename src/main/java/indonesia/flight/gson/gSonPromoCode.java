/*
 * Holds a diagnostic block with login status, token, id and output type strings.
 */
package indonesia.flight.gson;

public class gSonPromoCode
{
    public gSonDiagnostic diagnostic;
    public String login_status;
    public String token;
    public String id;
    public String output_type;
}
