package stubs;

import android.app.Activity;

import com.jalretro.sdk.xunpay.base.BaseRequest;
import com.jalretro.sdk.xunpay.base.BaseResponse;
import com.jalretro.sdk.xunpay.callback.IHelpBuyCallBack;
import com.jalretro.sdk.xunpay.callback.IPayResponseCallback;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * The app's side of a payment, as a game's purchase screen would be: an activity that hands the
 * pay SDK an order (CUtils.startPay) and keeps what the SDK reports back to it.
 */
public class PayCaller extends Activity implements IPayResponseCallback, IHelpBuyCallBack {
    /** The responseCode of each IPayResponseCallback.onResponse, oldest first. */
    public final List<String> responses = Collections.synchronizedList(new ArrayList<>());
    public final List<String> helpBuyResponses = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onRequest(BaseRequest request) {
    }

    @Override
    public void onResponse(BaseResponse response) {
        responses.add(response.responseCode);
    }

    @Override
    public void onHelpBuyResponse(String result) {
        helpBuyResponses.add(result);
    }

    /** A merchant key made now (no key is kept anywhere). */
    public static KeyPair newKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        return gen.generateKeyPair();
    }

    /** An order of two goods, in the JSON that CUtils.startPay reads; the key as PKCS8 Base64. */
    public static String order(String orderCode, KeyPair key) {
        return GameServer.obj(
                "appId", "app-1001",
                "appSecret", "secret-1001",
                "checkCode", "check-1001",
                "goodsType", 1,
                "orderCode", orderCode,
                "orderDescription", "月度会员+金币礼包",
                "orderPreferentialAmount", 0.0,
                "orderPrice", 11.9,
                "privateKey", Base64.getEncoder().encodeToString(key.getPrivate().getEncoded()),
                "goodList", GameServer.arr(
                        GameServer.obj("goodsId", "g1", "goodsName", "月度会员", "goodsUnitPrice", 9.9, "quantity", 1),
                        GameServer.obj("goodsId", "g2", "goodsName", "金币礼包", "goodsUnitPrice", 1.0, "quantity", 2))
        ).toString();
    }
}
