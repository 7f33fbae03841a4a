/*
 * A quiz question: topic type, text and voice, question type, voice time, a time type and value,
 * the correct answer and the list of options.
 */
package com.pelviro.bd.monkey.model;

import java.util.List;

public class CQuestion {
    private String id;
    private int topicType;
    private String topicVoice;
    private String topicText;
    private int questionType;
    private int voiceTime;
    private int answer;
    private List<CQuestionOption> optionList;
    private int timeType;
    private int timeValue;

    public CQuestion() {

    }

    /**
     * answer is an int, while option ids in CQuestionOption are strings.
     */
    public int getAnswer() {
        return answer;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public int getTopicType() {
        return topicType;
    }

    public String getTopicVoice() {
        return topicVoice;
    }

    public String getTopicText() {
        return topicText;
    }

    public int getTimeValue() {
        return timeValue;
    }

    public int getTimeType() {
        return timeType;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes made by callers show in this question.
     */
    public List<CQuestionOption> getOptionList() {
        return optionList;
    }

}
