/*
 * Base activity for the app's screens. On start and stop it records itself in AppApplication's
 * task-top fields. On resume and pause it reports to StatisticsUtil and resets the shared
 * request-tag list. It registers on the SOS event bus from creation to destruction and shows an
 * SOS dialog only while it is the recorded top activity. Fragment launches go through
 * ReusingActivityHelper with a slide-in animation. A single loading dialog per activity is
 * replaced on each show call.
 */
package cn.lorlemex.xwatch.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.Constants;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.LoginSucceedEvent;
import cn.lorlemex.xwatch.event.SOSEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.EventBusHelper;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.inf.FragmentTransition;
import cn.lorlemex.xwatch.ui.reuse.ReusingActivityHelper;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.ShareUtil;
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * acitvity基类
 *
 */
public abstract class BaseActivity extends FragmentActivity implements FragmentTransition {


    private final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Static, so every BaseActivity shares it: onResume creates a new list and onPause sets it to
     * null, so it holds a list only between the latest resume and pause.
     */
    protected static List<String> requestTagList;
    /**
     * Only one loading dialog is kept; every show method dismisses the previous one before storing
     * the new one.
     */
    private Dialog loadingDialog;
    /**
     * Static and shared by all activities, so a new SOS event replaces a dialog shown by any
     * activity, and destroying any BaseActivity dismisses it.
     */
    public static Dialog mSosDialog;
    private static Dialog mWarnDialog;

    public SystemBarTintManager tintManager;


    @Override
    protected void onStart() {
        super.onStart();
        AppApplication.mTaskTopActivity = this;
        if (AppApplication.mTaskTopActivity == this) {
            // onStop clears this flag only if this activity is still the recorded top. When A
            // opens B, B's onStart runs before A's onStop, so A stopping does not mark B as
            // stopped.
            AppApplication.topActivityIsOnStop = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (AppApplication.mTaskTopActivity == this) {
            AppApplication.topActivityIsOnStop = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onStatResume(this);
        // Each resume starts with an empty list.
        requestTagList = new ArrayList<String>();
    }

    @Override
    protected void onPause() {
        // The pause report is paired with onStatResume and is sent before the framework pause.
        StatisticsUtil.onStatPause(this);
        if (requestTagList != null) {
            if (requestTagList.size() > 0) {
                for (String tag : requestTagList) {
                }
            }
            requestTagList = null;
        }

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when ShareUtil currently holds an API object.
        if(ShareUtil.getShareAPI() != null){
            ShareUtil.getShareAPI().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The opening slide-in pair matches the one used for fragment launches below.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // These global flags are reset each time any BaseActivity is created.
        Constants.isKill = false;
        UserProfileSPUtils.saveBoolean("bluetooth_flag", false);
        // This registers every onEventMainThread handler in this class; onDestroy unregisters it,
        // so events reach the activity only between creation and destruction.
        EventBusHelper.getSosEventBus().register(this);
        PushAgent.getInstance(this).onAppStart();

        // The theme is set here, after super.onCreate but before a subclass inflates content in
        // its own onCreate, because a theme set after inflation would not apply to the views.
        if (ThemeHelper.isPanderTheme()) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppDuckTheme);
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LoginSucceedEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The SOS dialog permission is restored whenever any BaseActivity is destroyed.
        if (!DialogHelper.canShowSosDialog) {
            DialogHelper.canShowSosDialog = true;
        }
        EventBus.getDefault().unregister(this);

        EventBusHelper.getSosEventBus().unregister(this);

        if (mSosDialog != null) {
            // dismiss is guarded because the window may already be gone. The static field is
            // cleared only when dismiss succeeds.
            try {
                mSosDialog.dismiss();
                mSosDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks ActivityManager for the single most recent task and compares the package of its top
     * activity with this app's package. A true result means some activity of this app is in front,
     * not necessarily the given one. Any exception, or an empty task list, yields false.
     */
    protected static boolean isTopActivity(Activity activity) {
        boolean isTop = false;
        try {
            String packgeName = activity.getPackageName();
            ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> mRunningTaskInfos = mActivityManager.getRunningTasks(1);
            if (mRunningTaskInfos.size() > 0) {
                ComponentName mRunningTopActivity = mRunningTaskInfos.get(0).topActivity;
                System.out.println("---------------包名-----------" + mRunningTopActivity.getPackageName());
                String mFrontActivity = mRunningTopActivity.getPackageName();
                if (packgeName.equals(mFrontActivity)) {
                    isTop = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTop;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SOSEvent event) {
        try {
            if (AppApplication.mTaskTopActivity == this) {
                if (DeviceManager.getDeviceList(false) != null) {
                    for (Device item : DeviceManager.getDeviceList(false)) {
                        if (item.deviceId.equals(event.getDeviceId())) {
                            if (mSosDialog != null) {
                                try {
                                    mSosDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mSosDialog = DialogHelper.showSosDialog(this, item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishing after the launch removes this screen from the back stack, so Back returns to the
     * screen before it.
     */
    public void startActivityAndFinishSelf(Class<?> clzz) {
        Intent intent = new Intent(this, clzz);
        startActivity(intent);
        finish();
    }

    public void startActivityAndFinishSelf(Intent intent) {
        startActivity(intent);
        finish();
    }

    public void startActivity(Class<?> clzz) {
        Intent intent = new Intent(this, clzz);
        startActivity(intent);
    }

    /**
     * A null intent fails here with a clear message instead of being passed to the framework.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent == null) {
            throw new NullPointerException("intent is null");
        } else {
            super.startActivity(intent);
        }

    }

    @Override
    public void startFragment(Class<? extends Fragment> clzz) {
        startFragment(clzz, null);
    }

    @Override
    public void startFragment(Class<? extends Fragment> clzz, Bundle args) {
        // If the helper returns no builder, nothing is launched and no error is raised.
        // super.startActivity skips the null check above, since the built intent is not null.
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            super.startActivity(builder.setFragment(clzz, args).build());
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 打开Fragment
     *
     * @param flag Intent标志
     */
    @Override
    public void startFragment(Class<? extends Fragment> clzz, int flag) {
        // The flag is added to the intent before the fragment class is set; no arguments are
        // passed.
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            super.startActivity(builder.addIntentFlags(flag).setFragment(clzz, null).build());
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }


    @Override
    public void startFragmentForResult(Class<? extends Fragment> clzz, Bundle args, int requestCode) {
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            // The result comes back through onActivityResult with this requestCode, after
            // ShareUtil's forward there.
            super.startActivityForResult(builder.setFragment(clzz, args).build(), requestCode);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> clzz, int requestCode) {
        startFragmentForResult(clzz, null, requestCode);
    }

    /**
     * Uses the same replace-then-show pattern as showLoadingDialog, but passes false, false, true
     * and no message to DialogHelper.
     */
    public void showFinishableDialog() {
        try {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            loadingDialog = DialogHelper.showLoadingDialog(this, false, false, true, null);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, false, null);
    }

    /**
     * canBreak is DialogHelper's second argument; outside-touch cancelling is always off here. The
     * listener is attached only when one is given.
     */
    public void showLoadingDialog(String msg, boolean canBreak, final DialogInterface.OnCancelListener onCancelListener) {
        try {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            loadingDialog = DialogHelper.showLoadingDialog(this, canBreak, false, false, msg);
            if (onCancelListener != null) {
                loadingDialog.setOnCancelListener(onCancelListener);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Like the three-argument form, but canOutSideBreak is also passed as the third argument.
     */
    public void showLoadingDialog(String msg, boolean canBreak, boolean canOutSideBreak, final DialogInterface.OnCancelListener onCancelListener) {
        try {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            loadingDialog = DialogHelper.showLoadingDialog(this, canBreak, canOutSideBreak, false, msg);
            if (onCancelListener != null) {
                loadingDialog.setOnCancelListener(onCancelListener);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * After a successful dismiss the reference is kept; it is set to null only when dismiss
     * throws. The next show call dismisses it again before replacing it.
     */
    public void dismissDialog() {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog = null;
        }
    }
}
