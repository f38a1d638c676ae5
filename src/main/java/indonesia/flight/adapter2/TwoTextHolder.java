/*
 * Holds references to two TextViews of a single row.
 */
package indonesia.flight.adapter2;

import android.widget.TextView;

class TwoTextHolder {
	TextView firstText;
	TextView secondText;
}
