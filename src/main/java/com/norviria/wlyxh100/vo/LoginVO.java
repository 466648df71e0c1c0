/*
 * Holds saved login details and three boolean flags that all start false. The password is kept
 * exactly as given, as plain text in the object.
 */
package com.norviria.wlyxh100.vo;

import java.io.Serializable;

/**
 * 登录信息：账号、密码、自动登录、记住密码、是否已退出
 */
public class LoginVO implements Serializable {

    private String account;
    private String password;
    private boolean autologin;
    private boolean isremberpwd;
    private boolean isexit;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The getter is named getIsAutologin while the setter is setAutologin, so callers must use
     * these exact names.
     */
    public boolean getIsAutologin() {
        return autologin;
    }

    public void setAutologin(boolean autologin) {
        this.autologin = autologin;
    }

    public boolean isIsremberpwd() {
        return isremberpwd;
    }

    public void setIsremberpwd(boolean isremberpwd) {
        this.isremberpwd = isremberpwd;
    }

    public boolean isIsexit() {
        return isexit;
    }

    public void setIsexit(boolean isexit) {
        this.isexit = isexit;
    }
}
