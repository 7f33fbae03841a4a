package com.pelviro.bd.monkey.model;

/**
 * The login reply (Gson). grade stays -1 ("not set") until the centre info gives one.
 */
public class Account {
    private String token;
    private String userId;
    private String playerId;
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

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
