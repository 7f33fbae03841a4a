/*
 * A process-wide singleton holding the player's session state: account, user profile, a CHot, a
 * build list, the VIP flag, the douDou count and vipVoice. The constructor fills every object
 * field except vipVoice, so those getters return non-null values until a setter stores null. Other
 * managers change it in place, as PayStatusTimer does through getUser.
 */
package com.pelviro.bd.gourmet.manager;

import com.pelviro.bd.gourmet.model.Account;
import com.pelviro.bd.gourmet.model.CBuild;
import com.pelviro.bd.gourmet.model.CHot;
import com.pelviro.bd.gourmet.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    private List<CBuild> mCBuildList;
    private CHot hot;
    private User user;
    private Account account;
    private boolean isXDVip = false;
    private int douDou = 0;
    private String vipVoice;
    private static class SingletonHolder {
        private static UserInfo instance = new UserInfo();
    }

    public static UserInfo getInstance() {
        return SingletonHolder.instance;
    }

    private UserInfo() {
        super();
        this.account = new Account();
        this.user = new User();
        this.hot = new CHot();
        mCBuildList = new ArrayList<>();
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean isLogin() {
        // Logged in only while the account's player id is above zero.
        return account.getPlayerId() > 0;
    }

    /**
     * 获取玩家基本信息
     */
    public User getUser() {
        return user;
    }

    /**
     * 设置用户数据模型
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setXDVip(boolean isXDVip) {
        this.isXDVip = isXDVip;
    }

    public boolean isXDVip() {
        return isXDVip;
    }

    public void setDouDou(int douDou) {
        this.douDou = douDou;
    }

    public int getDouDou() {
        return this.douDou;
    }

    public CHot getHot() {
        return hot;
    }

    public void setHot(CHot hot) {
        this.hot = hot;
    }

    public void clearBuild() {
        if (mCBuildList != null) {
            mCBuildList.clear();
        }
    }

    public void putBuild(CBuild cBuild) {
        if (mCBuildList != null) {
            mCBuildList.add(cBuild);
        }
    }

    public List<CBuild> getBuild() {
        // The live list is returned, so caller edits change the stored builds that clearBuild and
        // putBuild also work on.
        return mCBuildList;
    }

    public String getVipVoice() {
        return vipVoice;
    }

    public void setVipVoice(String vipVoice) {
        this.vipVoice = vipVoice;
    }
}
