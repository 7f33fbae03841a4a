/*
 * Callback with two hooks: onRequest gets a BaseRequest, and onResponse gets a BaseResponse.
 */
package com.jalretro.sdk.xunpay.callback;

import com.jalretro.sdk.xunpay.base.BaseRequest;
import com.jalretro.sdk.xunpay.base.BaseResponse;

public interface IPayResponseCallback {
    void onRequest(BaseRequest request);
    void onResponse(BaseResponse response);
}
