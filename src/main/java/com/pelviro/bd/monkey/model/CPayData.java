/*
 * Payment details: the payment URL, a URL for checking its status, and the channel.
 */
package com.pelviro.bd.monkey.model;

public class CPayData {
    private String payUrl;
    private String payStatusUrl;
    private int payChannel;

    /**
     * The type argument is stored as payChannel.
     */
    public CPayData(String payUrl, String payStatusUrl, int type) {
        this.payUrl = payUrl;
        this.payStatusUrl = payStatusUrl;
        this.payChannel = type;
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
