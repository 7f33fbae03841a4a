/*
 * Describes one building as Gson reads it, mapping the JSON keys "mainImg" and "materialsType"
 * onto img and type. Every field here has a setter, so instances can also be built or edited in
 * code.
 */
package com.pelviro.bd.gourmet.model;

import com.google.gson.annotations.SerializedName;

public class CBuild {


    /**
     * Only "mainImg" is accepted for this field. The annotation replaces the field name, so a key
     * named "img" would be ignored.
     */
    @SerializedName(value = "mainImg")
    private String img;
    @SerializedName(value = "materialsType")
    private int type;

    private int playerPackageId;
    private int income;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public int getPlayerPackageId() {
        return playerPackageId;
    }

    public int getIncome() {
        return income;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPlayerPackageId(int playerPackageId) {
        this.playerPackageId = playerPackageId;
    }

    public void setIncome(int income) {
        this.income = income;
    }
}
