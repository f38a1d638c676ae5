/*
 * Holds a diagnostic block, a boxed Long counter that can be null, two flags and a history string.
 */
package indonesia.flight.gson;

public class gSonResultConfirmPaymentUsed {

    public gSonDiagnostic diagnostic;
    public Long tiketPointCounter;
    public boolean isvalidapi;
    public boolean apikey;

    public String totalHistory;
}
