/*
 * Wraps a paid order's diagnostic block, its details and a photo string.
 */
package indonesia.flight.gson;

public class gSonManageOrderPaid
{
    public gSonDiagnostic diagnostic;
    public gSonManageOrderPaidDetail details;
    public String photo;
}
