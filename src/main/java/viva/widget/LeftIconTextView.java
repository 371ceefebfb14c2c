/*
 * Draws a text view's left compound drawable and its single-line text as one horizontally centered
 * block, with a styled gap between them. The constructor reads the gap and keeps the left
 * drawable. onDraw then places and paints both itself rather than calling the TextView's own
 * drawing.
 */
package viva.widget;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import solnorix.reader.R;

public class LeftIconTextView extends TextView {
    private Drawable mLeftDrawable;
    private int mIconSpace;
    
    public LeftIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Theme theme = context.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs,
                R.styleable.LeftIconTextView, 0, 0);
        try {
            // Index 0 of the styleable array is the gap in pixels, defaulting to 0 when unset.
            mIconSpace = ta.getDimensionPixelSize(0, 0);
        } finally {
            ta.recycle();
        }
        // onDraw reads this drawable without a check, so the layout needs to set a left drawable.
        mLeftDrawable = getCompoundDrawables()[0];
    }

    @Override
    protected void onDraw(Canvas canvas) { 
        int canvasWidth = getWidth();
        int canvasHeight = getHeight(); 

        int imageWidth = mLeftDrawable.getIntrinsicWidth();  
        int imageHeight = mLeftDrawable.getIntrinsicHeight();  
        
        float textWidth = getPaint().measureText(getText().toString());
        
        // Icon and text are centered together as one block
        float cotentWidth = imageWidth + mIconSpace + textWidth;
        // For example, width 300, icon 40, gap 10 and text 150 give content 200, leftEdge 50 and a
        // text start of 100.
        float leftEdge = (canvasWidth - cotentWidth)/ 2;
        float textEdge = leftEdge + imageWidth + mIconSpace;
        int iconTop = (canvasHeight - imageHeight) / 2;
        mLeftDrawable.setBounds((int)leftEdge, iconTop, (int)(leftEdge + imageWidth), iconTop + imageHeight);
        mLeftDrawable.draw(canvas); 

        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();  
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;  
        float y = (getHeight() - fontTotalHeight) / 2;
        // Centers the font's top-to-bottom box vertically: height 100, top -30 and bottom 10 give
        // y 30 and a baseline of 60.
        float baseline = getHeight() - y - fontMetrics.bottom;
        canvas.drawText(getText().toString(), textEdge, baseline, paint);
    }

}
