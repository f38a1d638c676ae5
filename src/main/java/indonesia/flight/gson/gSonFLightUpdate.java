/*
 * Pairs a diagnostic block with an integer update value, as plain public fields with no logic.
 */
package indonesia.flight.gson;

public class gSonFLightUpdate {
    public gSonDiagnostic diagnostic;
    public int update;
}
