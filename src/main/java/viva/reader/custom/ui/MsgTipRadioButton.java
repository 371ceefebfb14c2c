/*
 * Radio button that can paint a badge drawable in its top-right corner while a new-message flag is
 * set. The badge image and its insets come from layout attributes read once in the constructor;
 * updateState toggles the flag and redraws, and the flag survives state save and restore through
 * SavedState.
 */
package viva.reader.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import solnorix.reader.R;

public class MsgTipRadioButton extends RadioButton {
	
	private BitmapDrawable mMsgTipDrawable;
	private int mMsgTipTopEdge;
	private int mMsgTipRightEdge;
	private boolean mHasNewMsg;
	private Rect mRect;

	public MsgTipRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//读取引用的控件布局属性
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.MsgTipView,
				0, 0);
		try {
			// Indices 0, 1 and 2 follow the MsgTipView styleable order: drawable, top inset, right
			// inset; missing insets default to 0.
			mMsgTipDrawable = (BitmapDrawable) a.getDrawable(0);
			mMsgTipTopEdge = a.getDimensionPixelSize(1, 0);
			mMsgTipRightEdge = a.getDimensionPixelSize(2, 0);
		} finally {
			// finally recycles the TypedArray even if a cast or lookup throws.
			a.recycle();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHasNewMsg) {
			mRect = canvas.getClipBounds();
			// Moves the origin to the clip's top-left so the badge bounds below are relative to
			// it.
			canvas.translate(mRect.left, mRect.top);
			final int left, top, right, bottom;
			top = mMsgTipTopEdge;
			// The badge sits at its intrinsic size, inset from the right and top, e.g. width 120,
			// right inset 10, a 20x20 drawable and top inset 4 give bounds (90, 4, 110, 24).
			right = getWidth() - mMsgTipRightEdge;
			left = right - mMsgTipDrawable.getIntrinsicWidth();
			bottom = top + mMsgTipDrawable.getIntrinsicHeight();
			final Rect bounds = new Rect(left, top, right, bottom);
			mMsgTipDrawable.setBounds(bounds);
			mMsgTipDrawable.draw(canvas);
		}
	}

	public void updateState(boolean hasNewMsg) {
		// Redraws only when the flag actually changes.
		if (mHasNewMsg != hasNewMsg) {
			mHasNewMsg = hasNewMsg;
			invalidate();
		}
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.hasNewMsg = this.mHasNewMsg;
		return ss;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Goes through updateState so a restored true flag repaints the badge.
		this.updateState(ss.hasNewMsg);
	}
	
	static class SavedState extends View.BaseSavedState {

		public SavedState(Parcelable superState) {
			super(superState);
		}
		
		private SavedState(Parcel in) {
			super(in);
			// Read back as a boxed Boolean to match writeValue in writeToParcel; reads must follow
			// the order of writes.
			hasNewMsg = (Boolean) in.readValue(null);
		}
		
		boolean hasNewMsg;
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeValue(hasNewMsg);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
	};

}
