package com.pelviro.bd.monkey.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Typewriter text: startPrint shows the text one more character every printTime ms, on the UI
 * thread, until it is all shown or stopPrint is called. The gourmet and island games'
 * PrinterTextView are this view too.
 */
public class PrinterTextView extends TextView {
    private String printText = "";
    private int printTime = 100;
    private int printed;

    private final Runnable printNext = new Runnable() {
        @Override
        public void run() {
            printed++;
            setText(printText.substring(0, printed));
            if (printed < printText.length()) {
                postDelayed(this, printTime);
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
        printText = text == null ? "" : text;
    }

    public void setPrintTime(int msPerChar) {
        printTime = msPerChar;
    }

    public void startPrint() {
        stopPrint();
        printed = 0;
        setText("");
        if (!printText.isEmpty()) {
            postDelayed(printNext, printTime);
        }
    }

    public void stopPrint() {
        removeCallbacks(printNext);
    }
}
