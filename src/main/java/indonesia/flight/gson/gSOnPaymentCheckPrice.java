/*
 * Plain holder for a diagnostic and a price-check result.
 */
package indonesia.flight.gson;

public class gSOnPaymentCheckPrice {
	public gSonDiagnostic diagnostic;
	public gSOnPaymentCheckPriceResult result;
}
