/*
 * One answer choice of a question, and only its content text is exposed.
 */
package com.pelviro.bd.gourmet.model;

public class CQuestionOption {
    private String id;
    private String questionId;
    private String content;
    private String answerType;
    private int type;
    public String getContent() {
        return content;
    }
}
