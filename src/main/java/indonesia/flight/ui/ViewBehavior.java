/*
 * Moves a HeaderView in step with the AppBarLayout it follows. CoordinatorLayout calls
 * onDependentViewChanged each time the bar moves. That call lazily loads four margin dimensions,
 * then recomputes the header's Y and margins from how far the bar has collapsed. headerHidden
 * remembers the last visibility set, for the pre-API 21 hiding.
 */
package indonesia.flight.ui;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import indonesia.flight.R;

public class ViewBehavior extends CoordinatorLayout.Behavior {
	private Context context;
	/**
	 * The margin fields hold pixel values and stay 0 until loadMarginDimens reads them, so 0 also
	 * means not yet loaded.
	 */
	private int startMarginLeft;
	private int endMarginLeft;
	private int startMarginBottom;
	private int endMarginRight;
	private boolean headerHidden;

	public ViewBehavior(Context context, AttributeSet attrs) {
		this.context = context;
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child,
										View dependency) {
		// The cast means this behavior must only be attached to a HeaderView; any other child type
		// throws ClassCastException.
		return dependsOnAppBar(parent, (HeaderView) child, dependency);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		return updateHeaderForScroll(parent, (HeaderView) child, dependency);
	}

	public boolean dependsOnAppBar(CoordinatorLayout parent, HeaderView child,
																 View dependency) {
		return dependency instanceof AppBarLayout;
	}

	/**
	 * Adjusts the Y position and the margins of the {@link HeaderView} while the
	 * {@link AppBarLayout} scrolls. Below API 21 the header is hidden once the
	 * {@link AppBarLayout} is fully collapsed.
	 */
	public boolean updateHeaderForScroll(CoordinatorLayout parent, HeaderView child,
																			 final View dependency) {
		loadMarginDimens(child, dependency);

		final AppBarLayout dependentAppBar = (AppBarLayout) dependency;
		final int range = dependentAppBar.getTotalScrollRange();
		// The bar's Y runs from 0 when expanded to -range when fully collapsed, so percent goes
		// from 0 to 1; e.g. Y -122 with range 244 gives 0.5.
		final float percent = Math.abs((float) dependency.getY()) / range;
		final float endPercent = 1f - percent;
		// Starts at the bar's bottom minus the header height, then lifts the header by
		// startMarginBottom while expanded and by half the action-bar/header height gap while
		// collapsed; e.g. bar height 300, Y -122, header 40, action bar 56, margin 16:
		// 300-122-40-4-8 = 126.
		final float y = dependency.getHeight() + dependency.getY() - child.getHeight()
				- (getActionBarHeight() - child.getHeight()) * percent / 2.0f
				- startMarginBottom * endPercent;

		final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
		// The left margin slides from startMarginLeft to startMarginLeft+endMarginLeft; e.g. 16 +
		// 56*0.5 = 44 at half collapse.
		layoutParams.leftMargin = (int) (endMarginLeft * percent) + startMarginLeft;
		layoutParams.rightMargin = endMarginRight;

		child.setLayoutParams(layoutParams);

		child.setY(y);
		if(Build.VERSION.SDK_INT < 21) {
			// Visibility changes only when the bar crosses the fully collapsed point, which needs
			// percent to reach exactly 1.
			if(headerHidden && percent < 1f) {
				child.setVisibility(View.VISIBLE);
				headerHidden = false;
			} else if(!headerHidden && percent == 1f) {
				child.setVisibility(View.GONE);
				headerHidden = true;
			}
		}
		return true;
	}

	private void loadMarginDimens(HeaderView child, final View dependency) {
		// A dimension that resolves to 0 is looked up again on every call, since 0 also marks it
		// as unloaded.
		if(startMarginLeft == 0) {
			startMarginLeft = context.getResources()
					.getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
		}
		if(endMarginLeft == 0) {
			endMarginLeft =	context.getResources()
					.getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
		}
		if(startMarginBottom == 0) {
			startMarginBottom = context.getResources()
					.getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
		}
		if(endMarginRight == 0) {
			endMarginRight = context.getResources()
					.getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
		}
	}

	/**
	 * Gets the action bar's height from the attribute resource, or 0 if it cannot be
	 * resolved. Needed to adjust the view when collapsing the {@link AppBarLayout}.
	 */
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// Resolved on every call rather than cached; yields 0 when the theme has no actionBarSize.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, context.getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}
}
