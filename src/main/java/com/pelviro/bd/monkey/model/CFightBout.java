/*
 * One bout of a fight: the blood at its start and end, the blood limit, and whether the fighting
 * role acted; it turns these into a damage label and percentages.
 */
package com.pelviro.bd.monkey.model;

public class CFightBout {
    private int startBlood;
    private int endBlood;
    private int bloodLimit;
    public boolean isFightRole;

    public CFightBout() {

    }

    /**
     * Damage is start minus end, shown with a plus sign: going from 80 to 50 gives "+30".
     */
    public String getHarmBlood() {
        int result = startBlood - endBlood;
        return String.format("+%d", result);
    }

    /**
     * Percentage of bloodLimit already lost, computed in double and truncated: a limit of 200 with
     * 150 left gives 25.
     */
    public int getStartBloodProgress() {
        int left = bloodLimit - startBlood;
        return (int) (1.0 * left / bloodLimit * 100);
    }

    public int getEndBloodProgress() {
        int left = bloodLimit - endBlood;
        return (int) (1.0 * left / bloodLimit * 100);
    }

    public boolean isFightRole() {
        return isFightRole;
    }

    public void setFightRole(boolean fightRole) {
        isFightRole = fightRole;
    }
}
