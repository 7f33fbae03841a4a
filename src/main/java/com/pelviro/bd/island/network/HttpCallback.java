/*
 * Two callback stages: the request listener gets parsed JSON plus the client listener, so it can
 * process the data before forwarding it.
 */
package com.pelviro.bd.island.network;

import org.json.JSONObject;

public class HttpCallback {
    public interface HttpClientListener {
        void onCallback(Object data);
    }

    public interface HttpRequestListener {
        void onCallback(JSONObject obj, HttpClientListener clientCallback);
    }
}
