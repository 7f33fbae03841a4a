/*
 * Read-only holder of four combat stats (blood, attack, stamina, strong), filled by Gson from JSON
 * and exposed only through getters.
 */
package com.pelviro.bd.island.model;

import com.google.gson.annotations.SerializedName;

/**
 * 装备、宠物、计算后的属性
 */
public class CAttr {

    private int blood;

    /**
     * Gson reads only the JSON key power here, so a key named attack is ignored.
     */
    @SerializedName("power")
    private int attack;

    private int stamina;

    private int strong;

    public int getBlood() {
        return blood;
    }

    public int getAttack() {
        return attack;
    }

    public int getStamina() {
        return stamina;
    }

    public int getStrong() {
        return strong;
    }
}
