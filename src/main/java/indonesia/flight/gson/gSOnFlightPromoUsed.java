/*
 * Plain holder for a diagnostic, a promos object and a checkout string.
 */
package indonesia.flight.gson;

public class gSOnFlightPromoUsed {
    public gSonDiagnostic diagnostic;
    public gSonPromos promos;
    public String checkout;
}
