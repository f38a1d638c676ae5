/*
 * Describes a plain form field by type, example text, an int mandatory value and its label text.
 */
package indonesia.flight.gson;

public class gSonGetFlightDateRequiredStandarFormat {

    public String type;

    public String example;

    public int mandatory;

    public String FieldText;
}
