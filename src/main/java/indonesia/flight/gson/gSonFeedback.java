/*
 * Holds a success flag and an error message string, as plain public fields with no behaviour.
 */
package indonesia.flight.gson;

public class gSonFeedback {

    public boolean success;

    public String err_msg;

}
