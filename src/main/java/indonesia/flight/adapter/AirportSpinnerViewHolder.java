package indonesia.flight.adapter;

import android.widget.TextView;

/**
 * Caches the header and airport text views of one dropdown row.
 */
class AirportSpinnerViewHolder{
    TextView categoryText;
    TextView airportText;
}
