/*
 * Zooms an image with pinch gestures and keeps the zoom between one and four times. On each pinch
 * step, the kept scale is multiplied, then clamped. The current image matrix is then scaled only
 * by the change, around the gesture's focus point. The touch handler checks that same scale to
 * decide whether the parent view may take the touch.
 */
package my.mobi.android.apps4u.btfiletransfer.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch, between its fitted size and four times that.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Example: at scale 3, a factor of 2 would give 6, which is clamped to 4,
						// so the matrix is scaled by 4/3 and the scale becomes 4.
						float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						Matrix matrix = new Matrix(getImageMatrix());
						matrix.postScale(newScale / scale, newScale / scale,
								detector.getFocusX(), detector.getFocusY());
						scale = newScale;
						// Once this switches to MATRIX, the view draws with the matrix instead of
						// its fitted scale type.
						setScaleType(ScaleType.MATRIX);
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Let the pager swipe while the image is not zoomed in.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		// Consumes the touch while zoomed or while a pinch is under way; otherwise it returns
		// false.
		return scale > 1f || scaleDetector.isInProgress();
	}
}
