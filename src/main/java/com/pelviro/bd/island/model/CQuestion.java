/*
 * Read-only description of one quiz question: the correct answer as an int, type codes, topic
 * text, picture and voice with a voice time, timing values, and a list of options. Nothing here
 * relates answer to a position in optionList, and optionList stays null if never filled.
 */
package com.pelviro.bd.island.model;

import java.util.List;

public class CQuestion {
    private int answer;
    private int questionType;
    private String questionId;
    private String topicPic;
    private int voiceTime;
    private String topicVoice;
    private String topicText;
    private int timeValue;
    private int timeType;
    private int topicType;
    private List<CQuestionOption> optionList;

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

    /**
     * Exposes the questionId field under the shorter name getId.
     */
    public String getId() {
        return questionId;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public List<CQuestionOption> getOptionList() {
        return optionList;
    }
}
