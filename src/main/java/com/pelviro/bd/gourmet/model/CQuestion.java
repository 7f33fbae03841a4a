/*
 * Models one quiz question: a topic given as text, picture or voice with its voice time, a list of
 * options, an answer code, and integer type and time settings. All fields are exposed through
 * getters only.
 */
package com.pelviro.bd.gourmet.model;

import java.util.List;

public class CQuestion {
    private String id;
    private List<CQuestionOption> optionList;
    private int voiceTime;
    private String topicVoice;
    private String topicText;
    private String topicPic;
    private int answer;
    private int questionType;
    private int topicType;
    private int timeValue;
    private int timeType;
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
    public String getTopicPic() {
        return topicPic;
    }
    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by this question
     * too.
     */
    public List<CQuestionOption> getOptionList() {
        return optionList;
    }
}
