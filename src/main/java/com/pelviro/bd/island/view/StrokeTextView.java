package com.pelviro.bd.island.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The island game's StrokeTextView: monkey's, under this game's name.
 */
public class StrokeTextView extends com.pelviro.bd.monkey.view.StrokeTextView {
    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
