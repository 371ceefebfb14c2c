/*
 * Image-based three-step font size picker: a touch on its left, middle or right part selects
 * small, medium or large, shown by swapping among three drawables from layout attributes. Touches
 * go through a GestureDetector and only the down event is acted on; it maps the x position to -1,
 * 0 or 1, notifies the listener when the value changes, then stores it through setTextSize.
 */
package viva.reader.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import solnorix.reader.R;

public class TextSizeView extends ImageView implements
		GestureDetector.OnGestureListener {
	
	public interface OnFontSizeChangedListener {
		public void onFontSizeChanged(int textSize);
	}
	
	private GestureDetector mGestureDetector;
	private Drawable smallSizeDrawable;
	private Drawable mediumSizeDrawable;
	private Drawable largeSizeDrawable;
	private int mRightPadding;
	private int mLeftPadding;
	/**
	 * Current step, -1 small, 0 medium, 1 large; starts at 0 to match the medium drawable set in
	 * the constructor.
	 */
	private int mTextSize = 0;
	private OnFontSizeChangedListener mOnFontSizeChangedListener;
	
	public TextSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//读取引用的控件布局属性
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.TextSizeView,
				0, 0);
		try {
			smallSizeDrawable = a.getDrawable(0);
			mediumSizeDrawable = a.getDrawable(1);
			largeSizeDrawable = a.getDrawable(2);
		} finally {
			a.recycle();
		}
		mGestureDetector = new GestureDetector(context, this);
		mRightPadding = getResources().getDimensionPixelSize(R.dimen.setting_fontsize_padding);
		// Both sides use the same padding dimension.
		mLeftPadding = mRightPadding;
		setImageDrawable(mediumSizeDrawable);
	}
	
	public void setOnFontSizeChangedListener(OnFontSizeChangedListener listener){
		this.mOnFontSizeChangedListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onDown returns true, so the detector's result keeps the rest of the gesture coming to
		// this view.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		float touchX = ev.getX();
		int contentW = getWidth() - mLeftPadding - mRightPadding;
		// The content is split into four cells: the first picks small, the last picks large and
		// the middle two pick medium. E.g. width 440 with 20 px padding per side gives cells of
		// 100, so x < 120 is small, x > 320 is large, anything between is medium.
		int cellWidth = contentW / 4;
		final int textSize;
		if (touchX < cellWidth + mLeftPadding) {
			textSize = -1;
		} else if (touchX > (cellWidth * 3) + mLeftPadding) {
			textSize = 1;
		} else {
			textSize = 0;
		} 
		// The listener hears the new value before mTextSize changes, and only if it differs.
		if (textSize != mTextSize && mOnFontSizeChangedListener != null) {
			mOnFontSizeChangedListener.onFontSizeChanged(textSize);
		}
		this.setTextSize(textSize);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int textSize) {
		// Values outside -1..1 and repeats of the current value are ignored, so the drawable is
		// not reset needlessly.
		if (textSize <= 1 && textSize >= -1 && textSize != mTextSize) {
			mTextSize = textSize;
			switch (textSize) {
			case -1:
				setImageDrawable(smallSizeDrawable);
				break;

			case 0:
				setImageDrawable(mediumSizeDrawable);
				break;
				
			case 1:
				setImageDrawable(largeSizeDrawable);
				break;
			}
		}
	}
}
