/*
 * A shop item: name, type, price and discounted price, app code, pictures, label, description,
 * goods status, and lists of texts and images.
 */
package com.pelviro.bd.monkey.model;

import java.util.List;

public class CPurchase {
    private long id;
    private String name;  // 名称
    private int type;  // 商品类型
    private int amount;  // 价格
    private float discountAmount;  // 折扣价格
    private String appCode;
    private String detailPic;  // 详情主图
    private String bigPic;  // 大图
    private String label;  // 标签
    private String memo;  // 描述
    private int goodsStatus;
    private List<String> texts;
    private List<String> imgs;

    public int getGoodsStatus() {
        return goodsStatus;
    }

    public int getType() {
        return type;
    }

    public String getMemo() {
        return memo;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The full price is an int while the discounted price is a float.
     */
    public int getAmount() {
        return amount;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getBigPic() {
        return bigPic;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns detailPic, the detail picture, not bigPic.
     */
    public String getPic() {
        return detailPic;
    }

    public long getId() {
        return id;
    }

    /**
     * texts and imgs are the only settable fields; the lists are stored as given, not copied.
     */
    public void setTexts(List<String> text) {
        this.texts = text;
    }

    public void setImgs(List<String> img) {
        this.imgs = img;
    }

    public List<String> getTexts() {
        return texts;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }
}
