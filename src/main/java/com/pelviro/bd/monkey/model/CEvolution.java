package com.pelviro.bd.monkey.model;

/**
 * One evolution stage of a pet (Gson): type is the 1-based stage index, astrictLevel its level cap.
 */
public class CEvolution {
    private String icon;
    private String name;
    private int level;
    private int type;
    private int astrictLevel;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public int getAstrictLevel() {
        return astrictLevel;
    }
}
