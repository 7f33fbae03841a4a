/*
 * Sends asynchronous JSON requests through one OkHttp client per instance, with 60-second connect,
 * write and read timeouts. post and the four-argument get prefix the path with the server base URL
 * and attach appcode and version headers, plus a token header when a token is present. They then
 * hand either the parsed JSON reply or a synthetic {"code":5000} object to the request listener,
 * together with the client listener. The two-argument get takes a complete URL and passes the
 * parsed reply straight to the client listener. Results arrive on OkHttp's worker threads, not the
 * calling thread, so listeners that touch views must switch threads themselves.
 */
package com.pelviro.bd.gourmet.network;

import android.net.Uri;
import android.util.Log;

import com.pelviro.bd.gourmet.manager.UserInfo;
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

    private static final String TAG = "HttpClient";

    /**
     * Static, so all instances and callers share one value. Every constructor overwrites the
     * initial "food": for example, channel metadata "abc" makes it "food_abc", and a null lookup
     * result would give "food_null".
     */
    public static String AppCode = "food";

    /**
     * Sent as the version header by all three request methods.
     */
    public static final String Version = "1.0.2.121";

    /**
     * Reused for every call this instance makes; post and the four-argument get send nothing when
     * it is null.
     */
    private OkHttpClient mOkHttpClient;

    public HttpClient() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        AppCode = String.format("food_%s", CUtils.getMetaData("channel"));
    }

    @Override
    protected void finalize() {
        if (mOkHttpClient != null) {
            mOkHttpClient = null;
        }
    }

    /**
     * post请求
     */
    public void post(final String url, final JSONObject bodyParams, final HttpCallback.HttpRequestListener requestBack,
                     final HttpCallback.HttpClientListener callback) {
        // FormBody.create is the RequestBody factory it inherits, so the body is the JSON text of
        // bodyParams under an application/json type, not form fields. bodyParams must be non-null
        // because toString is called on it.
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json"),
                bodyParams.toString());

        Headers headers = new Headers.Builder()
                .add("appcode", AppCode)
                .add("version", Version)
                .build();
        // The token header is added only for a non-null, non-empty token, so requests without one
        // carry just appcode and version.
        String token = UserInfo.getInstance().getAccount().getToken();
        if (token != null && token.length() > 0) {
            headers = headers.newBuilder()
                    .add("token", token)
                    .build();
        }

        // The base URL and url are joined by plain concatenation, so url must start with whatever
        // separator the base lacks, e.g. a base ending in "/api" plus "/dish/list".
        String urlRequest = com.pelviro.bd.gourmet.manager.CUtils.getServerUrl();
        Request request = new Request.Builder().url(urlRequest + url)
                .headers(headers)
                .post(requestBody)
                .build();
        // With no client the request is never sent and neither listener is called, yet the request
        // log at the end still runs.
        if (mOkHttpClient != null) {
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "path:" + url + " error onFailure: " + e.getMessage());

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", 5000);
                        jsonObject.put("message", "网络不好，请检查网络");

                        requestBack.onCallback(jsonObject, callback);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body into memory and closes it, so the body can be
                    // read only once.
                    if (response.isSuccessful() && response.body() != null) {
                        String result = response.body().string();
                        // Every occurrence of one fixed URL prefix is rewritten to another before
                        // parsing, so listeners only see the rewritten links.
                        result = result.replaceAll("https://static.example/imgs/skill/monkey",
                                "https://files.example");
                        Log.d(TAG, "path:" + url + " onResponse: " + result);
                        try {
                            // A body that is not a JSON object is logged and reported to
                            // requestBack as code 5000, like a network failure.
                            JSONObject jsonObject = new JSONObject(result);
                            requestBack.onCallback(jsonObject, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    } else {
                        // For a non-2xx status or a missing body the response is only logged and
                        // closed, releasing its connection; neither listener is invoked on this
                        // path.
                        Log.i(TAG, "error onResponse code: " + response.code());
                        response.close();
                    }
                }
            });
        }
        // Logged right after enqueueing, not when the reply arrives.
        Log.d(TAG, "post req url " + urlRequest + url + " post req data : " + bodyParams.toString());
    }

    /**
     * Uses the same headers, dispatch and reply handling as post, but sends a GET with bodyParams
     * turned into a query string appended after url.
     */
    public void get(final String url, final JSONObject bodyParams, final HttpCallback.HttpRequestListener requestBack,
                    final HttpCallback.HttpClientListener callback) {
        // Builds the query string, e.g. {"page":1,"size":20} gives "?page=1&size=20", in
        // JSONObject key order; an empty object adds nothing, and values are URI-encoded
        // here.
        StringBuffer sbBodyParams = new StringBuffer();
        Iterator<String> iterator = bodyParams.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (sbBodyParams.length() == 0) {
                sbBodyParams.append("?");
            } else {
                sbBodyParams.append("&");
            }
            // Only the value is encoded; the key is appended verbatim, so keys must already be
            // URL-safe. optString turns non-string values into text, e.g. 20 becomes "20".
            sbBodyParams.append(key + "=" + Uri.encode(bodyParams.optString(key)));
        }

        String urlRequest = com.pelviro.bd.gourmet.manager.CUtils.getServerUrl();
        Headers headers = new Headers.Builder()
                .add("appcode", AppCode)
                .add("version", Version)
                .build();
        String token = UserInfo.getInstance().getAccount().getToken();
        if (token != null && token.length() > 0) {
            headers = headers.newBuilder()
                    .add("token", token)
                    .build();
        }
        Request request = new Request.Builder()
                .url(urlRequest + url + sbBodyParams)
                .get()
                .headers(headers)
                .build();

        if (mOkHttpClient != null) {
            mOkHttpClient.newCall(request).enqueue(new Callback() {

                // Failure and reply handling below match post exactly, including the URL rewrite
                // and the code-5000 fallback for non-JSON bodies.
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "path:" + url + " error onFailure: " + e.getMessage());

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", 5000);
                        jsonObject.put("message", "网络不好，请检查网络");

                        requestBack.onCallback(jsonObject, callback);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String result = response.body().string();
                        result = result.replaceAll("https://static.example/imgs/skill/monkey",
                                "https://files.example");
                        Log.d(TAG, "path:" + url + " onResponse: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            requestBack.onCallback(jsonObject, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    } else {
                        // As in post, an unsuccessful reply reaches no listener.
                        Log.i(TAG, "error onResponse code: " + response.code());
                        response.close();
                    }
                }
            });
        }
        Log.d(TAG, "get req url " + urlRequest + url + " get req data : " + bodyParams.toString());
    }

    /**
     * get请求
     */
    public void get(String url, final HttpCallback.HttpClientListener callback) {
        // This variant uses url as a complete address: no base URL, no query building, and no URL
        // rewrite of the reply, which goes straight to callback.
        Headers headers = new Headers.Builder()
                .add("appcode", AppCode)
                .add("version", Version)
                .build();
        String token = UserInfo.getInstance().getAccount().getToken();
        if (token != null && token.length() > 0) {
            headers = headers.newBuilder()
                    .add("token", token)
                    .build();
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .get()
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the callback receives a synthetic reply with code 5000.
                Log.i(TAG, "error onFailure: " + e.getMessage());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 5000);
                    jsonObject.put("message", "网络不好，请检查网络");
                    // callback may be null; the result is then dropped after logging.
                    if (callback != null) {
                        callback.onCallback(jsonObject);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (callback != null) {
                            callback.onCallback(jsonObject);
                        }
                    } catch (JSONException e) {
                        // Unlike the other two methods, a non-JSON body here is only printed, and
                        // callback receives nothing, not even the code-5000 object.
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "error onResponse code: " + response.code());
                    response.close();
                }
            }
        });
        Log.d(TAG, "get req url " + url);
    }
}
