/*
 * Plain holder for a diagnostic, a token, an output type, pagination and a list of order entries.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSOnManageOrderUsed {
	public gSonDiagnostic diagnostic;
    public String token;
    public String output_type;
	public gSonPagination pagination;
	public List<gSonManageOrderOrders> orders;
}
