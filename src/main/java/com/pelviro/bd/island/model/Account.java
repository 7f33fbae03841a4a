package com.pelviro.bd.island.model;

/**
 * The logged-in account: Gson fills the token from the login data, the ids come from its
 * users[0], and the grade (index into CConstants.GradeStrs) stays -1 until it is set.
 */
public class Account {

    private String userId;

    private String playerId;

    private String token;

    private int grade = -1;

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

    public String getToken() {
        return token;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
