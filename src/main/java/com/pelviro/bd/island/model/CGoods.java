/*
 * Item record for packages, equipment and pets, deserialized by Gson, whose varying JSON key names
 * are folded into one field each. Most fields are read-only; name, count, stats, scene type and a
 * local image resource id can be replaced after parsing.
 */
package com.pelviro.bd.island.model;

import com.google.gson.annotations.SerializedName;

public class CGoods {

    private long id;

    /**
     * Any of img, pic or code fills this field; if a response carries several, Gson keeps the last
     * one it reads.
     */
    @SerializedName(value = "img", alternate = {"pic", "code"})
    private String img;

    /**
     * Likewise num, awardNum or value all land in num, last one read winning.
     */
    @SerializedName(value = "num", alternate = {"awardNum", "value"})
    private int num;

    private String materialsName;

    private int materialsId;

    // 1物品 2装备 3宠物
    private int materialsType;

    // 物品、装备、宠物、资源数值
    private int awardType;

    private int salePrice;

    private CAttr attr;

    private String explainText;

    private int sceneType;

    private int handlerStatus;

    private String handlerText;

    private int remind;

    public long getId(){
        return this.id;
    }

    public int getMaterialsId() {
        return materialsId;
    }

    public int getMaterialsType() {
        return materialsType;
    }

    public int getAwardType() {
        return awardType;
    }

    public String getMaterialsName() {
        return materialsName;
    }

    public void setMaterialsName(String materialsName) {
        this.materialsName = materialsName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getImg() {
        return img;
    }

    public int getRemind() {
        return remind;
    }

    public int getSalePrice() {
        return salePrice;
    }

    public CAttr getAttr() {
        return attr;
    }

    public void setAttr(CAttr attr) {
        this.attr = attr;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public String getExplainText() {
        return explainText;
    }

    public int getSceneType() {
        return sceneType;
    }

    public int getHandlerStatus() {
        return handlerStatus;
    }

    public String getHandlerText() {
        return handlerText;
    }

    /**
     * Kept beside the img string; it stays 0 unless the JSON or setImgResId sets it.
     */
    private int imgResId;

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public int getImgResId() {
        return imgResId;
    }
}
