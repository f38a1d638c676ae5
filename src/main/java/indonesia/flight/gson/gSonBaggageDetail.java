/*
 * Holds a list of baggage options and hands one Context to each, so their toString can be called
 * afterwards. A null list is skipped.
 */
package indonesia.flight.gson;

import android.content.Context;

import java.util.List;

public class gSonBaggageDetail {
    public List<gSonBaggageData> data;

    public void setContext(Context context) {
        if (data != null) {
            for (gSonBaggageData item : data) {
                item.setContext(context);
            }
        }
    }
}
