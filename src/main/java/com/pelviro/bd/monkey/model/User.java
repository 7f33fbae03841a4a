/*
 * Player info filled by Gson from the field names, with setters for the values the app changes
 * locally.
 */
package com.pelviro.bd.monkey.model;

/**
 * The player info (Gson): level, coins, VIP flag (isMember 1), avatar and nickname.
 */
public class User {
    private int level;
    private int coin;
    private int isMember;
    private String icon;
    private String playerId;
    private String nickname;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /**
     * The VIP check is an exact match on 1, so 0, 2 or any other value means no VIP, and 0 is also
     * what an absent key leaves.
     */
    public boolean hasVip() {
        return isMember == 1;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    public String getIcon() {
        return icon;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
