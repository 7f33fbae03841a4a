/*
 * Declares two callbacks: HttpRequestListener receives a JSON reply together with the
 * HttpClientListener passed with that request.
 */
package com.pelviro.bd.gourmet.network;

import org.json.JSONObject;

public class HttpCallback {

    public interface HttpClientListener {
        void onCallback(Object object);
    }

    public interface HttpRequestListener {
        void onCallback(JSONObject jsonObject, HttpClientListener clientListener);
    }
}
