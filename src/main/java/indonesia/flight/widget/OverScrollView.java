/*
 * Reports vertical scroll steps that would land past the top or bottom of the content to a
 * listener, which may take them over. A finger-down resets the running distance and the fling
 * flag, fling() sets the flag, and overScrollBy() adds each out-of-range step to the distance
 * before asking the listener whether to skip the normal ScrollView handling.
 */
package indonesia.flight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports how far a drag or fling has gone past its top or bottom edge.
 */
public class OverScrollView extends ScrollView {

    private OverScrollListener overScrollListener;
    // Distance past the edge since the finger went down; negative above the top.
    private int overScrollDistance = 0;
    /**
     * Set by fling() and cleared only on the next finger-down; passed to the listener as
     * isAnimating.
     */
    private boolean flinging = false;

    public interface OverScrollListener {
        /**
         * Returning true consumes the over-scroll, false keeps the normal handling.
         */
        boolean onOverScroll(int yDelta, boolean isTouchEvent, boolean isAnimating);
    }

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            overScrollDistance = 0;
            flinging = false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        flinging = true;
        super.fling(velocityY);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // E.g. scrollY 0 and deltaY -12 give -12, below 0; with scrollRangeY 500, scrollY 500 and
        // deltaY 8 give 508, past the bottom.
        int newScrollY = scrollY + deltaY;
        if (overScrollListener != null && (newScrollY < 0 || newScrollY > scrollRangeY)) {
            overScrollDistance += deltaY;
            if (overScrollListener.onOverScroll(overScrollDistance, isTouchEvent, flinging)) {
                // True skips super, so the base class does not apply this step.
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
