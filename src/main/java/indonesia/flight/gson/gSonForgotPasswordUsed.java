/*
 * Holds a password-reset response: a diagnostic block, a nullable Boolean login status, an output
 * type, and a Result carrying email, error and update-status strings.
 */
package indonesia.flight.gson;

public class gSonForgotPasswordUsed {

    public gSonDiagnostic diagnostic;

    public Result result;

    public Boolean login_status;

    public String output_type;


    public class Result{

        public String EmailError;
        public String Email;
        public String Current;
        public String classEmailError;
        public String updateStatus;

    }


}
