/*
 * Holds a risk id, the player's x and y coordinates, and a stamina value as plain ints, with a
 * setter and getter for each.
 */
package com.pelviro.bd.island.model;

public class CRiskRecord {
    public void setRiskId(int riskId) {
        this.riskId = riskId;
    }

    public void setPlayerX(int playerX) {
        this.playerX = playerX;
    }

    public void setPlayerY(int playerY) {
        this.playerY = playerY;
    }

    public void setStamina(int stamina) {
        this.stamina = stamina;
    }

    public int getRiskId() {
        return riskId;
    }

    public int getPlayerX() {
        return playerX;
    }

    public int getPlayerY() {
        return playerY;
    }

    public int getStamina() {
        return stamina;
    }

    /**
     * The fields are public as well as having accessors, so callers can write them directly and
     * bypass the setters.
     */
    public int riskId;
    public int playerX;
    public int playerY;
    public int stamina;
}
