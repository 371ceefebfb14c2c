/*
 * Draws a centred row of circles, one per item, with the selected one in opaque white and the rest
 * in half-transparent white. setCount changes the view's size and so requests a new layout, while
 * setSelected only redraws. Dot sizes come from the screen density at construction.
 */
package viva.reader.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots: one per item, the selected one drawn solid white.
 */
public class CountView extends View {

	private int mCount;
	private int mSelected;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mGap;

	public CountView(Context context) {
		super(context);
		init(context);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Radius 3dp and gap 6dp give 6px and 12px at density 2.
		mRadius = 3 * density;
		mGap = 6 * density;
	}

	public void setCount(int count) {
		mCount = count;
		// A selection beyond the new count falls back to the first dot.
		if (mSelected >= count) {
			mSelected = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setSelected(int index) {
		mSelected = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted width is one diameter per dot plus a gap between neighbours: 5 dots at
		// density 2 give 5*12 + 4*12 = 108px before padding.
		int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowWidth = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap;
		// The row is centred in the actual width, and x starts at the centre of the first dot.
		float x = (getWidth() - rowWidth) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			// 0x80FFFFFF is white at about half alpha.
			mPaint.setColor(i == mSelected ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mGap;
		}
	}
}
