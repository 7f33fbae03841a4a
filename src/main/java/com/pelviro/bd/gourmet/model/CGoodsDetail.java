/*
 * Extends CGoods with a material's id, main image, income, three stat values, explanation text and
 * an upgrade cost. The cost is a second material (id, image, name and required count), a coin
 * price, a diamond price and the held count of that material. Gson also fills the inherited CGoods
 * fields, so one JSON object populates both levels.
 */
package com.pelviro.bd.gourmet.model;

import com.google.gson.annotations.SerializedName;

public class CGoodsDetail extends CGoods{


    /**
     * A field added here whose JSON name matches a CGoods field, such as img, makes Gson reject
     * the class for declaring duplicate JSON field names.
     */
    private int materialsId;
    private String mainImg;
    private int income;
    private int client;
    private int cooking;
    private int delicacy;
    private String explainText;

    /**
     * Each annotation names the only key accepted. For example, "pay2Num" fills useMaterialsNum,
     * while a key "useMaterialsNum" would be ignored.
     */
    @SerializedName(value = "pay2Id")
    private int useMaterialsId;
    @SerializedName(value = "pay2Img")
    private String useMaterialsImg;
    @SerializedName(value = "pay2Name")
    private String useMaterialsName;
    @SerializedName(value = "pay2Num")
    private int useMaterialsNum;
    @SerializedName(value = "payCoin")
    private int useCoin;
    @SerializedName(value = "payJewel")
    private int useDiamond;
    /**
     * Read from "hasPay2Num", separately from useMaterialsNum (read from "pay2Num"); the class
     * stores both counts and never compares them.
     */
    @SerializedName(value = "hasPay2Num")
    private int hasMaterialsNum;


    public CGoodsDetail() {

    }


    public int getMaterialsId() {
        return materialsId;
    }

    public String getMainImg() {
        return mainImg;
    }

    public int getIncome() {
        return income;
    }

    public int getClient() {
        return client;
    }

    public int getCooking() {
        return cooking;
    }

    public int getDelicacy() {
        return delicacy;
    }

    public String getExplainText() {
        return explainText;
    }

    public int getUseMaterialsId() {
        return useMaterialsId;
    }

    public String getUseMaterialsImg() {
        return useMaterialsImg;
    }

    public String getUseMaterialsName() {
        return useMaterialsName;
    }

    public int getUseMaterialsNum() {
        return useMaterialsNum;
    }

    public int getUseCoin() {
        return useCoin;
    }

    public int getUseDiamond() {
        return useDiamond;
    }

    public int getHasMaterialsNum() {
        return hasMaterialsNum;
    }
}
