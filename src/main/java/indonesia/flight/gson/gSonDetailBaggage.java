/*
 * Holds the airports, flight number and baggage detail of one flight, and forwards a Context to
 * the baggage detail.
 */
package indonesia.flight.gson;

import android.content.Context;

public class gSonDetailBaggage {
    public String dep_airport;
    public String arr_airport;
    public String flight_no;
    public gSonBaggageDetail baggage;


    public gSonDetailBaggage(){

    }

    /**
     * baggage must be assigned first; if it is null, this call throws NullPointerException.
     */
    public void setContext(Context context){
        baggage.setContext(context);
    }
}
