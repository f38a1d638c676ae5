/*
 * A minimal response holding a token and login status, with its own nested Diagnostic type for
 * status details.
 */
package indonesia.flight.gson.hotel;

public class gSonHotelToken {
    public Diagnostic diagnostic;
    public String output_type;
    public String login_status;
    public String token;

    public class Diagnostic {
        public int status;
        public String elapsetime;
        public int unix_timestamp;
        public String memoryusage;
        public String currency;
        public String lang;
        public String confirm;

    }
}
