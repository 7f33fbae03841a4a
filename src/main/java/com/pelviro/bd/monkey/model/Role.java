/*
 * Holds a role's blood, experience values, icon and CAttr attributes, and reports whether it can
 * level up by comparing current with next experience.
 */
package com.pelviro.bd.monkey.model;

public class Role {
    private int blood;
    private int bloodLimit;
    private int expValue;
    private int nextExpValue;
    private String icon;
    private CAttr attr;

    public void setAttr(CAttr attr) {
        this.attr = attr;
    }

    public CAttr getAttr() {
        return attr;
    }

    /**
     * True once expValue reaches nextExpValue: 120 against 100 gives true, 99 against 100 gives
     * false, and both left at 0 also gives true.
     */
    public boolean isLevelUp() {
        return expValue >= nextExpValue;
    }

    public void setExpValue(int expValue) {
        this.expValue = expValue;
    }

    public void setNextExpValue(int nextExpValue) {
        this.nextExpValue = nextExpValue;
    }

    public int getExpValue() {
        return expValue;
    }

    public int getNextExpValue() {
        return nextExpValue;
    }

    public String getIcon() {
        return icon;
    }

    public int getBlood() {
        return blood;
    }
}
