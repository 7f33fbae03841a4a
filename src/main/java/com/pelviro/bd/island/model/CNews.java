/*
 * Read-only set of reminder flags parsed from JSON.
 */
package com.pelviro.bd.island.model;

public class CNews {

    private boolean boxRemind;

    private boolean equipmentRemind;

    private boolean packageRemind;

    private boolean petRemind;

    private boolean totalRemind;

    private boolean signPermitRemind;

    private boolean shareRemind;

    private boolean totalBoxRemind;

    public boolean isBoxRemind() {
        return boxRemind;
    }

    public boolean isEquipmentRemind() {
        return equipmentRemind;
    }

    public boolean isPackageRemind() {
        return packageRemind;
    }

    public boolean isPetRemind() {
        return petRemind;
    }

    public boolean isTotalRemind() {
        return totalRemind;
    }

    public boolean isSignPermitRemind() {
        return signPermitRemind;
    }

    public boolean isShareRemind() {
        return shareRemind;
    }

    /**
     * Computed as boxRemind OR signPermitRemind, ignoring the parsed totalBoxRemind field;
     * boxRemind false with signPermitRemind true gives true.
     */
    public boolean isTotalBoxRemind() {
        return boxRemind || signPermitRemind;
    }
}
