/*
 * Extends the app bar scrolling behavior. After the superclass repositions the content view below
 * the bar, the content's bottom padding is reset from its new top.
 */
package indonesia.flight.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
	private View contentView;
	
	public ScrollingViewBehavior() {
		super();
	}
	public ScrollingViewBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
										 View dependency) {
		boolean update = super.onDependentViewChanged(parent, child, dependency);
		contentView = child;
		if (contentView != null) {
			// Bottom padding becomes the view's top minus 40dp, and the other paddings are kept;
			// e.g. top 300px at density 2 gives 300 - 80 = 220px.
			contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getTop() - AppUtils2.dpToPx(parent.getContext(), 40));
			DebugLog.logInfo("zz", contentView.getTop() + " || " + AppUtils2.dpToPx(parent.getContext(), 20));
		}
	
		return update;
	}
}
