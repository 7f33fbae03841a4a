/*
 * Read-only record of one order: who placed it, who took it, its name and note, the award it pays,
 * up to two required materials with image and name each, and a status code. Nothing in the class
 * assigns the fields, so their values come from outside and callers can only read them.
 */
package com.pelviro.bd.gourmet.model;

public class COutOrder {
    private long id;
    private long playerId;
    /**
     * Stored as an int flag, and isVip reports true only when it equals 1, so 0 or any other value
     * reads as not VIP.
     */
    private int vipOrder;
    private long takingPlayerId;
    private String takingPlayerName;
    private String orderName;
    private String orderNote;
    private int awardType;
    private int awardNum;
    private String awardImg;
    /**
     * Like vipOrder, this is an int flag read through hasMaterials1, and materials2Has works the
     * same way through hasMaterials2.
     */
    private int materials1Has;
    private String materials1Img;
    private String materials1Name;
    private int materials2Has;
    private String materials2Img;
    private String materials2Name;
    private int status;

    public long getId() {
        return id;
    }
    public String getOrderName() {
        return orderName;
    }
    public String getOrderNote() {
        return orderNote;
    }
    public int getStatus() {
        return status;
    }
    public long getPlayerId() {
        return playerId;
    }
    public long getTakingPlayerId() {
        return takingPlayerId;
    }
    public String getTakingPlayerName() {
        return takingPlayerName;
    }
    public String getAwardImg() {
        return awardImg;
    }
    public int getAwardNum() {
        return awardNum;
    }
    public int getAwardType() {
        return awardType;
    }
    public String getMaterials1Img() {
        return materials1Img;
    }
    public String getMaterials1Name() {
        return materials1Name;
    }
    public String getMaterials2Img() {
        return materials2Img;
    }
    public String getMaterials2Name() {
        return materials2Name;
    }
    public boolean isVip() {
        return vipOrder == 1;
    }
    public boolean hasMaterials1() {
        return materials1Has == 1;
    }
    public boolean hasMaterials2() {
        return materials2Has == 1;
    }
}
