/*
 * OkHttp callback for the help-buy request. It turns the outcome into a what=6 message on the
 * given Handler, with arg1 as the status, and then hands the raw text to IHelpBuyCallBack. On each
 * path that reaches the callback, the message is sent first.
 */
package app.pay.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalretro.sdk.xunpay.callback.IHelpBuyCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpBuyCallback implements Callback {

    public final IHelpBuyCallBack callback;
    public final Handler handler;

    public HelpBuyCallback(PayNetwork network, IHelpBuyCallBack callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("HttpInteraction", "sendHelpBuyMsg--onFailure: " + e);
        // On a transport failure message 6 reports a failure and the callback gets only the
        // exception text.
        handler.sendMessage(handler.obtainMessage(6, 2, 0));
        callback.onHelpBuyResponse(e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so the same string is used for parsing, logging and the
        // callback.
        String res = response.body().string();
        if (res == null) {
            Log.e("HttpInteraction", "onResponse: res null.");
            return;
        }

        Log.d("HttpInteraction", "sendHelpBuyMsg--onResponse: " + res);

        // If parsing fails, message 6 reports a failure, and the callback below still receives the
        // raw body.
        try {
            JSONObject result = new JSONObject(res);
            String code = result.getString("code");
            Message msg = new Message();
            msg.what = 6;
            // arg1: 1 订单未支付, 0 成功, 2 失败
            if ("-1301".equals(code)) {
                msg.arg1 = 1;
            } else if ("0000".equals(code)) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = 2;
            }
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(6, 2, 0));
        }

        callback.onHelpBuyResponse(res);
    }
}
