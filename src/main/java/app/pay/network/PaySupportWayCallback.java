/*
 * OkHttp callback for the query of supported payment methods. On code "0000" it posts what=3 with
 * the "data" JSONArray to the Handler. On a transport failure, another code or bad JSON, it calls
 * PayNetwork.notifyResult and then posts what=2, so each failure also finishes the PayConfig
 * Activity when one is set.
 */
package app.pay.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalretro.sdk.xunpay.callback.IPayResponseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySupportWayCallback implements Callback {

    public final PayNetwork network;
    public final IPayResponseCallback callback;
    public final Handler handler;

    public PaySupportWayCallback(PayNetwork network, IPayResponseCallback callback, Handler handler) {
        this.network = network;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("HttpInteraction", "getPaySupportWay--onFailure: " + e);
        PayNetwork.notifyResult(network, callback, e, null);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        JSONObject result;
        try {
            result = new JSONObject(response.body().string());
            String code = result.getString("code");

            // Only the code is logged here, not the whole body.
            Log.d("HttpInteraction", "getPaySupportWay--onResponse: " + code);

            if ("0000".equals(code)) {
                // getJSONArray throws JSONException if "data" is missing or not an array, which
                // takes the what=2 path below.
                JSONArray jsonArray = result.getJSONArray("data");
                Message msg = new Message();
                msg.what = 3;
                msg.obj = jsonArray;
                handler.sendMessage(msg);
            } else {
                // A server code other than "0000" reaches the callback unchanged; JSON errors
                // below are reported as "-1002".
                PayNetwork.notifyResult(network, callback, null, code);
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PayNetwork.notifyResult(network, callback, null, null);
            handler.sendEmptyMessage(2);
        }
    }
}
