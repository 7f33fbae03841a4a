/*
 * Mutable order data with public fields, filled by the caller and read by the Utils encode
 * methods. Each method copies only the fields it needs into a map. encodeCheckCode takes appId,
 * appSecret, orderCode and orderPrice, and encodeOrderTrack takes the first three. encodeQRCode
 * takes every field except privateKey. privateKey never enters the map and is only used to sign
 * it.
 */
package com.jalretro.sdk.xunpay.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public final class RequestEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appId;
    public ArrayList<GoodsInfo> goodsInfos;

    public String appSecret;//appsecret
    public String checkCode;//校验码
    public int goodsType;
    public String orderCode;//商户订单号
    public String orderDescription;//订单描述
    public BigDecimal orderPreferentialAmount;//订单优惠总金额
    public BigDecimal orderPrice;//订单受付款总金额
    public String privateKey;//商家的appid的私钥

    @Override
    public String toString() {
        return "RequestEntity{" +
                "appId='" + appId + '\'' +
                ", goodsInfos=" + goodsInfos +
                ", appSecret='" + appSecret + '\'' +
                ", checkCode='" + checkCode + '\'' +
                ", goodsType=" + goodsType +
                ", orderCode='" + orderCode + '\'' +
                ", orderDescription='" + orderDescription + '\'' +
                ", orderPreferentialAmount=" + orderPreferentialAmount +
                ", orderPrice=" + orderPrice +
                ", privateKey='" + privateKey + '\'' +
                '}';
    }
}
