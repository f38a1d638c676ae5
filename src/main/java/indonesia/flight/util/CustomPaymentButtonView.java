/*
 * A horizontal payment-option row with a name, a detail line, a strip of icons and a divider, all
 * set from styled XML attributes in the constructor. The icons come from a resource array named by
 * an attribute, with one ImageView added per entry. setEnabled drives the look: text colour,
 * whether the detail line shows, and greyscale icons. The constructor ends by disabling the
 * button, so every new instance starts disabled.
 */
package indonesia.flight.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.AppResources;
import indonesia.flight.R;

public class CustomPaymentButtonView extends LinearLayout {
	private TextView nameView;
	private TextView detailView;
	private LinearLayout iconLayout;
	private View dividerView;
	
	public CustomPaymentButtonView(Context context) {
		this(context, null);
	}

	public CustomPaymentButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.CustomPaymentButtonViewOptions, 0, 0);
		// attribute indices within CustomPaymentButtonViewOptions
		String name = a.getString(2);
		String subText = a.getString(3);
		boolean divider = a.getBoolean(1, true);
		// images stays null when no array attribute is given; the exception is printed and the
		// button is built without icons.
		TypedArray images = null;
		try {
			int resId = a.getResourceId(0, 0);
			if (resId == 0)
				throw new IllegalArgumentException("IntegerListPreference: error - valueList is not specified");
			images = getResources().obtainTypedArray(resId);
		}catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// The styled attributes are recycled on every path, after the icon array has been
			// read.
			a.recycle();
		}
		
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because the layout is attached to this, the returned view is this layout, and the
		// lookups below search its own children.
		View view  = inflater.inflate(R.layout.custom_payment_button_view, this, true);
		
		nameView = (TextView) view.findViewById(R.id.textViewName);
		detailView = (TextView) view.findViewById(R.id.textViewDetail);
		iconLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIcon);
		dividerView = (View) view.findViewById(R.id.divider);
		
		setName(name);
		setSubText(subText);
		setImage(images);
		setDivider(divider);
		
		// Recycled only after setImage has read every entry.
		if (images != null)
			images.recycle();
		
		// Runs after the setters, so the detail line always ends up visible with the
		// Tiket_PAYMENT_TIDAK_TERSEDIA string, replacing any subText attribute until a caller sets
		// it again.
		setEnabled(false);
		detailView.setText(getResources().getString(R.string.Tiket_PAYMENT_TIDAK_TERSEDIA));
	}
	
	public void setName(String name) {
		// A null name leaves whatever text the inflated layout already holds.
		if (name != null)
			nameView.setText(name);
	}
	
	public void setSubText(String text) {
		if (text != null) {
			detailView.setText(text);
			detailView.setVisibility(VISIBLE);
		}else {
			detailView.setVisibility(GONE);
		}
	}
	
	public void setImage(TypedArray resources) {
		if (resources != null) {
			// Each call appends icons to any already present; an entry with no resource id passes
			// -1 on.
			for (int i=0 ; i<resources.length() ; i++) {
				setImage(resources.getResourceId(i, -1));
			}
		}
	}
	
	public void setDivider(boolean visible) {
		if (visible)
			dividerView.setVisibility(VISIBLE);
		else
			dividerView.setVisibility(GONE);
	}
	
	private void setImage(int resourceId) {
		try {
			ImageView view = new ImageView(getContext());
			view.setImageResource(resourceId);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Adds 5dp of margin on each side, converted to pixels for the current display.
			params.setMargins(AppUtils2.dpToPx(getContext(), 5), 0, AppUtils2.dpToPx(getContext(), 5), 0);
			view.setLayoutParams(params);
			iconLayout.addView(view);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Enabled hides the detail line and shows full-colour icons; disabled shows the detail
		// line in light grey beside greyscale icons.
		if (enabled) {
			nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.payment_button_grey_dark));
			detailView.setTextColor(ContextCompat.getColor(getContext(), R.color.payment_button_grey_dark));
			detailView.setVisibility(GONE);
			nameView.setVisibility(VISIBLE);
			setImageColorGrey(false);
		}
		else {
			nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.payment_button_grey_light));
			detailView.setTextColor(ContextCompat.getColor(getContext(), R.color.payment_button_grey_light));
			detailView.setVisibility(VISIBLE);
			nameView.setVisibility(VISIBLE);
			setImageColorGrey(true);
		}
	}
	
	private void setImageColorGrey(boolean grey) {
		try {
			// Every child of iconLayout is cast to ImageView; any failure is printed and ends the
			// loop for the remaining icons.
			for (int i=0 ; i<iconLayout.getChildCount() ; i++) {
				AppUtils.setGrayscale(grey, (ImageView) iconLayout.getChildAt(i));
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
