/*
 * Describes one medal: id, image, name, lit stars out of starNum, a reward status and two reward
 * slots numbered 1 and 2. Each slot pairs a material id with an image, a count and a type.
 * awardStatus is the only field with a setter.
 */
package com.pelviro.bd.gourmet.model;

public class CMedal {

    private long id;
    private String img;
    /**
     * lightStarNum and starNum are separate counts, so a medal with 3 of 5 stars lit holds 3 and
     * 5. Nothing here keeps lightStarNum at or below starNum.
     */
    private int lightStarNum;
    private String name;
    private int starNum;
    private int awardStatus;
    /**
     * The slot 1 fields (materials1Id, award1Img, award1Num, award1Type) mirror the slot 2 fields;
     * keep the two sets parallel when editing either.
     */
    private int materials1Id;
    private String award1Img;
    private int award1Num;
    private int award1Type;
    private int materials2Id;
    private String award2Img;
    private int award2Num;
    private int award2Type;

    public CMedal() {

    }



    public long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getLightStarNum() {
        return lightStarNum;
    }

    public String getName() {
        return name;
    }

    public int getStarNum() {
        return starNum;
    }


    public int getAwardStatus() {
        return awardStatus;
    }

    /**
     * Stores any int unchecked.
     */
    public void setAwardStatus(int awardStatus) {
        this.awardStatus = awardStatus;
    }

    public int getMaterials1Id() {
        return materials1Id;
    }

    public String getAward1Img() {
        return award1Img;
    }

    public int getAward1Num() {
        return award1Num;
    }

    public int getAward1Type() {
        return award1Type;
    }

    public int getMaterials2Id() {
        return materials2Id;
    }

    public String getAward2Img() {
        return award2Img;
    }

    public int getAward2Num() {
        return award2Num;
    }

    public int getAward2Type() {
        return award2Type;
    }
}
