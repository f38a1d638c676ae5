/*
 * Plain holder for a diagnostic, login email and status, a checkout string and one order.
 */
package indonesia.flight.gson;

public class gSOnOrderDetailUsed {
	public gSonDiagnostic diagnostic;
	public String login_email;
	public Boolean login_status;
	public String checkout;
	public gSonMyOrder myorder;
}
