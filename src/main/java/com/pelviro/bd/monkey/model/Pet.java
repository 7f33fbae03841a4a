/*
 * Data holder for one pet: ids, icon and name strings, a level and several int status flags, held
 * and used counts of debris and ingredients, current and next CAttr attributes, and a list of
 * CEvolution steps. Callers read most values through getters. Setters overwrite only some values,
 * such as level, status, counts, icons and attributes. No method derives one value from another,
 * so each value is exactly what was last stored.
 */
package com.pelviro.bd.monkey.model;

import java.util.List;

public class Pet {
    private int packId;
    private int playerPetId;
    /**
     * Stored apart from debrisUseNum; nothing in this class relates or checks the two counts.
     */
    private int debrisNum;
    private int debrisUseNum;
    private String icon;
    private String label;
    private String debrisIcon;
    private String name;
    /**
     * debrisSource and label have getters but no setters in this class.
     */
    private String debrisSource;
    private int level;
    private int levelStatus;
    private int lifeStatus;
    private int evolutionRedStatus;
    private int upgradeRedStatus;
    private int redStatus;
    private int status;
    /**
     * Like the debris pair, ingredientUseNum and ingredientNum are set and read separately with no
     * check between them.
     */
    private int ingredientUseNum;
    private int ingredientNum;
    private boolean isNeedEvolution;
    private String ingredientIcon;
    /**
     * attr and nextAttr are separate references, so setting one leaves the other unchanged.
     */
    private CAttr attr;
    private CAttr nextAttr;
    /**
     * Only a getter exists; this class never assigns the list.
     */
    private List<CEvolution> evolutions;

    public void setAttr(CAttr attr) {
        this.attr = attr;
    }

    public void setNextAttr(CAttr nextAttr) {
        this.nextAttr = nextAttr;
    }

    public CAttr getAttr() {
        return attr;
    }

    public CAttr getNextAttr() {
        return nextAttr;
    }

    public int getPlayerPetId() {
        return playerPetId;
    }

    public void setPlayerPetId(int playerPetId) {
        this.playerPetId = playerPetId;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public int getLifeStatus() {
        return lifeStatus;
    }

    public int getEvolutionRedStatus() {
        return evolutionRedStatus;
    }

    public int getUpgradeRedStatus() {
        return upgradeRedStatus;
    }

    public int getRedStatus() {
        return redStatus;
    }

    public void setDebrisNum(int debrisNum) {
        this.debrisNum = debrisNum;
    }

    public void setDebrisUseNum(int debrisUseNum) {
        this.debrisUseNum = debrisUseNum;
    }

    public void setDebrisIcon(String debrisIcon) {
        this.debrisIcon = debrisIcon;
    }

    public int getDebrisNum() {
        return debrisNum;
    }

    public int getDebrisUseNum() {
        return debrisUseNum;
    }

    public String getDebrisIcon() {
        return debrisIcon;
    }

    public int getLevelStatus() {
        return levelStatus;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it are seen by every
     * later caller.
     */
    public List<CEvolution> getEvolutions() {
        return evolutions;
    }

    public void setIngredientNum(int ingredientNum) {
        this.ingredientNum = ingredientNum;
    }

    public void setIngredientUseNum(int ingredientUseNum) {
        this.ingredientUseNum = ingredientUseNum;
    }

    public void setIngredientIcon(String ingredientIcon) {
        this.ingredientIcon = ingredientIcon;
    }

    public int getIngredientNum() {
        return ingredientNum;
    }

    public int getIngredientUseNum() {
        return ingredientUseNum;
    }

    public String getIngredientIcon() {
        return ingredientIcon;
    }

    /**
     * Backed by the isNeedEvolution field, which setNeedEvolution writes.
     */
    public boolean isNeedEvolution() {
        return isNeedEvolution;
    }

    public void setNeedEvolution(boolean needEvolution) {
        isNeedEvolution = needEvolution;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public int getPackId() {
        return packId;
    }

    public String getDebrisSource() {
        return debrisSource;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
