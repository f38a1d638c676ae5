/*
 * Describes one airport entry by country id and name, location name, airport code and airport
 * name.
 */
package indonesia.flight.gson;

public class gSonFlight {


    public String country_id;

    public String country;

    public String location_name;

    public String airport_code;

    public String airport_name;
}
