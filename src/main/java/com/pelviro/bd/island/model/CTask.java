/*
 * Read-only task entry with id, name, a price, an unlock value and a lock tip.
 */
package com.pelviro.bd.island.model;

public class CTask {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the priceJewels field under the name getPriceBeans.
     */
    public int getPriceBeans() {
        return priceJewels;
    }

    public int getUnlock() {
        return unlock;
    }

    public String getLockTip() {
        return lockTip;
    }

    private int priceJewels;
    private int unlock;
    private String lockTip;
}
