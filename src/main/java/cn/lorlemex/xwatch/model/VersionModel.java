/*
 * Latest-version data from the server; needUpdate decides whether to prompt, and the other getters
 * supply the dialog text and download link.
 */
package cn.lorlemex.xwatch.model;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.lorlemex.xwatch.AppApplication;

/**
 * 服务器提供的最新版本。forceUpdate 为 "1" 时强制更新。
 */
public class VersionModel {

    private int versionCode;

    private String versionName;

    private String downloadLink;

    private String forceUpdate;

    private String comment;

    private boolean needUpdate;

    /**
     * 有版本号时和已安装的版本比（缓存的结果在升级后就不再提示），否则看服务器的判断
     */
    public boolean needUpdate() {
        // A positive versionCode is compared with the installed package's versionCode, so a cached
        // model stops prompting once the app is upgraded; server 12 against installed 12 gives
        // false.
        if (versionCode > 0) {
            try {
                Context context = AppApplication.getInstance().getApplicationContext();
                return versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return needUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getComment() {
        return comment;
    }
}
