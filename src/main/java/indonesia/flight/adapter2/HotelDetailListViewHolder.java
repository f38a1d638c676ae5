/*
 * Holds the child views of one hotel detail row so HotelDetailListAdapter looks them up once per
 * inflated view.
 */
package indonesia.flight.adapter2;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class HotelDetailListViewHolder {
	ImageView detailImage;
	LinearLayout facilityLayout;
	LinearLayout descriptionLayout;
	LinearLayout imageLayout;
	TextView facilityText;
	TextView descriptionText;
	TextView imageCaption;

}
