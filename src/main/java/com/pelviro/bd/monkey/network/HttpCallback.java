/*
 * Groups two callbacks: one taking any result object, and one taking parsed JSON together with an
 * instance of the first.
 */
package com.pelviro.bd.monkey.network;

import org.json.JSONObject;

public class HttpCallback{
    public interface HttpClientListener{
        void onCallback(Object responseObj);
    }
    public interface HttpRequestListener{
        void onCallback(JSONObject responseObj,HttpClientListener responseBackListener);
    }
}
