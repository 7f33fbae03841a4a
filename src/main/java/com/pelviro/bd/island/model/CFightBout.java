/*
 * One fight round's blood change, from which a damage text and two lost-blood percentages are
 * computed.
 */
package com.pelviro.bd.island.model;

public class CFightBout {

    private int startBlood;

    private int endBlood;

    private int bloodLimit;

    public String getHarmBlood(){
        // startBlood 80 and endBlood 50 give "+30".
        int distance = startBlood - endBlood;
        return String.format("+%d", distance);
    }

    public int getStartBloodProgress(){

        // Percent of bloodLimit already lost: bloodLimit 200 and startBlood 150 give (50 / 200) *
        // 100 = 25, truncated toward zero.
        return (int) (((bloodLimit  - startBlood) * 1.0 / bloodLimit) * 100);
    }

    public int getEndBloodProgress(){

        return (int) (((bloodLimit  - endBlood) * 1.0 / bloodLimit) * 100);
    }

    public boolean isFightRole;

    public boolean isFightRole() {
        return isFightRole;
    }

    public void setFightRole(boolean fightRole) {
        isFightRole = fightRole;
    }
}
