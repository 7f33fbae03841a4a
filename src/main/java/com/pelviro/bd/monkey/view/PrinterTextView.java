package com.pelviro.bd.monkey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Typewriter text: startPrint shows the text one more character each setPrintTime ms, on the UI
 * thread, until it is all shown or stopPrint is called. The gourmet and island games'
 * PrinterTextView are this view too.
 */
public class PrinterTextView extends TextView {
    private String mPrintText = "";
    private int mPrintTime = 100;
    private int mPrinted;

    private final Runnable mPrintNext = new Runnable() {
        @Override
        public void run() {
            mPrinted++;
            setText(mPrintText.substring(0, mPrinted));
            if (mPrinted < mPrintText.length()) {
                postDelayed(this, mPrintTime);
            }
        }
    };

    public PrinterTextView(Context context) {
        super(context);
    }

    public PrinterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrintText(String text) {
        mPrintText = text == null ? "" : text;
    }

    public void setPrintTime(int msPerChar) {
        mPrintTime = msPerChar;
    }

    public void startPrint() {
        stopPrint();
        mPrinted = 0;
        setText("");
        if (!mPrintText.isEmpty()) {
            postDelayed(mPrintNext, mPrintTime);
        }
    }

    public void stopPrint() {
        removeCallbacks(mPrintNext);
    }
}
