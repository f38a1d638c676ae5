/*
 * Envelope fields shared by every response class that extends this one.
 */
package indonesia.flight.model.api;

public class CabinApiMain {

    public String status;
    public String currency;
    public String error_code;
    public String message;
}
