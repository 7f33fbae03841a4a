/*
 * Empty request type passed to IPayResponseCallback.onRequest; it carries no data.
 */
package com.jalretro.sdk.xunpay.base;

public class BaseRequest {

}
