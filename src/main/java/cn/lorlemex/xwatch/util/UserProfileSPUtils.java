/*
 * Stores per-user settings and caches in a SharedPreferences file named by
 * UserManager.getUserId(), reopening that file on every call so writes land in the file of
 * whichever user is current. Per-device keys join a prefix, the device ID and the user ID, and the
 * message cache and its "maxId" companion share that prefix so clearMessageData removes both. Most
 * methods skip the write or return the default when the user ID is empty; saveBoolean and
 * getBoolean open the file without checking.
 */
package cn.lorlemex.xwatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.UserManager;

/**
 * 以当前用户ID为文件名的SharedPreferences存取工具
 */

public class UserProfileSPUtils {

    /**
     * Opened again on each call with the file named by the user ID current at that moment.
     */
    private static SharedPreferences sp;
    /**
     * Taken once when the class loads, so AppApplication must already hold its instance before
     * this class is first touched.
     */
    private static Context context = AppApplication.getInstance();

    public static final String SPKEY_MESSAGE_CACHE = "messageCache";// 消息缓存
    public static final String SPKEY_LAST_SHOW_DEVICE_ID = "lastShowDeviceId";// 缓存地图显示上一次设备ID
    public static final String BLUETOOTH_STAUTS = "bluetooth_status";// 蓝牙状态
    public static final String SPKEY_COST_FLOW_READ_STATE_CACHE = "costFlowReadStateCache";// 计费短信读取状态缓存

    /**
     * 清除某个key所对应的value
     *
     * @param key
     */
    public static void remove(String key) {
        // With no current user ID nothing is removed.
        if (!TextUtils.isEmpty(UserManager.getUserId())) {
            sp = context.getSharedPreferences(UserManager.getUserId(),
                    Context.MODE_PRIVATE);

            if (key != null && sp.contains(key)) {
                sp.edit().remove(key).apply();
                sp.edit().commit();
            }
        }
    }

    /**
     * 清除当前用户存的所有值
     */
    public static void clear() {
        if (!TextUtils.isEmpty(UserManager.getUserId())) {
            sp = context.getSharedPreferences(UserManager.getUserId(),
                    Context.MODE_PRIVATE);
            // commit writes synchronously, so the file is empty once this returns.
            sp.edit().clear().commit();
        }
    }

    /**
     * 保存键值对(boolean)
     *
     * @param key
     * @param value
     */
    public static void saveBoolean(String key, boolean value) {
        try {
            // No user ID check here; any failure is caught and printed instead of thrown.
            sp = context.getSharedPreferences(UserManager.getUserId(),
                    Context.MODE_PRIVATE);
            sp.edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取键值的value(boolean)
     *
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getBoolean(String key, boolean defValue) {
        // Unlike getString there is no user ID check or try block, so any exception reaches the
        // caller.
        sp = context.getSharedPreferences(UserManager.getUserId(),
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * 计费短信是否有新信息
     *
     * @param deviceId
     * @return
     */
    public static boolean costFlowHasNew(String deviceId) {
        // For deviceId "42" the key is "Watch::WatchSettingActivity::42::CostFlowHasNew"; an unset
        // key reads as false.
        return getBoolean("Watch::WatchSettingActivity::" + deviceId + "::CostFlowHasNew", false);
    }

    /**
     * 保存键值对(String)
     *
     * @param key
     * @param value
     */
    public static void saveString(String key, String value) {
        try {
            // An empty user ID silently drops the write.
            if (!TextUtils.isEmpty(UserManager.getUserId())) {
                sp = context.getSharedPreferences(UserManager.getUserId(),
                        Context.MODE_PRIVATE);
                sp.edit().putString(key, value).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取键值的value(String)
     *
     * @param key
     * @param defValue
     * @return
     */
    public static String getString(String key, String defValue) {
        if (!TextUtils.isEmpty(UserManager.getUserId())) {
            sp = context.getSharedPreferences(UserManager.getUserId(),
                    Context.MODE_PRIVATE);
            return sp.getString(key, defValue);
        } else {
            // Without a user ID the default is returned and no file is opened.
            return defValue;
        }
    }

    /**
     * 保存消息缓存
     *
     * @param deviceID
     * @param jsonStr
     */
    public static void saveMessageCache(String deviceID, String jsonStr) {
        // For deviceID "d1" and user "u9" the key is "messageCached1u9", so the user ID appears
        // both as the file name and inside the key.
        saveString(SPKEY_MESSAGE_CACHE + deviceID + UserManager.getUserId(), jsonStr);
    }

    public static String getMessageCache(String deviceID) {
        return getString(SPKEY_MESSAGE_CACHE + deviceID + UserManager.getUserId(), null);
    }

    /**
     * 保存计费短信读取状态
     *
     * @param deviceID
     * @param jsonStr
     */
    public static void saveCostFlowReadStateCache(String deviceID, String jsonStr) {
        saveString(SPKEY_COST_FLOW_READ_STATE_CACHE + deviceID + UserManager.getUserId(), jsonStr);
    }

    /**
     * 获取读取计费状态
     *
     * @param deviceID
     * @return
     */
    public static String getCostFlowReadStateCache(String deviceID) {
        return getString(SPKEY_COST_FLOW_READ_STATE_CACHE + deviceID + UserManager.getUserId(), null);
    }

    /**
     * 保存消息id
     *
     * @param deviceID
     * @param maxId
     */
    public static void saveMessageMaxId(String deviceID, String maxId) {
        saveString(SPKEY_MESSAGE_CACHE + deviceID + UserManager.getUserId() + "maxId", maxId);
    }

    public static String getMessageMaxId(String deviceID) {
        // Defaults to "0" when nothing is stored, whereas the cache getters default to null.
        return getString(SPKEY_MESSAGE_CACHE + deviceID + UserManager.getUserId() + "maxId", "0");
    }

    public static void clearMessageData(String deviceID) {
        // An empty device ID does nothing; otherwise both the cache key and its "maxId" key are
        // removed.
        if (!TextUtils.isEmpty(deviceID)) {
            remove(SPKEY_MESSAGE_CACHE + deviceID + UserManager.getUserId());
            remove(SPKEY_MESSAGE_CACHE + deviceID + UserManager.getUserId() + "maxId");
        }
    }

    /**
     * 保存地图上一次显示的设备ID
     *
     * @param deviceID
     */
    public static void saveLastShowDeviceId(String deviceID) {
        // Stored under one fixed key in the current user's file, so each user keeps a single
        // last-shown device.
        saveString(SPKEY_LAST_SHOW_DEVICE_ID, deviceID);
    }

    public static String getLastShowDeviceId(String userID) {
        // Reads from the current user's file and gives null when nothing is stored or no user ID
        // is set.
        return getString(SPKEY_LAST_SHOW_DEVICE_ID, null);
    }

}
