/*
 * Holds a checkout payment response: status, message and currency strings, a result listing
 * payment methods, and an empty query-string holder. Its types carry data only and have no logic.
 */
package indonesia.flight.model.api.payment;

import java.util.List;

public class CheckoutPayment {

    public String status;
    public String message;
    public String currency;
    public Result result;
    public QueryString query_String;

    public class Result{
        public List<Method> method;
    }

    public class Method{
        public int status_available;
        public int order_sequence;
        public String payment_code;
        public String payment_uri;
        public String payment_access_id;
        public String payment_name;
        public String note;
    }

    public class QueryString{

    }
}
