/*
 * Holds one popular destination: arrival city, business name, province and location name.
 */
package indonesia.flight.gson;

public class gSonPopularDestinationsAirportsDataDetails
{
    public String arrival_city;
    public String business_name;
    public String province_name;
    public String location_name;
}
