/*
 * Holds a reply's login state, email, token and guest id, a list of order_type/order_detail_id
 * pairs in order_id_not_checkout_yet, and a gSonDiagnostic; it has no logic and no Parcel support.
 */
package indonesia.flight.gson.hotel;

import indonesia.flight.gson.gSonDiagnostic;

import java.util.List;

public class gSOnHotelCheckCheckout {

    public String output_type;
    public String login_status;
    public String login_email;
    public String token;
    public String guest_id;
    public List<OrderIdNotCheckoutYet> order_id_not_checkout_yet;
    public gSonDiagnostic diagnostic;

    public class OrderIdNotCheckoutYet {

        public String order_type;
        public String order_detail_id;

    }

}
