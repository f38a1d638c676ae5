/*
 * Pairs a diagnostic block with the two strings lionsessionid and lioncaptcha.
 */
package indonesia.flight.gson;

public class gSonGetLionCaptcha{

    public gSonDiagnostic diagnostic;

    public String lionsessionid;

    public String lioncaptcha;
}
