/*
 * Callback with one onResponse method taking a string, shaped like ICheckCodeCallBack.
 */
package com.jalretro.sdk.xunpay.callback;

public interface IOrderTrackCallBack {
    void onResponse(String result);
}
