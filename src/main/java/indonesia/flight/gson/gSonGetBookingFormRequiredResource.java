/*
 * Holds one option for a form field as an id string and a name string.
 */
package indonesia.flight.gson;

public class gSonGetBookingFormRequiredResource {

    public String id;

    public String name;


}
