/*
 * An ImageView that sizes itself to keep its drawable's aspect ratio. It takes the height when the
 * parent fixes it, and otherwise the offered width.
 */
package indonesia.flight.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageViewFillWidth extends ImageView {

	public CustomImageViewFillWidth(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final Drawable b = getDrawable();
		if (b != null) {
			int calculatedHeight;
			int calculatedWidth;

			int height = MeasureSpec.getMode(heightMeasureSpec);
			if (height == MeasureSpec.EXACTLY) {
				// Parent has told us how big to be. So be it.
				calculatedHeight = MeasureSpec.getSize(heightMeasureSpec);
				// E.g. an exact height of 200 with a 400x100 drawable gives width
				// ceil(200*400/100) = 800.
				calculatedWidth = (int) Math.ceil((float) calculatedHeight * (float) b.getIntrinsicWidth() / (float) b.getIntrinsicHeight());
			} else {
				// Otherwise take the width and keep the drawable's aspect ratio.
				calculatedWidth = MeasureSpec.getSize(widthMeasureSpec);
				// The width spec's size is used whatever its mode; e.g. width 1080 with a 400x100
				// drawable gives height 270.
				calculatedHeight = (int) Math.ceil((float) calculatedWidth * (float) b.getIntrinsicHeight() / (float) b.getIntrinsicWidth());
			}

			setMeasuredDimension(calculatedWidth, calculatedHeight);

		} else {
			// With no drawable there is no ratio to keep, so normal ImageView measuring applies.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
