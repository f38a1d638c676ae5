/*
 * Holds a login-check reply: a diagnostic block and a Boolean login status that may be null.
 */
package indonesia.flight.gson;

public class gSonCheckOutLoginUsed {
    public gSonDiagnostic diagnostic;
    public Boolean login_status;
}
