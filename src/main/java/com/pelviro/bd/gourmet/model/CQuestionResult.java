/*
 * Collects a player's reply to one question: the question id, the chosen answer, the elapsed time
 * as a double and whether it was right. Callers fill it through setters and read it back through
 * getters.
 */
package com.pelviro.bd.gourmet.model;

public class CQuestionResult {
    private String questionId;
    private int playerAnswer;
    private double time;
    private boolean isRight;
    public void setPlayerAnswer(int playerAnswer) {
        this.playerAnswer = playerAnswer;
    }
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
    public void setTime(double time) {
        this.time = time;
    }
    public void setRight(boolean isRight) {
        this.isRight = isRight;
    }
    public int getPlayerAnswer() {
        return playerAnswer;
    }
    public String getQuestionId() {
        return questionId;
    }
    public double getTime() {
        return time;
    }
    public boolean isRight() {
        return isRight;
    }
}
