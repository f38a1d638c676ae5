/*
 * Describes one booking-form field: its type, category, disabled text, label, mandatory int,
 * example and key, plus a list of id/name resource options.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonGetBookingFormRequired {

    public String type;

    public String category;

    public String disabled;

    public String FieldText;

    public int mandatory;

    public String example;

    public String key;

    public List<gSonGetBookingFormRequiredResource> resource;




}
