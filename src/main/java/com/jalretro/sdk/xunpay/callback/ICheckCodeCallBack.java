/*
 * Callback whose single onResponse method receives one string result.
 */
package com.jalretro.sdk.xunpay.callback;

public interface ICheckCodeCallBack {
    void onResponse(String result);
}
