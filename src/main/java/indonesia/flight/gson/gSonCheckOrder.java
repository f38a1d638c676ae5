/*
 * Holds a check-order reply as public fields: a diagnostic block, the order Result, and the output
 * type, login status and token returned with it. Result holds the order's cart lines as
 * gSonOrderCartDetailHistory entries and its payments as OrderPayment entries. Passengers and
 * Adult describe a per-adult passenger layout. Every amount, timestamp and status is a String, so
 * callers must parse numbers and dates themselves.
 */
package indonesia.flight.gson;

import indonesia.flight.gson.hotel.gSonOrderCartDetailHistory;

import java.util.List;

public class gSonCheckOrder {
    public gSonDiagnostic diagnostic;
    public Result result;
    public String output_type;
    public String login_status;
    public String token;

    /**
     * This is a non-static inner class, as are OrderPayment, Passengers and Adult, so each
     * instance is tied to an enclosing gSonCheckOrder.
     */
    public class Result{
        public String order_id;
        public String order_timestamp;
        public String payment_timestamp;
        public String payment_status;
        public String total_customer_price;
        public String customer_currency;
        public String mobile_phone;
        public String all_order_type;
        /**
         * Both lists stay null until something assigns them. The double underscore is part of each
         * field name as written.
         */
        public List<gSonOrderCartDetailHistory> order__cart_detail;
        public List<OrderPayment> order__payment;

    }
    public class OrderPayment{
        public String payment_currency;
        public String payment_amount;
        public String transfer_date;
        public String payment_source;
        public String card_number;
        public String expiry_month;
        public String expiry_year;
        public String card_holder_name;
    }
    public class Passengers{
        public List<Adult> adult;
    }
    public class Adult{
        public String adult_index;
        public String type;
        public String title;
        public String first_name;
        public String last_name;
        public String birth_date;
        public String birth_country;
        public String ticket_number;
        public String check_in_baggage;
        public String check_in_baggage_size;
        public String check_in_baggage_unit;
        public String check_in_baggage_return;
        public String check_in_baggage_size_return;
        public String id_number;
        public String passport_no;
        public String passport_nationality;
        public String passport_expiry;
        public String passport_issued_date;
        public String passport_issuing_country;
        public String order_passenger_id;
        public String order_detail_id;
    }
}
