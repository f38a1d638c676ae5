/*
 * Holds a promo redeem response: timing, status, message, currency, and a Result with the redeem
 * state, ids, product, merchant code, timestamps and device id.
 */
package indonesia.flight.gson;

public class gSonPostMerchantPromoRedeem
{
    public double elapsed_time;
    public String status;
    public String message;
    public Result result;
    public String currency;

    /**
     * A non-static inner class, so each Result belongs to an outer instance.
     */
    public class Result
    {
        public int is_used;
        public int promo_detail_id;
        public int promo_master_id;
        public String type;
        public int isAvailable;
        public String message;
        public String redeem_date;
        public String product_name;
        public String product_image;
        public String merchant_code;
        public String created_at;
        public String updated_at;
        public String device_id;
    }
}
