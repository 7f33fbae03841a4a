/*
 * Mutable record of a player's reply to one question: chosen answer, question id, time as a
 * double, and whether it was correct, each with a setter and a getter.
 */
package com.pelviro.bd.island.model;

public class CQuestionResult {
    private int playerAnswer;
    private String questionId;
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

    /**
     * The boolean field is named isRight, so the setter is setRight and the getter isRight,
     * following bean naming for booleans.
     */
    public void setRight(boolean right) {
        isRight = right;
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
