/*
 * Task entry with id, name, unlock value, diamond price and lock tip, which can be sorted by id.
 */
package com.pelviro.bd.gourmet.model;

import com.google.gson.annotations.SerializedName;

public class CTask implements Comparable<CTask> {
    private long id;
    private String name;
    private int unlock;
    /**
     * Gson maps the priceJewels key onto this field.
     */
    @SerializedName("priceJewels")
    private int diamond;
    private String lockTip;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUnlock() {
        return unlock;
    }

    public int getDiamond() {
        return diamond;
    }
    public String getLockTip() {
        return lockTip;
    }
    @Override
    public int compareTo(CTask another) { // 从小到大排序
        return (int)(id - another.getId());
    }
}
