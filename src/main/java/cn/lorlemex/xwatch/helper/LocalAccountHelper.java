/*
 * Keeps the saved login and the current user's profile in the "user" preference store, stored
 * through EncryptUtils. Username and password are written and removed as a pair. The profile is
 * turned into JSON with Gson before it is encrypted.
 */
package cn.lorlemex.xwatch.helper;

import android.text.TextUtils;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.model.UserInfo;
import cn.lorlemex.xwatch.util.EncryptUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The user information cache tool
 */
public class LocalAccountHelper {
    /**
     * All keys below live in this one preference file. clearLocalAccount removes only username and
     * password, and clearCurrentUserInfo removes only the profile.
     */
    private static final String SPNAME_USER = "user";
    private static String SPKEY_USERNAME = "username";
    private static String SPKEY_PASSWORD = "password";
    private static String SPKEY_USERINFO = "userinfo";

    private LocalAccountHelper() {
    }

    /**
     * saveUsernameAndPwd
     *
     * @param username username
     * @param password password
     */
    public static void saveUsernameAndPwd(String username, String password) {
        // If either value is empty or null, nothing is written and any earlier saved pair stays as
        // it was.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            try {
                username = EncryptUtils.encrypt(username);
                password = EncryptUtils.encrypt(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PreferenceManager.getInstance(AppApplication.getInstance(),
                    SPNAME_USER).putSharedString(SPKEY_USERNAME, username);
            PreferenceManager.getInstance(AppApplication.getInstance(),
                    SPNAME_USER).putSharedString(SPKEY_PASSWORD, password);
        }
    }

    /**
     * get the username from local
     *
     * @return username
     */
    public static String getLocalUsername() {
        String username = null;
        String localUsername = PreferenceManager.getInstance(
                AppApplication.getInstance(), SPNAME_USER).getSharedString(
                SPKEY_USERNAME, null);
        // A missing or empty stored value gives null without any decryption. If decryption throws,
        // null is returned and the saved username and password are both removed.
        if (!TextUtils.isEmpty(localUsername)) {
            try {
                username = EncryptUtils.decrypt(localUsername);
            } catch (Exception e) {
                e.printStackTrace();
                //There is an exception, explain the currently saved information, clean up the information
                clearLocalAccount();
            }
        }
        return username;
    }

    /**
     * get the password from local
     *
     * @return password
     */
    public static String getLocalPassword() {
        String password = null;
        String localPassword = PreferenceManager.getInstance(
                AppApplication.getInstance(), SPNAME_USER).getSharedString(
                SPKEY_PASSWORD, null);
        // Same rule as the username: a decryption error clears both saved credentials, so later
        // reads of either one return null.
        if (!TextUtils.isEmpty(localPassword)) {
            try {
                password = EncryptUtils.decrypt(localPassword);
            } catch (Exception e) {
                e.printStackTrace();
                //There is an exception, explain the currently saved information, clean up the information
                clearLocalAccount();
            }
        }
        return password;
    }

    /**
     * save the user
     *
     * @param userInfo UserInfo
     */
    public static void saveCurrentUserInfo(UserInfo userInfo) {
        try {
            // The whole profile is serialized and then encrypted. If either step throws, the
            // stored profile is left unchanged.
            String userinfoJson = GsonUtil.toJson(userInfo);
            userinfoJson = EncryptUtils.encrypt(userinfoJson);

            PreferenceManager.getInstance(AppApplication.getInstance(),
                    SPNAME_USER).putSharedString(SPKEY_USERINFO, userinfoJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get current user information
     *
     * @return UserInfo
     */
    public static UserInfo getCurrentUserInfo() {
        UserInfo userInfo = null;
        try {
            String userinfoJson = PreferenceManager.getInstance(
                    AppApplication.getInstance(), SPNAME_USER).getSharedString(
                    SPKEY_USERINFO, null);
            // Returns null when no profile has been saved. A decryption or JSON failure also ends
            // in null through the catch, but it does not clear the stored value.
            if (userinfoJson == null) {
                return userInfo;
            }
            userinfoJson = EncryptUtils.decrypt(userinfoJson);
            Type type = new TypeToken<UserInfo>() {
            }.getType();
            userInfo = GsonUtil.fromJson(userinfoJson, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * clear user info
     */
    public static void clearCurrentUserInfo() {
        // The saved login is kept, so hasLocalAccount can still be true after this call.
        PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER)
                .removeShare(SPKEY_USERINFO);
    }

    /**
     * check  username and password are not empty
     *
     * @return boolean
     */
    public static boolean hasLocalAccount() {
        // Both values are decrypted here. A corrupt username clears the whole pair, and the
        // password lookup then finds nothing.
        return !TextUtils.isEmpty(getLocalUsername())
                && !TextUtils.isEmpty(getLocalPassword());
    }

    /**
     * clear username and password
     */
    public static void clearLocalAccount() {
        // Both keys go in one removeShare call, so the username and password are cleared together.
        PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER)
                .removeShare(SPKEY_PASSWORD, SPKEY_USERNAME);
    }

}
