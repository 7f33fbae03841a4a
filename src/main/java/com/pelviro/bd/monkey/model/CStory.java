/*
 * Read-only holder for a story: a plot id, a list of CPlot dialogues and int progress, speed and
 * status values that this class never assigns.
 */
package com.pelviro.bd.monkey.model;

import java.util.List;

public class CStory {

    private int plotId;
    private List<CPlot> dialogues;
    private int totalProgress;
    private int progress;
    private int speed;
    private int status;

    public int getPlotId() {
        return plotId;
    }

    public List<CPlot> getDialogues() {
        return dialogues;
    }

    public int getStatus() {
        return status;
    }

    public int getSpeed() {
        return speed;
    }
}
