/*
 * Player profile: name, head image, coin and diamond balances, a membership flag, an attribute
 * object and expedition-day figures. Setters exist only for name, coin, membership, attr and
 * diamond; the other fields are filled reflectively.
 */
package com.pelviro.bd.island.model;

import com.google.gson.annotations.SerializedName;

public class User {

    private String userName;
    private String headImg;
    private int coin;
    /**
     * Gson reads and writes this field under the JSON key jewel, so a jewel value in the data ends
     * up in diamond.
     */
    @SerializedName("jewel")
    private int diamond;
    private int isMember;
    private String image;

    private CAttr attr;

    private int expeditionDays;
    private int expeditionDaysProportion;

    private Boolean canContinue = false;

    public String getImage() {
        return image;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getCoin() {
        return coin;
    }

    public CAttr getAttr() {return attr; }

    public void setCoin(int _coin) {
        coin = _coin;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    public void setAttr(CAttr attr) {
        this.attr = attr;
    }

    /**
     * Only isMember equal to 1 counts as a member; 0 or any other value gives false.
     */
    public boolean hasVip(){
        return isMember == 1 ? true : false;
    }

    public void setDiamond(int diamond){this.diamond = diamond;}
    public int getDiamond(){return diamond;}

    public Boolean getCanContinue() {
        return true;
    }

    public int getExpeditionDays() {
        return expeditionDays;
    }

    public int getExpeditionDaysProportion() {
        return expeditionDaysProportion;
    }

}
