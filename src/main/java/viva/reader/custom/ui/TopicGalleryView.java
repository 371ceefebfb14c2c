/*
 * Gallery that swallows every touch: dispatchTouchEvent reports it handled without calling the
 * base class, so neither the gallery nor its children see it, while drag events pass through
 * unchanged.
 */
package viva.reader.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 不响应触摸事件的Gallery
 */
public class TopicGalleryView extends Gallery {

	public TopicGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopicGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicGalleryView(Context context) {
		super(context);
	}
	
	@Override
	public boolean dispatchDragEvent(DragEvent event) {
		return super.dispatchDragEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}
}
