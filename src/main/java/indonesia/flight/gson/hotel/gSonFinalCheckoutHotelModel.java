/*
 * Holds a final checkout reply: login state, email, id, token, a checkout string, a MyorderHotel
 * order and a gSonDiagnostic. The nested Datum and Detail classes have the same fields as
 * DatumOrderHotel and DetailOrderHotel, but without Parcel support.
 */
package indonesia.flight.gson.hotel;

import indonesia.flight.gson.gSonDiagnostic;

import java.util.List;

public class gSonFinalCheckoutHotelModel {

    public String output_type;
    public String login_status;
    public String login_email;
    public String id;
    public String token;
    public String checkout;
    public MyorderHotel myorder;
    public gSonDiagnostic diagnostic;

    public class Datum {

        public Integer expire;
        public String order_detail_id;
        public String order_expire_datetime;
        public String order_type;
        public String order_name;
        public String order_name_detail;
        public String order_detail_status;
        public String tenor;
        public Detail detail;
        public String order_photo;
        public Integer tax;
        public Integer item_charge;
        public String subtotal_and_charge;
        public String delete_uri;
        public String business_id;
        public Integer is_expedia;

    }

    public class Detail {

        public String order_detail_id;
        public String room_id;
        public String rooms;
        public String adult;
        public String child;
        public String startdate;
        public String enddate;
        public String nights;
        /**
         * total_charge is an Object here, unlike the String in DetailOrderHotel, so whatever value
         * type is set is kept as it is.
         */
        public Object total_charge;
        public String startdate_original;
        public String enddate_original;
        public Double price;
        public Double price_per_night;
        public List<Object> compulsory_data;

    }
}
