/*
 * A RecyclerView laid out on a grid whose column count follows its own measured width. The
 * android:columnWidth attribute is read once at construction and sets the target column width.
 * Each measure pass then recomputes the span count from that width.
 */
package indonesia.flight.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomAutoFitRecyclerView extends RecyclerView {

	private GridLayoutManager gridManager;
	private int columnWidth = -1;

	public CustomAutoFitRecyclerView(Context context) {
		super(context);
		init(context, null);
	}

	public CustomAutoFitRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomAutoFitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			int[] attrsArray = {
					android.R.attr.columnWidth
			};
			TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
			// -1 marks the attribute as absent, and the view built without attrs keeps it too, so
			// the grid stays at one column.
			columnWidth = array.getDimensionPixelSize(0, -1);
			array.recycle();
		}

		gridManager = new GridLayoutManager(getContext(), 1);
		setLayoutManager(gridManager);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		if (columnWidth > 0) {
			// Integer division rounds down, with a floor of one span; e.g. 1080px / 300px gives 3,
			// and 200px / 300px gives 1.
			int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
			gridManager.setSpanCount(spanCount);
		}
	}
}
