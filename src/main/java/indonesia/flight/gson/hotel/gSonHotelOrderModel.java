/*
 * Plain holder for an order response. Myorder carries the totals and a list of Datum entries, and
 * each Datum points to one Detail with its dates, room counts and prices. There is no parsing or
 * serialisation logic here; other code fills and reads the public fields.
 */
package indonesia.flight.gson.hotel;

import indonesia.flight.gson.gSonDiagnostic;

import java.util.List;

public class gSonHotelOrderModel {
    public gSonDiagnostic diagnostic;
    public String output_type;
    public Myorder myorder;
    public String checkout;
    public String token;
    public String login_status;

    /**
     * Detail is a non-static inner class, so creating it needs an enclosing gSonHotelOrderModel
     * instance; Datum and Myorder work the same way.
     */
    public class Detail {
        public String order_detail_id;
        public String total_charge;
        public String rooms;
        public String room_id;
        public String adult;
        public String child;
        public String startdate;
        public String enddate;
        public String nights;
        /**
         * price and price_per_night are boxed Double and may be null, unlike item_charge and tax
         * in Datum, which are primitives that default to 0.0.
         */
        public Double price;
        public Double price_per_night;
        public String startdate_original;
        public String enddate_original;
        /**
         * Starts as null rather than an empty list, so code that reads it must handle null; the
         * same holds for promo and data in Myorder.
         */
        public List<Object> compulsory_data = null;

    }

    public class Datum {
        public String order_detail_id;
        public String order_detail_status;
        public String business_id;
        public String order_type;
        public String order_name;
        public String order_name_detail;
        public String subtotal_and_charge;
        public double item_charge;
        public double tax;
        public Detail detail;
        public String tenor;
        public int is_expedia;
        public String delete_uri;
        public String order_expire_datetime;
        public int expire;
        public String order_photo;
    }

    public class Myorder {
        public String order_id;
        public int total;
        public List<Object> promo = null;
        public int count_installment;
        public int discount_amount;
        public int discount;
        public int total_tax;
        public int total_without_tax;
        public List<Datum> data = null;

    }
}
