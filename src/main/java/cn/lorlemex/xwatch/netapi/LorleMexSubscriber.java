/*
 * Extends the library subscriber so that a failed request whose error code asks for login logs the
 * user out and opens the login screen. On such a failure it clears the device cache and the stored
 * account, removes the push alias for the current user id, and then starts LoginActivity in a
 * fresh task from the current top activity.
 */
package cn.lorlemex.xwatch.netapi;

import android.content.Intent;

import cn.lorlemex.net.RequestException;
import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.helper.UMPushHelper;
import cn.lorlemex.xwatch.ui.activity.LoginActivity;

public abstract class LorleMexSubscriber<T> extends cn.lorlemex.net.LorleMexSubscriber<T> {

    public LorleMexSubscriber() {
        super();
    }

    public LorleMexSubscriber(boolean isShowErrUserMsg) {
        super(isShowErrUserMsg);
    }

    @Override
    public void onProjectFailed(RequestException e) {
        // Nothing happens if there is no top activity or if the login screen is already on top, so
        // a failure seen while logging in does not open a second login screen.
        if (isNeedLogin(e.errCode) && AppApplication.mTaskTopActivity != null && !(AppApplication.mTaskTopActivity instanceof LoginActivity)) {
            //clear data
            DeviceManager.clearCache();
            LocalAccountHelper.clearCurrentUserInfo();
            UMPushHelper.removeAlias(UserManager.getUserId());

            //goto login
            Intent intent = new Intent(AppApplication.mTaskTopActivity, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK finishes every activity in the task, so Back cannot return
            // to screens of the logged-out session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppApplication.mTaskTopActivity.startActivity(intent);

        }

    }

    private boolean isNeedLogin(String errCode) {
        // Both spellings of the code match, and case is ignored.
        return "err.auth.loginNeed".equalsIgnoreCase(errCode) || "err.auth.needLogin".equalsIgnoreCase(errCode);
    }

    /**
     * Matches only the exact, case-sensitive code "err.2001".
     */
    private boolean isBDInvalid(String errCode) {
        return "err.2001".equals(errCode);
    }
}
