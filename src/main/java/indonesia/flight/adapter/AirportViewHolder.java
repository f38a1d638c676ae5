/*
 * Caches a row's code, name and check-icon views so AirportAdapter can reuse them.
 */
package indonesia.flight.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AirportViewHolder {
    TextView codeText;
    ImageView checkedIcon;
    TextView nameText;

    AirportViewHolder() {
    }
}
