/*
 * A ListView that measures to the combined height of all its rows and writes that height into its
 * own layout params.
 */
package indonesia.flight.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The caller's height spec is ignored. MAX_VALUE >> 2 keeps the size inside the bits a
		// MeasureSpec leaves free beside its mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getLayoutParams().height = getMeasuredHeight();

	}
}
