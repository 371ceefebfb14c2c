/*
 * Gallery that advances itself one item every few seconds and turns a fling into a single-step
 * move. A Timer thread posts message 0 to a Handler, which moves the selection forward on the
 * thread that created it; the timer is cancelled when the view leaves the window and recreated
 * when it returns.
 */
package viva.reader.custom.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

import viva.util.Log;

public class TipGallery extends Gallery{
	
	/**
	 * Each gallery's own timer: init starts it, detaching cancels it.
	 */
	Timer mTimer;
	private Handler handler;

	public TipGallery(Context context) {
		super(context);
		init();
	}

	public TipGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		requestFocusFromTouch();
		mTimer = new Timer();
		// First tick after 5 s, then every 7 s.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 5000, 7000);
		// The Handler binds to the looper of the thread running init.
		handler = new MyHandler(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d("View", "onDetachedFromWindowonDetachedFromWindowonDetachedFromWindow"+mTimer);
		mTimer.cancel();
		// 置空以便重新附加时重新启动定时器
		mTimer = null;
		super.onDetachedFromWindow();

	}
	
	@Override
	protected void onAttachedToWindow() {
		Log.d("View", "onAttachedToWindowonAttachedToWindowonAttachedToWindow"+mTimer);
		// The constructor already started a timer, so only a return after detaching starts a new
		// one.
		if (mTimer==null) {
			init();
		}
		super.onAttachedToWindow();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		// A finger moving right (e2 right of e1) maps to the left key, stepping to the previous
		// item; otherwise to the next.
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// A key step instead of the base fling moves exactly one item per fling.
		onKeyDown(kEvent, null);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) { 
		return e2.getX() > e1.getX(); 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(getClass().getSimpleName(), "ffffffffffffffffffffffffffffffffff");
		return super.onTouchEvent(event);
	}
	
	static class MyHandler extends Handler{
		TipGallery mTipGallery;
		
		public MyHandler(TipGallery gallery) {
			this.mTipGallery = gallery;
		}
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				int count = mTipGallery.getCount();
				int num = 0;
				// With one item or none the selection goes to 0; otherwise to the next position,
				// reset to 0 once it passes 100000.
				if (count>1) {
					num = mTipGallery.getSelectedItemPosition()+1;
				}
				if (num>100000) {
					num=0;
				}
				mTipGallery.setSelection(num, true);
			}
		}
	}

}
