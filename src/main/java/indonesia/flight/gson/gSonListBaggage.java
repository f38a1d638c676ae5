/*
 * Wraps a list of baggage details and hands an Android Context to each one through setContext,
 * skipping the call when the list is null.
 */
package indonesia.flight.gson;

import android.content.Context;

import java.util.List;

public class gSonListBaggage
{
    public List<gSonDetailBaggage> detail;

    public void setContext(Context mContext)
    {
        if(detail !=null)
        {
            for (gSonDetailBaggage eachBaggage:
                    detail )
            {
                eachBaggage.setContext(mContext);
            }
        }
    }
}
