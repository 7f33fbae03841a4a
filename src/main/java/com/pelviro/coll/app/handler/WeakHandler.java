/*
 * Android Handler base that holds its owner only weakly, so getHolder returns null once the owner
 * has been garbage collected.
 */
package com.pelviro.coll.app.handler;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> mHolder;

    public WeakHandler(T holder) {
        mHolder = new WeakReference<>(holder);
    }

    public T getHolder() {
        return mHolder.get();
    }
}
