/*
 * Holds a paid order's details: price, booking code, flight times, cities and number, status
 * fields, and print and send links. It also holds the contact person, the payment and the
 * passenger list.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonManageOrderPaidDetail
{
    /**
     * A boxed Double, so it stays null when no price is set.
     */
    public Double customer_price;
    public String booking_code;
    public String arrival_time;
    public String departure_time;
    public String payment_status;
    public String order_id;
    public String order_detail_id;
    public String country_name;
    public String order_type;
    public String airlines_name;
    public String flight_number;
    public String print_uri;
    public String send_uri;
    public String departure_city;
    public String ticket_status;
    public String arrival_city;

    public gSonManageOrderContactPerson contact_person;
    public gsonManageOrderPayment payment;

    public List<gSonPassengerData> passengers;
}
