/*
 * Login result holding the user id and the SPSSID credential, plus a login flag set on the client
 * through setLogin.
 */
package cn.lorlemex.xwatch.model;

/**
 * 登录/注册/重置密码的返回；SPSSID 是登录凭证，整个对象用 Gson 存在本地。
 */
public class UserInfo {

    private long userId;

    private String SPSSID;

    private boolean login;// 本地标记

    public long getUserId() {
        return userId;
    }

    public String getSPSSID() {
        return SPSSID;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
