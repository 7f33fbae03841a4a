/*
 * One answer choice; only content has an accessor, the other fields cannot be read from here.
 */
package com.pelviro.bd.island.model;

public class CQuestionOption {
    private String id;
    private String content;
    private String answerType;
    private int type;
    private String questionId;

    public String getContent() {return content;}
}
