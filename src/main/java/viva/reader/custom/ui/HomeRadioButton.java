/*
 * Radio button that ignores the parent's width constraint and measures against four times the
 * screen width; each constructor computes that value once and onMeasure hands it to the platform
 * in place of the width spec.
 */
package viva.reader.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 主页RadioButton，测量时使用放大后的屏幕宽度
 */
public class HomeRadioButton extends RadioButton {
	
	private int width;
	
	private void initWidth(Context context){
		// Shifting left by 2 multiplies by four, e.g. 720 px gives 2880.
		width = context.getResources().getDisplayMetrics().widthPixels << 2;
	}

	public HomeRadioButton(Context context) {
		super(context);
		initWidth(context);
	}

	public HomeRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidth(context);
	}

	public HomeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidth(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(width, heightMeasureSpec);		
	}
	
}
