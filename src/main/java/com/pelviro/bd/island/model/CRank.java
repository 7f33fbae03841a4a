/*
 * One leaderboard row: rank, user name, value, player id, an int membership flag, and like state.
 * Values come in reflectively except the two that have setters.
 */
package com.pelviro.bd.island.model;

public class CRank {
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
     * hasLike and likeNum are the only fields with setters, so they are the only values that can
     * change after the row is filled.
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

    public int getPlayerId() {
        return playerId;
    }

    private int rank;
    private String userName;
    private int value;
    private int playerId;
}
