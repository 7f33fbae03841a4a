/*
 * Carries one battle pairing: an id and a battle type, plus an image, a name and a numeric
 * property for each of the two sides, p1 and p2. There are no setters or constructor arguments, so
 * the fields can only be filled by reflection.
 */
package com.pelviro.bd.gourmet.model;

public class CFightSession {


    private long id;
    private int battleType;
    private String p1Img;
    private String p1Name;
    private int p1Property;
    private String p2Img;
    private String p2Name;
    private int p2Property;


    public CFightSession() {

    }

    public long getId() {
        return id;
    }

    public int getBattleType() {
        return battleType;
    }

    public String getP1Img() {
        return p1Img;
    }

    public String getP1Name() {
        return p1Name;
    }

    public int getP1Property() {
        return p1Property;
    }

    public String getP2Img() {
        return p2Img;
    }

    public String getP2Name() {
        return p2Name;
    }

    public int getP2Property() {
        return p2Property;
    }
}
