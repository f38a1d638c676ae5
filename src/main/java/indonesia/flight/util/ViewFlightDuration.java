/*
 * A vertical view that shows a flight's departure and arrival times and airport codes, using views
 * from an inflated layout. setFlightInfo fills all four texts. setTimesOnly fills only the times,
 * hides the codes and the arrow, and restyles the times with the device default text appearance.
 */
package indonesia.flight.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.R;

public class ViewFlightDuration extends LinearLayout{
	private TextView depTimeView, arrTimeView;
	private TextView depAirportCodeView, arrAirportCodeView;
	private ImageView arrowImage;
	private Context context;
	
	public ViewFlightDuration(Context context) {
		this(context, null);
	}

	public ViewFlightDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The two-argument inflate attaches the layout's views to this as children, so the
		// findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_flight_duration, this);
		arrAirportCodeView = (TextView) findViewById(R.id.textViewArrAirportCode);
		depAirportCodeView = (TextView) findViewById(R.id.textViewDepAirportCode);
		depTimeView = (TextView) findViewById(R.id.textViewDepTime);
		arrTimeView = (TextView) findViewById(R.id.textViewArrTime);
		arrowImage = (ImageView) findViewById(R.id.imageViewArrAirportCodeArrow);
	}
	
	/**
	 * Only sets text; codes or the arrow hidden by an earlier setTimesOnly stay GONE.
	 */
	public void setFlightInfo(String departureTime, String arrivalTime, String departureAirportCode, String arrivalAirportCode) {
		depTimeView.setText(departureTime);
		arrTimeView.setText(arrivalTime);
		depAirportCodeView.setText(departureAirportCode);
		arrAirportCodeView.setText(arrivalAirportCode);
	}
	
	public void setTimesOnly(String departureTime, String arrivalTime) {
		depTimeView.setText(departureTime);
		arrTimeView.setText(arrivalTime);
		depAirportCodeView.setVisibility(GONE);
		arrAirportCodeView.setVisibility(GONE);
		arrowImage.setVisibility(GONE);
		
		// Below API 23 only the setTextAppearance overload that takes a Context exists, so the
		// branch picks the overload by platform level.
		if(android.os.Build.VERSION.SDK_INT < 23) {
			depTimeView.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault);
			arrTimeView.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault);
		} else {
			depTimeView.setTextAppearance(android.R.style.TextAppearance_DeviceDefault);
			arrTimeView.setTextAppearance(android.R.style.TextAppearance_DeviceDefault);
		}
	}
}
