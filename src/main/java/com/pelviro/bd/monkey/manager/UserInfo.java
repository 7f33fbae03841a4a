package com.pelviro.bd.monkey.manager;

import com.pelviro.bd.monkey.model.Account;
import com.pelviro.bd.monkey.model.Role;
import com.pelviro.bd.monkey.model.User;

/**
 * The logged-in player's data. account and user exist from the start (the login request reads the
 * token, player info reads the VIP flag); role and vipVoice stay null until loaded.
 */
public class UserInfo {
    private Account account = new Account();
    private User user = new User();
    private Role role;
    private String vipVoice;

    private UserInfo() {
    }

    private static class SingletonHolder {
        private static UserInfo instance = new UserInfo();
    }

    public static UserInfo getInstance() {
        return SingletonHolder.instance;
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

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public String getVipVoice() {
        return vipVoice;
    }

    public void setVipVoice(String vipVoice) {
        this.vipVoice = vipVoice;
    }
}
