/*
 * Read-only description of a purchasable item: a numeric id, a name, a discount amount kept as a
 * double, another product id string and a large picture.
 */
package com.pelviro.bd.gourmet.model;

public class CPurchase {
    private long id;
    private String name;
    private double discountAmount;
    private String otherProductId;
    private String bigPic;
    public String getBigPic() {
        return bigPic;
    }
    public String getName() {
        return name;
    }
    public long getId() {
        return id;
    }
    public double getDiscountAmount() {
        return discountAmount;
    }
    public String getOtherProductId() {
        return otherProductId;
    }
}
