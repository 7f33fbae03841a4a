/*
 * Sends JSON-bodied POST requests and query-string GET requests through one OkHttp client with
 * 60-second connect, write and read timeouts. Each request carries appcode and version headers,
 * plus a token header when the current account holds a non-empty token. post and the two-listener
 * get put the server URL before a path and rewrite a fixed asset URL prefix in the reply. They
 * parse the reply as JSON and pass it, with the caller's result listener, to a request listener;
 * network failures and parse errors reach that listener as a code 5000 object. The single-listener
 * get takes an absolute URL and gives the parsed reply directly to its listener.
 */
package com.pelviro.bd.monkey.network;

import android.net.Uri;
import android.util.Log;

import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.coll.app.util.CUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    /**
     * Static, so each constructor run replaces the value for every instance; it becomes monkeydu_
     * followed by the channel meta-data value.
     */
    public static String AppCode = "monkeydu";
    public final static String Version = "1.0.3.503";
    private final static String TAG = "HttpClient";
    /**
     * Built once per instance in the constructor; post and the two-listener get skip sending when
     * it is null.
     */
    private OkHttpClient mOkHttpClient;

    public HttpClient(){
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // With channel meta-data x the value is monkeydu_x; if getMetaData returns null,
        // String.format writes the text null.
        AppCode = String.format("monkeydu_%s",CUtils.getMetaData("channel"));
    }

    @Override
    protected void finalize() {
        if(mOkHttpClient!=null) {
            mOkHttpClient = null;
        }
    }

    /**
     * Enqueues the request and returns at once; OkHttp runs the callbacks later on its own
     * threads, not the caller's. On success the parsed reply goes to requestBackListener with
     * responseBackListener. A network failure or an unparsable body gives requestBackListener a
     * code 5000 object. An unsuccessful status or a missing body is only logged and closed, so no
     * listener runs.
     */
    public void post(final String url, JSONObject body, final HttpCallback.HttpRequestListener requestBackListener, final HttpCallback.HttpClientListener responseBackListener) {
        // The request body is the JSON text of body; a null body throws here, before any request
        // is built.
        final RequestBody bodys = FormBody.create(MediaType.parse("application/json"), body.toString());

        Headers headers = new Headers.Builder()
                .add("appcode",AppCode)
                .add("version", Version)
                .build();

        // The token is read at send time, so a login or logout between calls changes the headers
        // of the next request; getAccount must return an account here.
        String token = UserInfo.getInstance().getAccount().getToken();
        if(token!=null && token.length()>0){
            Headers.Builder builder = headers.newBuilder();
            headers = builder.add("token", token).build();
        }

        // The base and url are joined as plain strings; no slash is added or removed between them.
        String mUrl = com.pelviro.bd.monkey.manager.CUtils.getServerUrl();

        Request request = new Request.Builder().url(mUrl+url).headers(headers).post(bodys).build();
        // When the client is null, nothing is sent and no listener runs, but the log line below
        // still prints.
        if (mOkHttpClient != null) {
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "error onFailure: " + e.getMessage());
                    try {
                        JSONObject errBody = new JSONObject();
                        // A JSON object with code 5000 and a fixed message, so the request
                        // listener gets the same argument type as on success.
                        errBody.put("code",5000);
                        errBody.put("message","网络不好，请检查网络");
                        requestBackListener.onCallback(errBody,responseBackListener);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful() && response.body()!=null) {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once per response.
                        String responseStr = response.body().string();
                        // replaceAll treats the first argument as a regular expression, so its
                        // dots match any character; every match in the reply is replaced before
                        // parsing.
                        responseStr = responseStr.replaceAll("https://iot-paas-static.cdn.bcebos.com/XTC/imgs/skill/qjkj/monkey","https://static.example");
                        Log.d(TAG, "url:"+url+"\n"+"onResponse: " + responseStr);
                        try {
                            JSONObject responseObj = new JSONObject(responseStr);
                            requestBackListener.onCallback(responseObj,responseBackListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Sends parse errors to onFailure, so requestBackListener receives the
                            // code 5000 object.
                            onFailure(call, new IOException(e));
                        }
                    }
                    else {
                        Log.i(TAG, "error onResponse code: " + response.code());
                        // Releases the connection; no listener is called in this case.
                        response.close();
                    }
                }
            });
        }

        // Runs right after enqueueing, so it normally logs before the reply arrives.
        Log.d(TAG, "post req url " + mUrl+url + " post req data : " + body.toString());

    }

    /**
     * Builds the query from body's keys, appending keys and URI-encoded values, e.g. {a:1,b:x}
     * gives ?a=1&b=x. An empty body adds nothing.
     */
    public void get(final String url, JSONObject body, final HttpCallback.HttpRequestListener requestBackListener, final HttpCallback.HttpClientListener responseBackListener) {
        StringBuffer url_tail = new StringBuffer();
        Iterator<String> keys_iter = body.keys();
        while (keys_iter.hasNext()) {
            String k = keys_iter.next();
            // The first key starts with ?, later keys with &; only the values go through
            // Uri.encode, so keys are appended unencoded.
            if(url_tail.length() == 0) {
                url_tail.append("?");
            }
            else {
                url_tail.append("&");
            }
            // optString turns each value into text, so {n:2,ok:true} gives n=2&ok=true.
            url_tail.append(k + "=" + Uri.encode(body.optString(k)));
        }

        String base_url = com.pelviro.bd.monkey.manager.CUtils.getServerUrl();

        Headers headers = new Headers.Builder()
                .add("appcode",AppCode)
                .add("version", Version)
                .build();

        String token = UserInfo.getInstance().getAccount().getToken();
        if(token!=null && token.length()>0){
            Headers.Builder builder = headers.newBuilder();
            headers = builder.add("token", token).build();
        }

        // The base, the path and the query join as plain strings, for example the base plus /list
        // plus ?p=1.
        Request request = new Request.Builder().url(base_url + url + url_tail).get().headers(headers).build();

        // Handles callbacks the same way as post: success and code 5000 failures go to
        // requestBackListener, and other statuses are only logged.
        if (mOkHttpClient != null) {
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "error onFailure: " + e.getMessage());
                    try {
                        JSONObject errBody = new JSONObject();
                        errBody.put("code",5000);
                        errBody.put("message","网络不好，请检查网络");
                        requestBackListener.onCallback(errBody,responseBackListener);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful() && response.body()!=null) {
                        String responseStr = response.body().string();
                        responseStr = responseStr.replaceAll("https://iot-paas-static.cdn.bcebos.com/XTC/imgs/skill/qjkj/monkey","https://static.example");
                        Log.d(TAG, "url:"+url+"\n"+"onResponse: " + responseStr);
                        try {
                            JSONObject responseObj = new JSONObject(responseStr);
                            requestBackListener.onCallback(responseObj,responseBackListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    }
                    else {
                        Log.i(TAG, "error onResponse code: " + response.code());
                        response.close();
                    }
                }
            });
        }

        // Logs the path without the query string; the parameters appear through body.toString().
        Log.d(TAG, "get req url " + base_url+url + " get req data : " + body.toString());
    }


    /**
     * Variant for an absolute url: no server prefix and no URL rewrite. A failure gives the
     * listener, which may be null, a reply with code 5000.
     */
    public void get(final String url, final HttpCallback.HttpClientListener responseBackListener) {

        Headers headers = new Headers.Builder()
                .add("appcode",AppCode)
                .add("version", Version)
                .build();

        String token = UserInfo.getInstance().getAccount().getToken();
        if(token!=null && token.length()>0){
            Headers.Builder builder = headers.newBuilder();
            headers = builder.add("token", token).build();
        }

        Request request = new Request.Builder().url(url).headers(headers).get().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "error onFailure: " + e.getMessage());
                try {
                    JSONObject errBody = new JSONObject();
                    errBody.put("code",5000);
                    errBody.put("message","网络不好，请检查网络");
                    if(responseBackListener!=null){
                        responseBackListener.onCallback(errBody);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful() && response.body()!=null) {
                    String responseStr = response.body().string();
                    Log.d(TAG, "onResponse: " + responseStr);
                    try {
                        JSONObject responseObj = new JSONObject(responseStr);
                        if(responseBackListener!=null){
                            responseBackListener.onCallback(responseObj);
                        }

                    } catch (JSONException e) {
                        // A body that is not a JSON object is only printed, and the listener is
                        // not called, unlike the code 5000 path in the other methods.
                        e.printStackTrace();
                    }
                }
                else {
                    Log.i(TAG, "error onResponse code: " + response.code());
                    // As in the other methods, an unsuccessful status calls no listener.
                    response.close();
                }
            }
        });

        Log.d(TAG, "get req url " + url);

    }
}
