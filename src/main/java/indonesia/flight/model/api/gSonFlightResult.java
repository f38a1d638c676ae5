/*
 * One flight result with its route, times and currency, prices held as whole ints, flags held as
 * ints, and leg details of the gson-package gSonFlightResultFlightInfo type. Unlike
 * gSonFlightResultSocket, it has no Parcel support.
 */
package indonesia.flight.model.api;

import indonesia.flight.gson.gSonFlightResultFlightInfo;

import java.util.List;

public class gSonFlightResult {
    public String airlines_name;
    public String flight_number;
    public String departure_city;
    public String departure_city_name;
    public String arrival_city;
    public String arrival_city_name;
    public String departure_time;
    public String arrival_time;
    public String full_via;
    public String price_currency;
    public int price_value;
    public int price_adult;
    public int price_child;
    public int price_infant;
    public int is_international;
    public String last_update;
    public List<gSonFlightResultFlightInfo> flight_detail;
    public int baggage;
    public int food;
    public int include_airport_tax;
}
