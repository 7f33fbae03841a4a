/*
 * Lazily created, process-wide holder for the current order: the paying Activity, app id, local
 * IP, order code and the two result callbacks. PayNetwork.notifyResult reads activity from here
 * and finishes it after reporting a result.
 */
package app.pay.model;

import android.app.Activity;

import com.jalretro.sdk.xunpay.callback.IHelpBuyCallBack;
import com.jalretro.sdk.xunpay.callback.IPayResponseCallback;

public class PayConfig {
    public static PayConfig instance = null;
    public Activity activity; // UI界面的Activity

    public String appId;
    public String ipAddress; // 本机IP
    public String orderCode; // 订单号
    // 回调
    public IPayResponseCallback payCallback; // 支付回调
    public IHelpBuyCallBack helpBuyCallback; // 代购回调

    public static PayConfig getInstance() {
        if (instance == null) instance = new PayConfig();

        return instance;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public IPayResponseCallback getPayCallback() {
        return payCallback;
    }

}
