/*
 * Describes one seed item with its image, time explanation, owned count, VIP flag and payment
 * details, all read through getters.
 */
package com.pelviro.bd.gourmet.model;

import com.google.gson.annotations.SerializedName;

public class CSeed {
    private long id;
    /**
     * Gson reads this field from either the name or the seedName key and writes it as name, and
     * num below likewise accepts num or hasNum.
     */
    @SerializedName(value = "name", alternate = "seedName") private String name;
    private String img;
    private String timeExplain;
    @SerializedName(value = "num", alternate = "hasNum") private int num;
    private int needVip;
    private String payImg;
    private int payNum;
    private int payType;
    private int payId;
    public long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getImg() {
        return img;
    }
    public String getTimeExplain() {
        return timeExplain;
    }
    public int getNum() {
        return num;
    }
    /**
     * The seed counts as needing VIP only when needVip equals 1.
     */
    public boolean isNeedVip() {
        return needVip == 1;
    }
    public String getPayImg() {
        return payImg;
    }
    public int getPayNum() {
        return payNum;
    }
    public int getPayType() {
        return payType;
    }
}
