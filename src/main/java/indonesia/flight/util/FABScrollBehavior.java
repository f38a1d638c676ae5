package indonesia.flight.util;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

public class FABScrollBehavior extends FloatingActionButton.Behavior {

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		// Lets scroll Up/Down the view according to Scroll direction
		if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
			// Hide the View
			child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
				@Override
				public void onHidden(FloatingActionButton fab) {
					// Keep the View INVISIBLE so it still receives nested scroll callbacks
					fab.setVisibility(View.INVISIBLE);
				}
			});
		} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
			// Show the View
			child.show();
		}
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
		// Only purely vertical nested scrolls are accepted.
		return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL;
	}
}
