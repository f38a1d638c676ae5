/*
 * Holds a diagnostic block, a price-difference flag string and, for each order line, its old and
 * current prices.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonMyOrderResultUsed
{
    public gSonDiagnostic diagnostic;
    public String is_price_difference;
    public List<PriceDifferenceDetail> price_difference_detail;

    public class PriceDifferenceDetail
    {
        public int order_detail_id;
        public int order_id;
        public double current_price;
        public double old_price;
    }
}
