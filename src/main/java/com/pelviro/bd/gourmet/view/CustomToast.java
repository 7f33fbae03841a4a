/*
 * Shows one full-screen custom toast at a time, styled from a CToastMsg. The static mToast and
 * mTimer hold the current toast and its auto-close timer. createToast removes any previous toast,
 * shows the new one and schedules removal after the given milliseconds, and tapping the toast
 * removes it at once. createToast, removeToast and the timer task all lock the class, so removal
 * from the timer thread cannot interleave with creating a new toast.
 */
package com.pelviro.bd.gourmet.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelviro.bd.gourmet.model.CToastMsg;
import com.pelviro.coll.app.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class CustomToast {

    private static Toast mToast;

    private static Timer mTimer;

    public static void showToast(Context context, CToastMsg toastMsg) {
        // The default display time is 1500 ms, enforced by the timer in createToast rather than
        // the toast's own duration.
        createToast(context, toastMsg, com.pelviro.coll.app.R.layout.gourmet_toast, 1500);
    }

    public static void showToast(Context context, CToastMsg toastMsg, int duration) {
        createToast(context, toastMsg, com.pelviro.coll.app.R.layout.gourmet_toast, duration);
    }

    /**
     * 生成自定义布局的Toast
     */
    public static synchronized void createToast(Context context, CToastMsg toastMsg, int layoutId, int duration) {

        View view = LayoutInflater.from(context).inflate(layoutId, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击自己消失
                removeToast();
            }
        });

        StrokeTextView stvTitle = view.findViewById(R.id.toast_title);
        StrokeTextView stvContent = view.findViewById(R.id.toast_content);

        // A null Attr hides that line. A zero color or a non-positive width leaves the layout's
        // default, e.g. content_color 0 keeps the XML text color.
        CToastMsg.Attr attrTitle = toastMsg.getAttr_title();
        if (attrTitle != null) {
            stvTitle.setVisibility(View.VISIBLE);
            {
                if (attrTitle.getContent() != null) {
                    stvTitle.setText(attrTitle.getContent());
                }
                if (attrTitle.getContent_color() != 0) {
                    stvTitle.setTextColor(attrTitle.getContent_color());
                }
                if (attrTitle.getContent_out_color() != 0) {
                    stvTitle.setOutlineColor(attrTitle.getContent_out_color());
                }
                if (attrTitle.getContent_out_width() > 0) {
                    stvTitle.setOutlineWidth(attrTitle.getContent_out_width());
                }
            }
        } else {
            stvTitle.setVisibility(View.GONE);
        }

        CToastMsg.Attr attrContent = toastMsg.getAttr_content();
        if (attrContent != null) {
            stvContent.setVisibility(View.VISIBLE);
            {
                if (attrContent.getContent() != null) {
                    stvContent.setText(attrContent.getContent());
                }
                if (attrContent.getContent_color() != 0) {
                    stvContent.setTextColor(attrContent.getContent_color());
                }
                if (attrContent.getContent_out_color() != 0) {
                    stvContent.setOutlineColor(attrContent.getContent_out_color());
                }
                if (attrContent.getContent_out_width() > 0) {
                    stvContent.setOutlineWidth(attrContent.getContent_out_width());
                }
            }
        } else {
            stvContent.setVisibility(View.GONE);
        }

        // Any toast still showing is cancelled together with its timer before the new one is
        // created.
        removeToast();

        mToast = new Toast(context);
        mToast.setGravity(Gravity.FILL, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(view);

        //状态栏适配
        mToast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //通过反射让吐司窗口铺满全屏
        try {
            // Reads the platform Toast's private mTN and its mParams to resize the window. If
            // those fields are absent or inaccessible, the exception is caught and the toast shows
            // at its normal size.
            Object mTN = getField(mToast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    // Assignment replaces the toast window's own flags rather than adding to them,
                    // so only these two remain. With no not-touchable flag, the window can receive
                    // the tap that dismisses it.
                    params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mToast.show();

        //处理自动关闭
        mTimer = new Timer();
        // Captured so the task only removes the toast it was scheduled for, not a newer one
        // created while it waited.
        final Toast shownToast = mToast;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CustomToast.class) {
                    if (mToast == shownToast) {
                        removeToast();
                    }
                }
            }
        }, duration);
    }

    /**
     * Does nothing when no toast is showing; the timer is cancelled only alongside a toast.
     */
    public static synchronized void removeToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * 通过反射读取对象声明的字段值
     */
    private static Object getField(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the field is missing.
        Field field = object.getClass().getDeclaredField(name);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }
}
