/*
 * Caches the views of one order row so that CheckOrderAdapter looks them up once, keeps them in
 * the row's tag and reuses them when the row is recycled.
 */
package indonesia.flight.adapter;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.util.ViewFlightDuration;

class CheckOrderViewHolder {
	public TextView flightName;
	public TextView bookCode;
	public TextView flightDestination;
	public TextView date;
	public TextView totalPrice;
	public TextView departDetail;
	public Button resendButton;
	public Button downloadButton;
	public LinearLayout passengerLayout;
	public ViewFlightDuration duration;
}
