/*
 * Callback whose single onHelpBuyResponse method receives one string result.
 */
package com.jalretro.sdk.xunpay.callback;

public interface IHelpBuyCallBack {
    void onHelpBuyResponse(String result);
}
