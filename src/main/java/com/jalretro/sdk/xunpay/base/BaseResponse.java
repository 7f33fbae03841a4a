/*
 * Holds a response code and any IOException for IPayResponseCallback.onResponse; toString prints
 * both.
 */
package com.jalretro.sdk.xunpay.base;

import java.io.IOException;

public class BaseResponse {

    public String responseCode;

    public IOException e;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "responseCode='" + responseCode + '\'' +
                ", e=" + e +
                '}';
    }
}
