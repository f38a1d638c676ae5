/*
 * Holds one nearby airport: its name, code and distance, all as strings.
 */
package indonesia.flight.gson;

public class gSonNearestAirportsDataDetails
{
    public String business_name;
    public String airport_code;
    public String distance;
}
