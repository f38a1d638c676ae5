/*
 * Holds an ordered list of payment step strings.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonPaymentBCASteps
{
    public List<String> step;
}
