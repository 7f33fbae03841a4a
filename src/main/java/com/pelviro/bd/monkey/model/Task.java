/*
 * One task entry with a name, a section id, a star count, a lock value and a customs id, ordered
 * by customs id when sorted.
 */
package com.pelviro.bd.monkey.model;

public class Task  implements Comparable<Task> {
    private String name;
    private int playerSectionId;
    private int starNum;
    private int customsId;
    private int lock;

    public String getName() {
        return name;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int lastStarNum) {
        this.starNum = lastStarNum;
    }

    public int getLock() {
        return lock;
    }

    public int getPlayerSectionId() {
        return playerSectionId;
    }

    public int getCustomsId() {
        return customsId;
    }


    @Override
    public int compareTo(Task task) {
        // Difference of customs ids: 3 against 5 gives -2, so the task with id 3 sorts first;
        // equal ids give 0.
        return this.customsId - task.getCustomsId();
    }
}
