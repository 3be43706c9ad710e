/*
 * Reads phone and app identity: the IMEI through TelephonyManager, and the version code and name
 * of this package. Failures become empty or zero values instead of exceptions.
 */
package cn.lorlemex.xwatch.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 手机与应用信息
 */
public class DeviceUtil {

    /**
     * 手机 IMEI; 没有权限或读不到时返回 ""
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 应用 versionCode
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for an unknown version when this package is not found.
            return 0;
        }
    }

    /**
     * 应用 versionName
     */
    public static String getAppVersionName(Context context) {
        // Fully qualified because the library class has the same simple name as this one.
        return cn.lorlemex.net.retrofitutil.DeviceUtil.getAppVersionName(context);
    }
}
