/*
 * Holds a checkout reply: an output type, a Boolean login_status, the next checkout URI, a token
 * and a gSonDiagnostic. It also has a nested Diagnostic with status, timing, memory, currency and
 * language values.
 */
package indonesia.flight.gson.hotel;

import indonesia.flight.gson.gSonDiagnostic;

public class gSonHotelCheckoutModel {

    public String output_type;
    public Boolean login_status;
    public String next_checkout_uri;
    public String token;
    public gSonDiagnostic diagnostic;

    public class Diagnostic {

        public int status;
        public String elapsetime;
        public String memoryusage;
        public int unix_timestamp;
        public String confirm;
        public String currency;
        public String lang;

    }

}
