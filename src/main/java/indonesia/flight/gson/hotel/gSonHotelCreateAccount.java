/*
 * Holds an account-creation reply: login state, email, id, token and a gSonDiagnostic, with the
 * username kept in the nested UserAccount. The nested Diagnostic uses boxed Integer fields, so its
 * status and timestamp can be null.
 */
package indonesia.flight.gson.hotel;

import indonesia.flight.gson.gSonDiagnostic;

public class gSonHotelCreateAccount {

    public String output_type;
    public String login_status;
    public String login_email;
    public String id;
    public UserAccount user_account;
    public String token;
    public gSonDiagnostic diagnostic;

    public class Diagnostic {

        public Integer status;
        public String elapsetime;
        public String memoryusage;
        public Integer unix_timestamp;
        public String confirm;
        public String currency;
        public String lang;

    }

    public class UserAccount {

        public String username;

    }

}
