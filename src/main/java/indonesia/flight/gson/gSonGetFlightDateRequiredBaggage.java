/*
 * Describes a baggage form field with type, category, a mandatory int, example, label text and a
 * list of gSonDetailBaggage options.
 */
package indonesia.flight.gson;

import java.util.List;

public class gSonGetFlightDateRequiredBaggage {

    public String type;

    public String category;

    public int mandatory;

    public String example;

    public String FieldText;

    public List<gSonDetailBaggage> resource;
}
