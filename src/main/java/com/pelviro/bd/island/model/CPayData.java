/*
 * Immutable payment data: pay URL, status-check URL and channel int, set once in the constructor
 * and only read afterwards.
 */
package com.pelviro.bd.island.model;

public class CPayData {

    /**
     * 支付链接
     */
    private String payUrl;

    /**
     * 支付状态链接
     */
    private String payStatusUrl;

    /**
     * 支付渠道
     */
    private int payChannel;

    public CPayData(String payUrl, String payStatusUrl, int payChannel){
        this.payUrl = payUrl;
        this.payStatusUrl = payStatusUrl;
        this.payChannel = payChannel;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public String getPayStatusUrl() {
        return payStatusUrl;
    }
}
