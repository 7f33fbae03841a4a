/*
 * An item as read by Gson: id, name, count, image and vip type.
 */
package com.pelviro.bd.monkey.model;

import com.google.gson.annotations.SerializedName;

public class CGoods {
    private long id;
    private String name;
    /**
     * Gson fills num from "num" or "value". It starts at -1 so an absent field stays marked, and
     * getNum reports that as 0.
     */
    @SerializedName(alternate = "value", value = "num")
    private int num = -1;
    /**
     * The image may arrive under "img", "pic" or "code".
     */
    @SerializedName(alternate = {"pic","code"}, value = "img")
    private String img;
    private int vipType;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        if (num != -1) {
            return num;
        }
        return 0;
    }

    public String getImg() {
        return img;
    }

    public int getVipType() {
        return vipType;
    }
}
