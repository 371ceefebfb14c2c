/*
 * Draws the image through two matrices: mBaseMatrix fits the drawable into the view, and
 * mSuppMatrix holds the user's zoom and pan; each change sets base followed by supp as the image
 * matrix. Scale is read from mSuppMatrix alone, so 1 means fitted. Pinch and double tap go through
 * zoomTo, clamped to 1..3, and every change ends in center. A new drawable or a new view size
 * resets to fit.
 */
package viva.reader.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted to the view that zooms by pinch or double tap and pans while zoomed. The pager
 * pages while the image is not zoomed, or when a zoomed image is dragged past its edge.
 */
public class ImageViewTouch extends ImageView {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	/**
	 * Relative to the fitted size: 3 is three times the fit.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private ViewPager mViewPager;
	private OnImageViewTouchSingleTapListener mSingleTapListener;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales relative to the current zoom: at 1.5 with a frame factor of 1.2 the
				// target is 1.8, around the fingers' focus.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above fit returns to fit; at fit it zooms to 2 around the tapped point.
				zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fit nothing pans, and the pager, which the down event did not block, can
				// page.
				if (getScale() <= 1f) {
					return false;
				}
				// The edge test below allows 1 pixel of float rounding: with a width of 1080, a
				// right edge at 1080.4 still counts as reached.
				RectF rect = getDisplayRect();
				// Dragged sideways past the image's edge: the pager takes over.
				if (Math.abs(distanceX) > Math.abs(distanceY)
						&& ((distanceX > 0 && rect.right <= getWidth() + 1) || (distanceX < 0 && rect.left >= -1))) {
					disallowPaging(false);
					return false;
				}
				// GestureDetector gives the previous position minus the current one, so the
				// negative moves the image with the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				center();
				return true;
			}
		});
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// When zoomed, the pager is kept from taking the drag so the image pans; at fit the
			// pager may take it.
			disallowPaging(getScale() > 1f);
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger means a pinch, which the pager must not steal.
			disallowPaging(true);
		}
		mScaleDetector.onTouchEvent(event);
		// While a pinch is in progress, taps and drags are not fed in, so panning does not fight
		// the zoom.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// postScale multiplies, so the step is a ratio: going from 1.5 to a clamped 3 gives 2.
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, focusX, focusY);
		center();
	}

	private void disallowPaging(boolean disallow) {
		if (mViewPager != null) {
			mViewPager.requestDisallowInterceptTouchEvent(disallow);
		} else if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallow);
		}
	}

	// Fits the drawable into the view, centred, and drops any zoom.
	private void resetMatrix() {
		// Called by ImageView's constructor for an android:src, before this class's fields are set.
		if (mBaseMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// With no drawable that has a real size, or before layout gives the view a size, the base
		// stays identity and the image draws at its own size.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(getDisplayMatrix());
	}

	private Matrix getDisplayMatrix() {
		// postConcat applies the base first and the user's zoom after it, so zoom and pan act in
		// view pixels.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private RectF getDisplayRect() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getDisplayMatrix().mapRect(rect);
		}
		return rect;
	}

	// Keeps the image centred where it is smaller than the view and without a gap at an edge where it is larger.
	private void center() {
		RectF rect = getDisplayRect();
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// Example: a view 1080 wide and an image 800 wide at left 100 give dx = 140 - 100 =
			// 40, which centres it.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getDisplayMatrix());
	}
}
