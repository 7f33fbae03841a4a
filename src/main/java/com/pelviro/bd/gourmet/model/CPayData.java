/*
 * Holds a payment page address, an address for checking payment status and a channel number, all
 * set once by the constructor and exposed only through getters.
 */
package com.pelviro.bd.gourmet.model;

public class CPayData {
    private String payUrl;
    private String payStatusUrl;
    private int payChannel;

    public CPayData(String payUrl, String payStatusUrl, int payChannel) {
        super();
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
