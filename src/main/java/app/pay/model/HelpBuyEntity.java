/*
 * Serializable holder of the public fields for a help-buy order; toString prints appSecret, appId
 * and orderCode but leaves out sign and privateKey.
 */
package app.pay.model;

import java.io.Serializable;

/**
 * 代购参数Bean类
 */
public final class HelpBuyEntity implements Serializable {
    public String appSecret;
    public String appId;
    public String orderCode;
    public String sign;
    public String privateKey;

    @Override
    public String toString() {
        return "HelpBuyEntity{" +
                "appSecret=" + appSecret +
                ", appid='" + appId + '\'' +
                ", orderCode='" + orderCode + '\'' +
                '}';
    }
}
