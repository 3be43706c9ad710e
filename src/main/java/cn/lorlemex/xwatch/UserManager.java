package cn.lorlemex.xwatch;

import cn.lorlemex.xwatch.model.UserInfo;

/**
 * 当前登录用户
 */
public class UserManager {

    /**
     * 登录/注册/找回密码成功, 或启动时从本地恢复后赋值; 退出登录置 null
     */
    public static UserInfo mUserInfo;

    /**
     * 当前用户 id 的字符串形式, 未登录时为 null
     */
    public static String getUserId() {
        if (mUserInfo == null) {
            return null;
        }
        return String.valueOf(mUserInfo.getUserId());
    }

    /**
     * 有用户且已标记登录 (登录/注册/找回密码成功后 setLogin(true), 随对象保存在本地)
     */
    public static boolean isLogin() {
        return mUserInfo != null && mUserInfo.isLogin();
    }
}
