/*
 * Plain data holder for one plot entry: id, icon, name, text content, voice reference, and int
 * roleType, speed and type codes. Fields have only getters and no constructor sets them, so values
 * arrive through reflective filling or keep Java defaults.
 */
package com.pelviro.bd.island.model;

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

    public String getIcon(){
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
