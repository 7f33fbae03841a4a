/*
 * Describes one plot step with an icon, a speaker name, text content, a voice, and integer role
 * type, speed and type codes. Its fields are exposed through getters only, and the class never
 * assigns them itself.
 */
package com.pelviro.bd.gourmet.model;

public class CPlot {
    private int plotId;
    private String icon;
    private String name;
    private String content;
    private String voice;
    private int roleType;
    private int speed;
    private int type;
    public int getPlotId() {
        return plotId;
    }
    public String getIcon() {
        return icon;
    }
    public String getName() {
        return name;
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
}
