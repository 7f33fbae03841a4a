/*
 * Holds one award entry read from JSON by Gson. Several fields accept more than one key spelling,
 * so one class can read award data from differently shaped payloads. It exposes only getters.
 */
package com.pelviro.bd.gourmet.model;

import com.google.gson.annotations.SerializedName;

public class CAwardGoods {


    /**
     * icon has no annotation, so only the key "icon" fills it.
     */
    private String icon;
    @SerializedName(value = "type", alternate = "awardType")
    private int type;
    @SerializedName(value = "img", alternate = "code")
    private String img;
    /**
     * Gson fills num from "num", "awardNum" or "value". If a payload carries more than one of
     * these keys, the last one parsed wins. Like the other fields, it stays at its default (0 or
     * null) when every key is absent.
     */
    @SerializedName(value = "num", alternate = {"awardNum", "value"})
    private int num;
    @SerializedName(value = "name", alternate = "materialsName")
    private String name;


    public CAwardGoods() {

    }


    public String getImg() {
        return img;
    }


    public int getNum() {
        return num;
    }


    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
