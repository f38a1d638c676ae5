package indonesia.flight.adapter2;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.util.ViewFlightDuration;

/**
 * Caches the views of one hotel order history row and is stored as the row view's tag.
 */
class CheckOrderViewHolder {
	TextView checkinText, checkoutText, roomTypeText, bookCodeText, hotelNameText;
	TextView totalPriceText, statusText;
	ViewFlightDuration flightDurationView;
	Button resendButton, downloadButton;
	LinearLayout passengerLayout;
}
