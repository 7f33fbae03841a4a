/*
 * Holds an order and its host activity, and stores the order code in the shared PayConfig as soon
 * as it is constructed. commit launches XunPayActivity with the order, an optional icon and the
 * caller's package name as extras. The host is registered in PayConfig as the pay or help-buy
 * callback only if it implements those interfaces. setThumbImage must come before commit for the
 * icon to be sent.
 */
package com.jalretro.sdk.xunpay;

import app.pay.model.PayConfig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.jalretro.sdk.xunpay.callback.IHelpBuyCallBack;
import com.jalretro.sdk.xunpay.callback.IPayResponseCallback;
import com.jalretro.sdk.xunpay.entity.RequestEntity;

public class XunPayTask {

    public Activity activity;
    public RequestEntity request;
    public IPayResponseCallback payCallback;
    public IHelpBuyCallBack helpBuyCallback;
    public Bitmap icon;

    public XunPayTask(Activity activity, RequestEntity request) {
        this.activity = activity;
        this.request = request;
        Log.d("XunPayTask", "XunPayTask: " + request.orderCode);
        // Set here, so the code the payment screen later compares status replies against is this
        // request's.
        PayConfig.getInstance().setOrderCode(request.orderCode);
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setThumbImage(Bitmap icon) {
        this.icon = icon;
    }

    public void commit() {
        // If the host does not implement the interface, PayConfig keeps whatever callback it held
        // before.
        if (activity instanceof IPayResponseCallback) {
            payCallback = (IPayResponseCallback) activity;
            PayConfig.getInstance().payCallback = payCallback;
        }

        if (activity instanceof IHelpBuyCallBack) {
            helpBuyCallback = (IHelpBuyCallBack) activity;
            PayConfig.getInstance().helpBuyCallback = helpBuyCallback;
        }

        Intent intent = new Intent(activity, XunPayActivity.class);
        intent.putExtra("request", request);
        // Null unless setThumbImage was called, in which case XunPayActivity keeps the logo from
        // its layout.
        intent.putExtra("icon", getIcon());
        intent.putExtra("package", activity.getPackageName());
        activity.startActivity(intent);
    }
}
