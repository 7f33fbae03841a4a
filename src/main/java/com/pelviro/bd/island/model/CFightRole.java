/*
 * Snapshot of a fighter's image and its current and maximum blood, read-only once Gson fills it.
 */
package com.pelviro.bd.island.model;

public class CFightRole{

    private String image;

    private int currentBlood;

    private int bloodLimit;

    public String getImage() {
        return image;
    }

    public int getCurrentBlood() {
        return currentBlood;
    }

    public int getBloodLimit() {
        return bloodLimit;
    }
}
