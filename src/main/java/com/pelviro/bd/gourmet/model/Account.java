package com.pelviro.bd.gourmet.model;

/**
 * The login's data object, read with Gson. grade is -1 until the server or the player sets it
 * (the field keeps -1 when the key is absent).
 */
public class Account {
    private String token;
    private String userId;
    private long playerId;
    private int grade = -1;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
