/*
 * Holds a delete-order reply: a diagnostic block and the update status as a String.
 */
package indonesia.flight.gson;

public class gSonDeleteOrderUsed {
    public gSonDiagnostic diagnostic;
    public String updateStatus;
}
