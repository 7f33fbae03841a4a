/*
 * Holds a goods or material entry: image, count, name and type, status and tip text, level against
 * maxLevel, and the current and next star with the next star's image and name. Field names double
 * as JSON keys, and CGoodsDetail extends this class with cost and stat fields.
 */
package com.pelviro.bd.gourmet.model;

public class CGoods {

    private String img;
    private int num;
    /**
     * remind, mark and status are plain ints whose meaning this class does not fix; each reads 0
     * when its key is absent.
     */
    private int remind;
    private int mark;
    private String materialsName;
    private int materialsType;
    private int status;
    private String noneTips;
    private int level;
    private int maxLevel;
    private String nextStarImg;
    private String nextStarName;

    private int star;
    private int nextStar;


    public CGoods() {

    }


    public int getMark() {
        return mark;
    }

    public String getImg() {
        return img;
    }

    public String getMaterialsName() {
        return materialsName;
    }

    public int getMaterialsType() {
        return materialsType;
    }


    /**
     * level and maxLevel are independent fields; nothing here keeps level at or below maxLevel.
     */
    public int getLevel() {
        return level;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public String getNextStarImg() {
        return nextStarImg;
    }

    public String getNextStarName() {
        return nextStarName;
    }

    public int getStar() {
        return star;
    }

    public int getNextStar() {
        return nextStar;
    }

    public int getNum() {
        return num;
    }

    public int getRemind() {
        return remind;
    }

    public int getStatus() {
        return status;
    }

    public String getNoneTips() {
        return noneTips;
    }
}
