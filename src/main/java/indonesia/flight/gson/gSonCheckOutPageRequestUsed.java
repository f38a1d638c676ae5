/*
 * Holds a checkout-page reply: a diagnostic block, a login status that may be null, and the URI
 * for the next checkout step.
 */
package indonesia.flight.gson;

public class gSonCheckOutPageRequestUsed {
    public gSonDiagnostic diagnostic;
    public Boolean login_status;
    public String next_checkout_uri;
}
