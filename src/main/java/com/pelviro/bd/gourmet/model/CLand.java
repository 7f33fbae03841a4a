/*
 * Describes one plot of land: ids, images for the start and end of growth, a coin unlock price, a
 * VIP unlock flag, a status, growth time text, seconds until ripe, and names for the land and its
 * seed. Only ripeSeconds can be changed after the object is filled.
 */
package com.pelviro.bd.gourmet.model;

public class CLand {


    private long id;
    private int landId;
    private String landImg;
    private String grownTime;
    private int unlockVip;
    private int unlockCoin;
    private int status;
    private String endImg;
    private String startImg;
    private int ripeSeconds;
    private String landName;
    private String seedName;

    public CLand() {

    }

    public long getId() {
        return id;
    }

    /**
     * True only when unlockVip is exactly 1, so 2 or any other value gives false;
     * CFriendUser.hasMember instead accepts any value of 1 or more.
     */
    public boolean isVip() {
        return unlockVip == 1;
    }

    public int getStatus() {
        return status;
    }

    public String getLandImg() {
        return landImg;
    }

    public int getLandId() {
        return landId;
    }

    public String getEndImg() {
        return endImg;
    }

    public String getGrownTime() {
        return grownTime;
    }

    public String getLandName() {
        return landName;
    }

    public String getStartImg() {
        return startImg;
    }

    public int getUnlockCoin() {
        return unlockCoin;
    }

    public int getRipeSeconds() {
        return ripeSeconds;
    }

    /**
     * Stores the value as given, without clamping, so a negative count is kept unchanged.
     */
    public void setRipeSeconds(int ripeSeconds) {
        this.ripeSeconds=ripeSeconds;
    }

    public String getSeedName() {
        return seedName;
    }
}
