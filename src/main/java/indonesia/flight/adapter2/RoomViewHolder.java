/*
 * Holds the section layouts and text views of one room row so HotelRoomAdapter looks them up once.
 */
package indonesia.flight.adapter2;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RoomViewHolder {

	LinearLayout descriptionLayout;
	RelativeLayout facilityLayout;
	RelativeLayout policyLayout;
	TextView descriptionText;
	TextView facilityText;
	TextView policyText;
}
