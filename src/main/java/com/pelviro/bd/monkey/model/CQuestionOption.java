/*
 * One answer option of a question; only its content is exposed.
 */
package com.pelviro.bd.monkey.model;

public class CQuestionOption {
    private String id;
    private String questionId;
    private int type;
    private String content;
    private String answerType;

    public CQuestionOption() {

    }

    public String getContent() {
        return content;
    }
}
