/*
 * One leaderboard row with player id, user name, rank, value, membership and like data.
 */
package com.pelviro.bd.gourmet.model;

public class CRank {
    private long playerId;
    private String userName;
    private int rank;
    private int value;
    private int hasLike;
    private int isMember;
    private int likeNum;
    public int getHasLike() {
        return hasLike;
    }
    public int getIsMember() {
        return isMember;
    }
    public int getLikeNum() {
        return likeNum;
    }
    /**
     * Only the two like fields have setters, so a row's like state can change in place while the
     * rest stays as loaded, and both stay raw ints rather than booleans.
     */
    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
    public int getRank() {
        return rank;
    }
    public String getUserName() {
        return userName;
    }
    public int getValue() {
        return value;
    }

    public long getPlayerId() {
        return playerId;
    }
}
