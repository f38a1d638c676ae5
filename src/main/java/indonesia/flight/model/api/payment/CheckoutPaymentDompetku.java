/*
 * Holds a checkout payment response with one payment method, totals, an order id, an optional
 * discount and a confirmation URL, plus token fields at top level and inside the query string. The
 * types only carry data.
 */
package indonesia.flight.model.api.payment;

public class CheckoutPaymentDompetku {

    public String status;
    public String api_version;
    public String message;
    public Result result;

    public QueryString query_String;
    public String token_tiket;
    public String token;
    public String currency;

    public class QueryString{
        public String token_tiket;
    }

    public class Result{
        public PaymentDiscount discount;
        public PaymentConfirmation payment_confirmation;
        public Method method;
        public double grand_total;
        public double grand_total_final;
        public String order_id;

    }

    public class PaymentDiscount{
        /**
         * This is a boxed Double, unlike the primitive totals, so this price can be null.
         */
        public Double price;
        public String name;
    }

    public class PaymentConfirmation{
        public String url;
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
}
