/*
 * Plain holder for a diagnostic, payment steps, grand total, order id, checkout and message.
 */
package indonesia.flight.gson;

public class gSOnPaymentBCAUsed {
	public gSonDiagnostic diagnostic;
	public gSonPaymentBCASteps steps;
	public String grand_total;
	public String orderId;
	public String checkout;
	public String message;
}
