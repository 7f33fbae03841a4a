/*
 * Process-wide singleton holding the current user's session state: account, user, news, VIP flag,
 * bean count, risk record and VIP voice. The nested holder class creates the one instance lazily
 * on the first getInstance call. The account, user and news fields start as empty model objects,
 * so their getters return non-null until a setter stores null; riskRecord and vipVoice start null.
 * The fields have no synchronization.
 */
package com.pelviro.bd.island.manager;

import com.pelviro.bd.island.model.Account;
import com.pelviro.bd.island.model.CNews;
import com.pelviro.bd.island.model.CRiskRecord;
import com.pelviro.bd.island.model.User;

/**
 * 用户数据对模型
 */
public class UserInfo {
    private boolean isXDVip = false;   //是否小度VIP
    private int douDou = 0;   //斗豆数量
    private Account account = new Account();
    private User user = new User();
    private CNews news = new CNews();
    /**
     * Starts null until setRiskRecord is called.
     */
    private CRiskRecord riskRecord;
    private String vipVoice;

    private UserInfo(){

    }
    private static class SingletonHolder {
        /**
         * The JVM initializes this holder class once, on first access, which gives lazy creation
         * without explicit locking.
         */
        private static UserInfo instance = new UserInfo();
    }
    public static UserInfo getInstance(){
        return UserInfo.SingletonHolder.instance;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setXDVip(boolean isXDVip) {
        this.isXDVip = isXDVip;
    }

    public boolean isXDVip() {
        return this.isXDVip;
    }

    public void setDouDou(int douDou) {
        this.douDou = douDou;
    }

    public int getDouDou() {
        return this.douDou;
    }

    public void setNews(CNews news) {
        this.news = news;
    }

    public CNews getNews() {
        return this.news;
    }

    public CRiskRecord getRiskRecord() {
        return riskRecord;
    }

    public void setRiskRecord(CRiskRecord riskRecord) {
        this.riskRecord = riskRecord;
    }

    public String getVipVoice() {
        return vipVoice;
    }

    public void setVipVoice(String vipVoice) {
        this.vipVoice = vipVoice;
    }
}
