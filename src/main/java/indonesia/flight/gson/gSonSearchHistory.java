/*
 * Airport pair from search history, with helpers that build HTML labels for each end.
 */
package indonesia.flight.gson;

public class gSonSearchHistory {
    public String dept_airport_code;
    public String dept_airport_name;
    public String arr_airport_code;
    public String arr_airport_name;
    /**
     * For name "X" and code "Y" this returns X (<b><font color="#ce2e2a">Y</font></b>); a null
     * field shows as "null".
     */
    public String deptToStringHTML() {
        return dept_airport_name+" (<b><font color=\"#ce2e2a\">" + dept_airport_code + "</font></b>)";
    }
    public String arrToStringHTML() {
        return arr_airport_name+" (<b><font color=\"#ce2e2a\">" + arr_airport_code + "</font></b>)";
    }
}
