/*
 * Image view the user can drag with one finger and pinch-zoom with two by changing its own layout
 * frame rather than an image matrix. onTouchEvent tracks the gesture in mode: DRAG moves the frame
 * after the raw finger position, ZOOM grows or shrinks the frame through setScale, and on release
 * the frame is pushed back inside the screen with a short slide animation.
 */
package viva.reader.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
	private int start_x;// 当前触屏位置x
	private int start_y;
	private int stop_x;
	private int stop_y;

	private TranslateAnimation trans;
	/**
	 * Only NONE, DRAG and ZOOM are stored here; BIGGER and SMALLER serve only as flags for
	 * setScale.
	 */
	private int mode = 0;// 初始状态
	static final int NONE = 0;
	static final int DRAG = 1;// 拖动
	static final int ZOOM = 2;// 缩放
	static final int BIGGER = 3;// 放大
	static final int SMALLER = 4;// 缩小
	private float beforeLenght;// 两触屏距离
	private float afterLenght;// 两触屏距离
	/**
	 * Each zoom step moves every side of the frame by 4% of its current width or height.
	 */
	private float scale = 0.04f;
	private float maxScale = 2.0f;
	private float minScale = 1.0f;
	/**
	 * Counts applied steps and stays strictly between minScale and maxScale; starting at 1.0 means
	 * the view must grow before it can shrink.
	 */
	private float currentScale = 1.0f;
	private int screenW;
	private int screenH;

	public ZoomImageView(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
		screenW = context.getResources().getDisplayMetrics().widthPixels;
		screenH = context.getResources().getDisplayMetrics().heightPixels;
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
		screenW = context.getResources().getDisplayMetrics().widthPixels;
		screenH = context.getResources().getDisplayMetrics().heightPixels;
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPadding(0, 0, 0, 0);
		screenW = context.getResources().getDisplayMetrics().widthPixels;
		screenH = context.getResources().getDisplayMetrics().heightPixels;
	}

	private float spacing(MotionEvent event) {// 计算两触屏距离
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);

		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 单点接触屏幕
			mode = DRAG;
			// 当前位置坐标
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			// start_x and start_y hold where inside the view the finger landed, so the frame's new
			// left is raw x minus that offset.
			start_x = (int) event.getX();
			start_y = stop_y - this.getTop();
			if (event.getPointerCount() == 2) {
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 两个手指接触屏幕
			if (spacing(event) > 10f) {
				// 缩放模式
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Distance between the frame's current position and the last recorded finger
				// target; a jump of 88 px or more across, or 85 px or more down, is skipped and
				// the old target kept.
				int dis = Math.abs(stop_x - start_x - this.getLeft());
				int dis1 = Math.abs(stop_y - start_y - this.getTop());
				if (dis < 88 && dis1 < 85) {
					this.setPosition(stop_x - start_x, stop_y - start_y, stop_x + this.getWidth() - start_x, stop_y - start_y
							+ this.getHeight());
					// The target is updated after the layout, so each move places the frame at the
					// previous event's finger position.
					stop_x = (int) event.getRawX();
					stop_y = (int) event.getRawY();
				}
			}
			else if (mode == ZOOM) {
				if (spacing(event) > 10f) {
					afterLenght = spacing(event);
					float gapLenght = afterLenght - beforeLenght;

					// beforeLenght advances only when a step is applied, so pinch changes of 5 px
					// or less add up until they cross the threshold.
					if (gapLenght == 0) {
					}
					else if (Math.abs(gapLenght) > 5f) {
						if (gapLenght > 0) {
							setScale(scale, BIGGER);
						}
						else {
							setScale(scale, SMALLER);
						}
						beforeLenght = afterLenght;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int disX = 0;
			int disY = 0;
			// Snap-back: a frame above the top is moved to top 0; otherwise a frame no taller than
			// the screen that runs past the bottom is moved so its bottom meets the screen edge.
			// E.g. top -30 gives disY -30.
			if ((this.getHeight() <= screenH) || (getTop() < 0)) {
				if (getTop() < 0) {
					disY = getTop();
					this.layout(getLeft(), 0, getRight(), getHeight() + 0);
					disY = disY - getTop();
				}
				else if (getBottom() > screenH) {
					disY = this.getHeight() - screenH + getTop();
					this.layout(getLeft(), screenH - getHeight(), getRight(), screenH);
				}
			}

			// Horizontal snap applies only to frames no wider than the screen.
			if (this.getWidth() <= screenW) {
				if (getLeft() < 0) {
					disX = getLeft();
					this.layout(0, getTop(), getWidth() + 0, getBottom());
				}
				else if (getRight() > screenW) {
					disX = getWidth() - screenW + getLeft();
					this.layout(screenW - getWidth(), getTop(), screenW, getBottom());
				}
			}

			if (!(disX == 0 && disY == 0)) {
				// Starts the slide at the old offset and ends at the new layout, over 500 ms.
				trans = new TranslateAnimation(disX, 0, disY, 0);
				trans.setDuration(500);
				startAnimation(trans);
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture; moving the remaining finger does nothing
			// until a new down.
			mode = NONE;
			break;
		}
		return true;
	}

	private void setScale(float temp, int flag) {
		if (flag == BIGGER) {
			currentScale += temp;
			if (currentScale >= maxScale) {
				currentScale -= temp;
				return;
			}
			else {
				// Grows by temp times the size on each side, e.g. width 500 becomes 540.
				this.setFrame(getLeft() - (int) (getWidth() * temp), getTop() - (int) (getHeight() * temp), getRight()
						+ (int) (getWidth() * temp), getBottom() + (int) (getHeight() * temp));
			}
		}
		else if (flag == SMALLER) {
			currentScale -= temp;
			// At minScale the step is undone and the frame left alone.
			if (currentScale <= minScale) {
				currentScale += temp;
				return;
			}
			else {
				this.setFrame(getLeft() + (int) (getWidth() * temp), getTop() + (int) (getHeight() * temp), getRight()
						- (int) (getWidth() * temp), getBottom() - (int) (getHeight() * temp));
			}
		}
	}

	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}

}
