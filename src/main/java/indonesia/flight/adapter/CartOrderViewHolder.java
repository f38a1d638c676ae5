package indonesia.flight.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.util.ViewFlightDuration;

/**
 * Caches a cart flight row's child views in the row tag so getView skips repeated findViewById
 * calls on reused rows.
 */
class CartOrderViewHolder {
	public ImageView airlineImage;
	public ImageView deleteImage;
	public TextView dateText;
	public TextView destinationText;
	public TextView expiredText;
	public TextView infoHeaderText;
	public TextView nameText;
	public TextView totalPriceText;
	public TextView taxText;
	public TextView baggageFeeText;
	public TextView passengerCountText;
	public TextView deleteText;
	public ViewFlightDuration durationView;
	public LinearLayout passengerLayout;
	public LinearLayout flightDetailLayout;
	public LinearLayout baggageFeeLayout;
}
