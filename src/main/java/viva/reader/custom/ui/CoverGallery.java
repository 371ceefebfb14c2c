package viva.reader.custom.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover flow: covers beside the centre one are turned away and pushed back; a fling moves one cover.
 */
public class CoverGallery extends Gallery {

	private static final float MAX_ROTATION = 40f;
	private static final float MAX_DEPTH = 200f;
	private final Camera mCamera = new Camera();

	public CoverGallery(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CoverGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		int height = child.getHeight();
		if (width == 0) {
			return false;
		}
		// -1 for a cover one width left of the centre, 1 for one right of it.
		float offset = (child.getLeft() + width / 2f - getWidth() / 2f) / width;
		offset = Math.max(-1f, Math.min(1f, offset));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, Math.abs(offset) * MAX_DEPTH);
		mCamera.rotateY(-offset * MAX_ROTATION);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right shows the previous cover.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
