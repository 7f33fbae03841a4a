/*
 * Player profile state: coin, diamond and income figures, expedition and daily stats, membership,
 * name and friend challenge data. Most fields are read-only, but coin, diamond, income, income
 * stop time, membership, name and free challenge count have setters so they can be updated
 * locally.
 */
package com.pelviro.bd.gourmet.model;

import com.google.gson.annotations.SerializedName;

public class User {
    private int coin;
    private int expeditionDays;
    private int expeditionDaysProportion;
    /**
     * Gson maps the jewel key onto diamond, and freeChallengeNum is likewise read from
     * friendFreeNum.
     */
    @SerializedName("jewel")
    private int diamond;
    private int cooking;
    private int dayClient;
    private int dayIncome;
    private int delicacy;
    private int income;
    /**
     * A boxed Boolean initialized to false, so getCanContinue returns false unless a value is
     * written.
     */
    private Boolean canContinue = false;
    /**
     * Kept as a long count of seconds, unlike the int counters around it.
     */
    private long incomeStopTimeSecond;
    private int isMember;
    private String userName;
    @SerializedName("friendFreeNum")
    private int freeChallengeNum; // 免费挑战次数
    private int friendInstancePayJewel;// 购买一次的钻石价格
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getUserName() {
        return userName;
    }
    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
    public void setIsMember(int is) {
        isMember = is;
    }
    /**
     * Membership counts only when isMember equals 1, and setIsMember stores any int unchanged.
     */
    public boolean hasVip() {
        return isMember == 1;
    }
    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }
    public int getDiamond() {
        return diamond;
    }
    public Boolean getCanContinue() {
        return canContinue;
    }
    public int getExpeditionDays() {
        return expeditionDays;
    }
    public int getExpeditionDaysProportion() {
        return expeditionDaysProportion;
    }
    public int getCooking() {
        return cooking;
    }
    public int getDayClient() {
        return dayClient;
    }
    public int getDayIncome() {
        return dayIncome;
    }
    public int getDelicacy() {
        return delicacy;
    }
    public int getIncome() {
        return income;
    }
    public long getIncomeStopTimeSecond() {
        return incomeStopTimeSecond;
    }
    public void setIncome(int income) {
        this.income = income;
    }
    public void setIncomeStopTimeSecond(long incomeStopTimeSecond) {
        this.incomeStopTimeSecond = incomeStopTimeSecond;
    }
    public void setFreeChallengeNum(int freeChallengeNum) {
        this.freeChallengeNum = freeChallengeNum;
    }
    public int getFreeChallengeNum() {
        return freeChallengeNum;
    }
    public int getFriendInstancePayJewel() {
        return friendInstancePayJewel;
    }
}
