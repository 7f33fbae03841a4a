/*
 * Serializable bean for one line item: an id, a name, a BigDecimal unit price and an int quantity,
 * with plain getters and setters. Lists of these travel in RequestEntity.goodsInfos, which
 * Utils.encodeQRCode turns into the JSON string it signs and sends as goodsDtoList.
 */
package com.jalretro.sdk.xunpay.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class GoodsInfo implements Serializable{
    /**
     * Fixed serial version: changing it stops instances serialized under the old value from
     * deserializing.
     */
    private static final long serialVersionUID = 123L;

    private String goodsId;
    private String goodsName;
    private BigDecimal goodsUnitPrice;//商品单价
    private int quantity;//商品数量

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public BigDecimal getGoodsUnitPrice() {
        return goodsUnitPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsUnitPrice(BigDecimal goodsUnitPrice) {
        this.goodsUnitPrice = goodsUnitPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "GoodsInfo{" +
                "goodsId='" + goodsId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsUnitPrice=" + goodsUnitPrice +
                ", quantity=" + quantity +
                '}';
    }
}
