package com.pelviro.bd.island.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The island game's PrinterTextView: monkey's, under this game's name.
 */
public class PrinterTextView extends com.pelviro.bd.monkey.view.PrinterTextView {
    public PrinterTextView(Context context) {
        super(context);
    }

    public PrinterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
