/*
 * A BottomSheetBehavior whose locked flag gates every touch and nested-scroll callback. Both
 * constructors set the flag to false. While unlocked, each callback passes straight to the
 * superclass. While locked, each one returns false or does nothing, so user drags and flings
 * cannot move the sheet.
 */
package indonesia.flight.util;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
	
	private boolean locked;

	public LockBottomSheetBehavior() {
		super();
		locked = false;
	}

	public LockBottomSheetBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		locked = false;
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
		// Declining to intercept leaves the touch to the sheet's own children.
		if (!locked)
			return super.onInterceptTouchEvent(parent, child, event);
		return false;
	}

	@Override
	public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
		if (!locked)
			return super.onTouchEvent(parent, child, event);
		return false;
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
		// Declining the nested scroll means the sheet gets none of the pre-scroll, stop or fling
		// calls for that gesture.
		if (!locked)
			return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
		return false;
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
		// Leaving consumed untouched lets the scrolling child keep all of dy.
		if (!locked)
			super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
	}

	@Override
	public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
		// Skipped so the superclass does not settle the sheet to a new state after a scroll.
		if (!locked)
			super.onStopNestedScroll(coordinatorLayout, child, target);
	}

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
		if (!locked)
			return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
		return false;
	}
}
