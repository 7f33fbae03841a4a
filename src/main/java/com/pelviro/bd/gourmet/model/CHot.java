/*
 * Holds nine independent boolean badge flags that arrive together, one per area plus a total. Each
 * defaults to false when its key is missing.
 */
package com.pelviro.bd.gourmet.model;

public class CHot {


    /**
     * totalRemind is stored, not derived: isTotalRemind returns it as read and does not combine
     * the other eight flags.
     */
    private boolean totalRemind;
    private boolean medalHasRemind;
    private boolean manorHasRemind;
    private boolean foodTripRemind;
    private boolean cookRemind;
    private boolean foodRemind;
    private boolean boxRemind;
    private boolean fitmentRemind;
    private boolean msgRemind;

    public CHot() {

    }

    public boolean isBoxRemind() {
        return boxRemind;
    }

    public boolean isTotalRemind() {
        return totalRemind;
    }

    public boolean isCookRemind() {
        return cookRemind;
    }

    public boolean isFoodRemind() {
        return foodRemind;
    }

    public boolean isFitmentRemind() {
        return fitmentRemind;
    }

    public boolean isMsgRemind() {
        return msgRemind;
    }

    /**
     * msgRemind is the only flag with a setter, so it alone can change after the object is filled;
     * the others stay as read.
     */
    public void setMsgRemind(boolean remindMsg) {
        this.msgRemind = remindMsg;
    }

    public boolean isMedalHasRemind() {
        return medalHasRemind;
    }

    public boolean isManorHasRemind() {
        return manorHasRemind;
    }

    public boolean isFoodTripRemind() {
        return foodTripRemind;
    }
}
