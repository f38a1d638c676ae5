/*
 * Holds a login response: diagnostic, login status, token, email and a nested account with a
 * username.
 */
package indonesia.flight.gson.hotel;

import indonesia.flight.gson.gSonDiagnostic;

public class loginCheckoutHotelModel {
    public gSonDiagnostic diagnostic;
    public String login_status;
    public String token;
    public String id;
    public String login_email;
    public UserAccount user_account;
    public String output_type;


    public class UserAccount {
        public String username;

    }

    /**
     * This nested class adds error_msgs to the status fields, but the diagnostic field above is
     * typed as gSonDiagnostic, not this class.
     */
    public class Diagnostic {
        public int status;
        public String elapsetime;
        public int unix_timestamp;
        public String memoryusage;
        public String currency;
        public String lang;
        public String confirm;
        public String error_msgs;

    }
}
