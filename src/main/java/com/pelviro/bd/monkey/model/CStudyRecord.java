/*
 * Read-only study record of a level, a status and an achievement string.
 */
package com.pelviro.bd.monkey.model;

public class CStudyRecord {
    private int level;
    private int status;
    private String achievement;

    /**
     * Returns the achievement field, not a separate name.
     */
    public String getName() {
        return achievement;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }
}
