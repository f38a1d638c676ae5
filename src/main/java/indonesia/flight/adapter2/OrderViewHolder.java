/*
 * Caches one hotel order row's views, so HotelOrderAdapter.getView looks them up only once.
 */
package indonesia.flight.adapter2;

import android.widget.ImageView;
import android.widget.TextView;

class OrderViewHolder {

    ImageView hotelImage, deleteIcon;
    TextView hotelNameText, roomNameText;
    TextView checkInText, checkOutText, descriptionText;
	TextView totalPriceText;
	TextView expireText, deleteText;
}
