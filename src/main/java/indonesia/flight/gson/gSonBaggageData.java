/*
 * Holds one checked-baggage option and formats it as display text through toString, which needs an
 * Android Context set first.
 */
package indonesia.flight.gson;

import android.content.Context;

import indonesia.flight.R;
import indonesia.flight.util.AppUtils2;

public class gSonBaggageData {
    public String size;
    public String fee;
    public String currency;
    public String ssr_id;
    public String ssr_code;

    private Context ctx;

    @Override
    public String toString() {
        // Fails if setContext was never called, if fee is null, or if fee is not numeric. For
        // example, a fee of "150000" parses to 150000.0 and is then formatted by
        // AppUtils2.formatPrice.
        return ctx.getString(R.string.Tiket_ORDER_INFO_CHECKED_BAG, size, AppUtils2.formatPrice(Double.valueOf(fee)));
    }

    public void setContext(Context context) {
        ctx = context;
    }
}
