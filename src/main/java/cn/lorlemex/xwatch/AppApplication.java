/*
 * Runs process-wide setup once at application start and keeps static references other code reads:
 * the application instance, the last started activity and fragment, and a main-thread Handler.
 * onCreate sets the instance first, then sets up the network layer before image loading, push,
 * update checks and the other libraries. runUiThread and cancelRunnable post to and remove from
 * that one Handler, so a Runnable can be cancelled only by passing back the same object.
 */
package cn.lorlemex.xwatch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.lorlemex.feedback.FeedbackHelper;
import cn.lorlemex.net.NetClient;
import cn.lorlemex.net.retrofitutil.DeviceUtil;
import cn.lorlemex.xwatch.helper.UMPushHelper;
import cn.lorlemex.xwatch.helper.VersionUpdateHelper;
import cn.lorlemex.xwatch.service.DownAppService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.karumi.dexter.Dexter;

/**
 * 应用入口: 保存全局实例、栈顶界面, 并完成各模块的初始化
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    /**
     * 最近一次 onStart 的 BaseActivity (BaseActivity.onStart 写入)
     */
    public static Activity mTaskTopActivity;

    /**
     * 栈顶界面已 onStop, 即应用在后台
     */
    public static boolean topActivityIsOnStop;

    /**
     * 最近一次 onStart 的 BaseFragment
     */
    public static Fragment mTaskTopFragment;

    /**
     * 主线程 Handler
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 必须最先设置: UserProfileSPUtils 等在静态初始化时读取 getInstance()
        instance = this;

        // 网络层: toast 与拦截器用的 context, 服务器地址来自 manifest meta-data SERVER_URL
        NetClient.init(this);
        // configUrl runs right after init and before anything builds LorleMexRetrofit, whose base
        // URL is fixed when first built; when the SERVER_URL meta-data is missing, null is passed.
        NetClient.configUrl(DeviceUtil.getMetaData(this, "SERVER_URL"));

        Fresco.initialize(this);
        UMPushHelper.initialize();
        VersionUpdateHelper.init(this);
        // 检查更新的唯一入口, 检查完成后服务自行 stopSelf
        startService(new Intent(this, DownAppService.class));
        FeedbackHelper.init(this);
        Dexter.initialize(this);
    }

    /**
     * 在主线程执行
     */
    public static void runUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * 延迟 delayMillis 毫秒后在主线程执行
     */
    public static void runUiThread(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 取消尚未执行的 runnable, null 时什么也不做
     */
    public static void cancelRunnable(Runnable runnable) {
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
    }
}
