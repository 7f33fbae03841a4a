/*
 * Mutable record of one answered question: the question id, the chosen answer as an int, the time
 * taken as a double and whether the answer was right, each set and read through plain accessors.
 */
package com.pelviro.bd.monkey.model;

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

    /**
     * Writes the isRight field; setRight and isRight are the accessor pair for it.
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
