package com.pelviro.bd.monkey.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Outlined game text: the text is drawn once as a stroke in the outline colour, then filled in its
 * own colour on top. The gourmet and island games' StrokeTextView are this view too.
 */
public class StrokeTextView extends TextView {
    private int mOutlineColor = Color.parseColor("#6B3A10");
    private int mOutlineWidth = 2;
    private boolean mDrawingOutline;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutlineColor(int color) {
        mOutlineColor = color;
        invalidate();
    }

    public void setOutlineWidth(int width) {
        mOutlineWidth = width;
        invalidate();
    }

    /**
     * Measures and draws the text again after a change.
     */
    public void refreshText() {
        requestLayout();
        invalidate();
    }

    @Override
    public void invalidate() {
        // setTextColor below would otherwise ask for one more draw each time.
        if (!mDrawingOutline) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        int fill = getCurrentTextColor();
        mDrawingOutline = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mOutlineWidth);
        setTextColor(mOutlineColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(fill);
        mDrawingOutline = false;
        super.onDraw(canvas);
    }
}
