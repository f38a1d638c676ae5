/*
 * Turns two-finger pinches into matrix zoom. Every touch goes to a scale gesture detector, whose
 * listener multiplies a running scale into a zoom matrix. That matrix is built on the matrix the
 * view shows when zooming starts from 1x. The base matrix, the zoom matrix and the running scale
 * are the state the listener shares.
 */
package indonesia.flight.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (1x to 4x of the matrix it shows when the zoom
 * begins, around the pinch point).
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float scale = 1f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// The base is captured only from the unzoomed state, so a second pinch continues
				// from the current zoom.
				if (scale == 1f) {
					baseMatrix.set(getImageMatrix());
					zoomMatrix.set(baseMatrix);
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at scale 3, a gesture factor of 2 asks for 6, which is clamped to 4.
				// The step is then 4/3 and the scale becomes 4.
				float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
				scale *= factor;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Back at 1x, the base matrix is restored exactly.
				if (scale == 1f)
					zoomMatrix.set(baseMatrix);
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(zoomMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true keeps the view receiving the rest of every gesture.
		return true;
	}
}
