/*
 * Entry with id, num, status, picture, name, a vip flag and a loginNum. It implements Comparable,
 * so a list sorts by loginNum, with vip entries first on ties.
 */
package com.pelviro.bd.island.model;

public class CSign implements Comparable<CSign>{
    private int id;
    private int num;
    private int status;
    private String pic;
    private String name;

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getPic(){ return pic; }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only a vip value of exactly 1 counts as vip.
     */
    public boolean isVip() {
        return vip == 1;
    }

    public int getVip() {
        return vip;
    }

    private int vip;

    public int getLoginNum() {
        return loginNum;
    }

    private int loginNum;

    public String getName(){ return name; }

    /**
     * Orders by loginNum ascending, and on a tie by vip descending. Example: both have loginNum 3,
     * this.vip 0, other vip 1, so 1 - 0 = 1 and this sorts after the other.
     */
    @Override
    public int compareTo(CSign cSign) {
        if(this.loginNum == cSign.getLoginNum()){
            return cSign.getVip() - this.vip;
        }
        else {
            return this.loginNum - cSign.getLoginNum();
        }
    }
}
