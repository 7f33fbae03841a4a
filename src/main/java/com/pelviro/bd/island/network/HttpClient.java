/*
 * Sends asynchronous HTTP requests with OkHttp and delivers JSON replies through the listener
 * interfaces in HttpCallback. Each request carries appcode and version headers, plus a token
 * header when the current account has a non-empty token. post and the first get prefix the path
 * with the server URL from CUtils, and they route both parsed replies and failures, sent as a code
 * 5000 JSON object, to the request listener. The second get takes a full URL and calls the client
 * listener directly. All callbacks run on OkHttp worker threads, off the Android main thread.
 */
package com.pelviro.bd.island.network;

import android.net.Uri;
import android.util.Log;

import com.pelviro.bd.island.manager.UserInfo;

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
    private static final String TAG = "HttpClient";

    /**
     * Sent as the version header on every request.
     */
    public static final String Version = "1.0.3.121";
    /**
     * Static and overwritten by each constructor call, so all instances send whatever value was
     * built last.
     */
    public static String AppCode = "island";

    private OkHttpClient mOkHttpClient;

    /**
     * Connect, write and read each give up after 60 seconds, and that ends in onFailure.
     */
    public HttpClient() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The channel meta-data value is appended after island_; for example a channel value of
        // abc gives island_abc.
        AppCode = String.format("island_%s", com.pelviro.coll.app.util.CUtils.getMetaData("channel"));
    }

    @Override
    protected void finalize(){
        // Dropping the reference only makes the client collectable; it does not shut down OkHttp's
        // dispatcher or connection pool.
        if (mOkHttpClient != null) {
            mOkHttpClient = null;
        }
    }

    /**
     * url is a path appended to the server URL, and jsonData must be non-null because it is
     * serialized for the body and for the log. The method returns at once; the outcome arrives
     * later through requestCallback, which also receives clientCallback to forward to.
     */
    public void post(final String url, JSONObject jsonData, final HttpCallback.HttpRequestListener requestCallback, final HttpCallback.HttpClientListener clientCallback) {

        // FormBody.create is the inherited RequestBody factory, so the body is the raw JSON text
        // typed application/json, not form-encoded fields.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"), jsonData.toString());

        Headers headers = new Headers.Builder()
                .add("appcode",AppCode)
                .add("version",Version)
                .build();


        // Requires UserInfo to hold an account; a null or empty token means the token header is
        // simply left out.
        String token = UserInfo.getInstance().getAccount().getToken();
        if( token!=null && token.length() > 0) {
            headers = headers.newBuilder()
                    .add("token",token)
                    .build();

        }

        // The server base URL is read on every call, so a change to it applies to the next
        // request.
        String serverUrl = com.pelviro.bd.island.manager.CUtils.getServerUrl();

        final Request request = new Request.Builder()
                .url(serverUrl + url)
                .headers(headers)
                .post(requestBody)
                .build();

        // enqueue runs the call on OkHttp's dispatcher threads, and both callbacks below run there
        // too.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "error onFailure: " + e.getMessage());

                try{
                    JSONObject jReturnInfo = new JSONObject();
                    // Code 5000 marks a local failure so listeners can handle it like a server
                    // error code; the message is fixed text meant for the user.
                    jReturnInfo.put("code", 5000);
                    jReturnInfo.put("message", "网络不好，请检查网络");
                    requestCallback.onCallback(jReturnInfo, clientCallback);
                } catch (JSONException e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are only logged; a body that is not valid JSON is reported
                // as code 5000, like a network failure.
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads and closes the body, so the body can be read only once.
                    String str =response.body().string();
                    // Rewrite old resource host to the current one
                    String strBr = str.replaceAll("https://old-cdn.example/imgs", "https://assets-cdn.example");
                    Log.d(TAG, "onResponse: " + strBr);
                    try {
                        JSONObject jResponse = new JSONObject(strBr);
                        requestCallback.onCallback(jResponse, clientCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, new IOException(e));
                    }

                } else {
                    Log.i(TAG, "error onResponse code: " + response.code());
                    // Closing releases the connection, because the body is not read on this path.
                    response.close();
                }
            }
        });
        // Runs right after enqueue, so this log line can appear before or after the response logs.
        Log.d(TAG, "post req url " + serverUrl + url + " post req data : " + jsonData.toString());
    }

    /**
     * Sends jsonData as a query string instead of a body; headers, host rewriting and failure
     * handling are the same as in post.
     */
    public void get(final String url, JSONObject jsonData, final HttpCallback.HttpRequestListener requestCallback,final HttpCallback.HttpClientListener clientCallback) {
        StringBuffer sBuf = new StringBuffer();
        Iterator<String> iter = jsonData.keys();
        // Builds the query from each key in jsonData's iterator order: the first pair gets ? and
        // the rest get &. Example: {a: 1, b: "x y"} gives ?a=1&b=x%20y. An empty object adds
        // nothing.
        while(iter.hasNext()){
            String key = iter.next();

            if( sBuf.length() == 0 ){
                sBuf.append("?");
            }else{
                sBuf.append("&");
            }
            // Only the value is percent-encoded with Uri.encode, and keys go in as they are;
            // optString turns numbers and booleans into their text form.
            sBuf.append(key + "=" + Uri.encode(jsonData.optString(key)));

        }

        String serverUrl = com.pelviro.bd.island.manager.CUtils.getServerUrl();

        Headers headers = new Headers.Builder()
                .add("appcode",AppCode)
                .add("version",Version)
                .build();

        String token = UserInfo.getInstance().getAccount().getToken();
        if( token!=null && token.length() > 0) {
            headers = headers.newBuilder()
                    .add("token",token)
                    .build();
        }

        // The query is appended directly, so a url that already contains ? ends up with a second
        // ?.
        final Request request = new Request.Builder()
                .url(serverUrl + url + sBuf)
                .get()
                .headers(headers)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "error onFailure: " + e.getMessage());

                try{
                    JSONObject jReturnInfo = new JSONObject();
                    jReturnInfo.put("code", 5000);
                    jReturnInfo.put("message", "网络不好，请检查网络");
                    requestCallback.onCallback(jReturnInfo, clientCallback);
                } catch (JSONException e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String str = response.body().string();
                    // Rewrite old resource host to the current one
                    String strBr = str.replaceAll("https://old-cdn.example/imgs", "https://assets-cdn.example");
                    Log.d(TAG, "onResponse: " + strBr);
                    try {
                        JSONObject jResponse = new JSONObject(strBr);
                        requestCallback.onCallback(jResponse, clientCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, new IOException(e));
                    }

                } else {
                    Log.i(TAG, "error onResponse code: " + response.code());
                    response.close();
                }
            }
        });
        Log.d(TAG, "get req url " + serverUrl + url + " get req data : " + jsonData.toString());
    }

    /**
     * Takes a complete URL rather than a server path and skips the request-listener stage.
     * clientCallback may be null, and it directly receives either the parsed JSON or the code 5000
     * object.
     */
    public void get(final String url, final HttpCallback.HttpClientListener clientCallback) {
        Headers headers = new Headers.Builder()
                .add("appcode",AppCode)
                .add("version",Version)
                .build();
        String token = UserInfo.getInstance().getAccount().getToken();
        if( token!=null && token.length() > 0) {
            headers = headers.newBuilder()
                    .add("token",token)
                    .build();

        }
        final Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .get()
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "error onFailure: " + e.getMessage());
                try{
                    JSONObject jReturnInfo = new JSONObject();
                    jReturnInfo.put("code", 5000);
                    jReturnInfo.put("message", "网络不好，请检查网络");
                    if( clientCallback!=null )
                        clientCallback.onCallback(jReturnInfo);
                } catch (JSONException e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String str = response.body().string();
                    // Unlike the other two methods, this one does not rewrite the resource host in
                    // the body.
                    Log.d(TAG, "onResponse: " + str);
                    try {
                        JSONObject jResponse = new JSONObject(str);
                        if( clientCallback!=null )
                            clientCallback.onCallback(jResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-2xx replies produce no callback at all; they are only logged and closed.
                    Log.i(TAG, "error onResponse code: " + response.code());
                    response.close();
                }
            }
        });
        Log.d(TAG, "get req url " + url );
    }
}
