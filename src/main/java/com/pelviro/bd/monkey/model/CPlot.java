/*
 * One plot entry: text content, icon, voice, speaker name and the numeric type, role type and
 * speed. It has getters only.
 */
package com.pelviro.bd.monkey.model;

public class CPlot {
    private String content;
    private String icon;
    private String voice;
    private int type;
    private int roleType;
    private int speed;
    private String name;

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public String getVoice() {
        return voice;
    }

    public int getRoleType() {
        return roleType;
    }

    public int getSpeed() {
        return speed;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
