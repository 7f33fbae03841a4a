/*
 * Sends payment-gateway requests through one shared OkHttpClient and reports results two ways:
 * messages to the caller's Handler, and a BaseResponse to IPayResponseCallback through
 * notifyResult. requestQrCode posts a native-scan order; on code "0000" it sends what=4 carrying
 * the QR link, and every other outcome sends what=5 and calls notifyResult. notifyResult also
 * finishes the Activity held in PayConfig.
 */
package app.pay.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.pay.model.PayConfig;

import com.jalretro.sdk.xunpay.base.BaseResponse;
import com.jalretro.sdk.xunpay.callback.IPayResponseCallback;
import com.jalretro.sdk.xunpay.entity.RequestEntity;
import com.jalretro.sdk.xunpay.utils.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求相关类
 * <p>
 * 1.获取二维码 Url
 */
public class PayNetwork {

    public static PayNetwork instance = null;

    // 初始化
    public OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build();

    /**
     * Created on first call and reused afterwards, so the client above and its connection pool are
     * shared by all requests.
     */
    public static PayNetwork getInstance() {
        if (instance == null) instance = new PayNetwork();

        return instance;
    }

    /**
     * 请求二维码
     */
    public void requestQrCode(RequestEntity entity, final IPayResponseCallback callback, final int type, final Handler handler, String customerId) {
        // The JSON body is built by Utils.encodeQRCode from the entity, the pay type and
        // customerId.
        final Request.Builder builder = new Request.Builder();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), Utils.encodeQRCode(entity, type, customerId));
        final Request request = builder
                .url("https://paygw.example/order/createNativeScanOrder")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("HttpInteraction", "requestQRUrl--onFailure: " + e);
                // A transport failure passes the exception and a null code, which notifyResult
                // turns into "-1002".
                notifyResult(PayNetwork.this, callback, e, null);
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject result;
                try {
                    result = new JSONObject(response.body().string());
                    String code = result.getString("code");

                    Log.d("HttpInteraction", "requestQRUrl--onResponse: " + result);

                    if ("0000".equals(code)) {
                        Message msg = new Message();
                        msg.what = 4;
                        // On success, "data" is the QR link, and arg1 carries the same type that
                        // was sent in the request.
                        String qrCodeUrl = result.getString("data"); // 获取二维码链接
                        msg.obj = qrCodeUrl; // 支付链接
                        msg.arg1 = type; // 支付方式
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(5);
                        // A non-success code such as "1001" is passed to the callback unchanged.
                        notifyResult(PayNetwork.this, callback, null, code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(5);
                    // A body that is not JSON, or that lacks "code" or "data", is reported with
                    // both exception and code null, so the callback sees "-1002".
                    notifyResult(PayNetwork.this, callback, null, null);
                }
            }
        });
    }

    /**
     * 回调结果
     */
    public static void notifyResult(PayNetwork network, IPayResponseCallback callback, IOException e, String responseCode) {
        if (callback != null) {
            // Any result without a server code is reported as "-1002". The Activity is finished
            // even when callback is null.
            if (responseCode == null) responseCode = "-1002";
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.e = e;
            baseResponse.responseCode = responseCode;
            callback.onResponse(baseResponse);
        }
        if (PayConfig.getInstance().activity != null)
            PayConfig.getInstance().activity.finish();
    }
}
