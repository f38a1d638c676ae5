/*
 * Plain holder for a diagnostic, an output type and the list of available payment entries.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonAvailablePaymentUsed {
	public gSonDiagnostic diagnostic;
	public String output_type;
	public List<gSonAvailablePayments> available_payment;

}
