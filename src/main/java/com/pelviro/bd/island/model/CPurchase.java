/*
 * Read-only holder for a purchasable item: big picture, name, numeric id, discount amount and a
 * second product id string. It has no setters, so fields are filled reflectively or stay at
 * defaults.
 */
package com.pelviro.bd.island.model;

public class CPurchase {
    public String getBigPic() {
        return bigPic;
    }

    private String bigPic;
    private String name;
    private long id;

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    private double discountAmount;

    public String getOtherProductId() {
        return otherProductId;
    }

    private String otherProductId;

}
