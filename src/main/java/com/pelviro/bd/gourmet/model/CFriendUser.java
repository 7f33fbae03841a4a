/*
 * Represents a friend as seen by the player: name, income, membership flag, player id and a list
 * of CBuild entries for their buildings.
 */
package com.pelviro.bd.gourmet.model;

import java.util.List;

public class CFriendUser {


    private String userName;
    private int income;
    private int isMember;
    /**
     * A boxed Integer, so it stays null when the key is absent instead of defaulting to 0;
     * unboxing it then throws NullPointerException.
     */
    private Integer friendPlayerId;


    private List<CBuild> fitmentIndexVos;

    public CFriendUser() {

    }


    public String getUserName() {
        return userName;
    }

    public int getIncome() {
        return income;
    }

    /**
     * Any isMember value of 1 or more counts, so 2 gives true, while 0, a negative value or a
     * missing key (default 0) gives false.
     */
    public boolean hasMember() {
        return isMember >= 1;
    }

    public Integer getFriendPlayerId() {
        return friendPlayerId;
    }

    public List<CBuild> getFitmentIndexVos() {
        return fitmentIndexVos;
    }
}
