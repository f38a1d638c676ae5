/*
 * An ImageView that derives its height from its measured width so the drawable keeps its
 * proportions.
 */
package indonesia.flight.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class customImageView extends ImageView {
    public customImageView(Context context) {
        super(context);
    }

    public customImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public customImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // keeps the drawable's aspect ratio at the measured width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable or a positive intrinsic width there is no ratio to use, and the
        // division below would divide by zero, so the standard measure runs.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math truncates the height, and the height spec is ignored. Example: a 300 x 200
        // drawable at width 600 gives height 400.
        int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
