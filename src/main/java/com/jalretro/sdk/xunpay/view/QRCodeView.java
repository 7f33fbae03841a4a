/*
 * Custom view that draws a rounded colored panel, an optional bitmap near its top and one line of
 * white text, payTypeName followed by payHint, near the bottom. onMeasure stores the measured
 * size, derives the top margin topm, which is lower on boards isNotchScreen matches, and rebuilds
 * the panel rectangle rf. onDraw reads those fields together with the public payType, payTypeName,
 * payHint and qrBitmap.
 */
package com.jalretro.sdk.xunpay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalretro.sdk.xunpay.R;
import com.jalretro.sdk.xunpay.utils.Utils;

public class QRCodeView extends View {
    public Context context;

    public Paint paint;
    public int viewWidth;
    public int viewHeight;
    public int payType;
    public Bitmap qrBitmap;
    public String payTypeName = "";
    public String payHint = "";

    public String[] payTypeNames = null;
    public String logTag = "QRCodeView";
    public RectF rf;
    public int topm;

    public QRCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);

        payTypeNames = context.getResources().getStringArray(R.array.pay_type_name);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // payType 1 and 2 get opaque fills; any other value uses a color whose alpha byte is 00,
        // so the panel is invisible.
        if(payType==1) {
            paint.setColor(Color.parseColor("#00A0EB"));
        }else if(payType==2) {
            paint.setColor(Color.parseColor("#1DAD3A"));
        }else {
            paint.setColor(Color.parseColor("#0000A0EB"));
        }

        paint.setStyle(Paint.Style.FILL);
        if (rf == null) {
            rf = new RectF(12, topm, viewWidth - 12, viewHeight);
        }
        canvas.drawRoundRect(rf, 12, 12, paint);


        // The baseline sits one twelfth of the height above the bottom: a height of 240 puts it at
        // y = 220.
        int yoff = - viewHeight/12;

        paint.setColor(Color.WHITE);

        Rect bounds = new Rect();

        // Steps down from size 18 until the text fits; bounds then holds the width used to center
        // x.
        fitText(18, bounds);


        int x = (viewWidth - bounds.width()) / 2;

        //如果是刘海屏，则调整提示语字号和横向位置
        if(Utils.isNotchScreen()){
            yoff = - viewHeight/12;
            fitText(22, bounds);
            x = (viewWidth - bounds.width()) / 2 - 12;
        }

        canvas.drawText(payTypeName + payHint, x ,viewHeight + yoff, paint);


        if(qrBitmap != null) {
            // Centers the bitmap in rf's width, then adds rf's 12-pixel left inset: with a view
            // width of 300, rf is 276 wide, so a 200-wide bitmap starts at 38 + 12 = 50.
            int logoStartX = (int) ((rf.width() - qrBitmap.getWidth()) / 2);
            int logoStartY = topm + 10;
            canvas.drawBitmap(qrBitmap, logoStartX + 12 , logoStartY,  paint);

        }
    }

    /**
     * Recursively lowers the size by one until the measured width fits in viewWidth minus 24.
     * paint keeps the final size, which onDraw then draws with. When viewWidth is 24 or less, it
     * stops after one measurement.
     */
    public final void fitText(int textSize, Rect bound) {
        paint.setTextSize(textSize);
        paint.getTextBounds(payTypeName + payHint, 0, (payTypeName + payHint).length(), bound);
        int limit = 12 * 2;
        int substractX = viewWidth - limit;
        Log.d(logTag, "checkTextBounds: ===" + bound.width()
                + ", viewWidth: " + substractX
                + ", textSize: " + textSize);
        if(substractX <= 0){
            Log.e(logTag, "checkTextBounds: limit <= 0.");
            return;
        }
        if (bound.width() > substractX) {
            //文字宽度大于 view.width,
            //需要进一步缩小字号.
            fitText(textSize - 1, bound);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(logTag, "onDetachedFromWindow: ");
        rf = null;
    }

    public int minSize;
    @Override
    public void onMeasure(int wms, int hms) {
        super.onMeasure(wms, hms);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        minSize = Math.min(viewHeight, viewWidth);

        // One twelfth of the height, so a height of 240 gives 20, or 70 on matched boards.
        topm = viewHeight / 12;
        if(Utils.isNotchScreen()){
            topm = viewHeight / 12  + 50;
        }

        Log.d(logTag, "onMeasure: lm: 12"
                + ", topm: " + topm
                +", vw: " + viewWidth +
                ", vh: " + viewHeight
        );
        rf =  new RectF(12, topm, viewWidth - 12, viewHeight);
    }
}
