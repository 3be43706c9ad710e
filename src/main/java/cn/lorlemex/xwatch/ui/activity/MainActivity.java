/*
 * Main screen built around a DrawerLayout. onCreate binds the views, registers with EventBus, sets
 * up the drawer animation, requests the device list and checks for app updates, then reads the
 * launching Intent. processExtraData, run from both onCreate and onNewIntent, handles three Intent
 * flags in turn: a log-off request that clears the user and opens LoginActivity, a delayed SOS
 * event for a device, and a location update that posts a DeviceClickEvent. Other screens open and
 * close the left drawer by posting LeftMenuOpenEvent and LeftMenuCloseEvent. The back key closes
 * the drawer first; otherwise it needs two presses within two seconds to finish.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.DeviceClickEvent;
import cn.lorlemex.xwatch.event.ForceUpdateEvent;
import cn.lorlemex.xwatch.event.LeftMenuCloseEvent;
import cn.lorlemex.xwatch.event.LeftMenuOpenEvent;
import cn.lorlemex.xwatch.event.RefreshLeftMenuListEvent;
import cn.lorlemex.xwatch.event.SOSEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.EventBusHelper;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.helper.UMPushHelper;
import cn.lorlemex.xwatch.helper.VersionUpdateHelper;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.base.BaseActivity;
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.message.IUmengCallback;

import de.greenrobot.event.EventBus;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    /**
     * Filled by MainActivity$$ViewBinder. The slide animation in initDrawerLayoutEvents treats its
     * first child as the main content.
     */
    @Bind(R.id.container)
    DrawerLayout mDrawerLayout;          //侧滑的布局

    /**
     * Starts MainActivity with isLogoff set. processExtraData then clears the current user and
     * switches to LoginActivity, whether the Intent arrives through onCreate or onNewIntent.
     */
    public static void logoff(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isLogoff", true);
        context.startActivity(intent);
    }

    // clear userInfo and go to LoginActivity

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why it comes before
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);      //无标题
        setContentView(R.layout.activity_main);
        // Binding must come before initDrawerLayoutEvents, which uses mDrawerLayout directly.
        ButterKnife.bind(this);
        //初始化Eventbus 
        EventBus.getDefault().register(this);
        //侧滑menu
        initDrawerLayoutEvents();
        DeviceManager.getDeviceList(true);//获取设备列表
        //检查更新
        VersionUpdateHelper.autoCheckAppUpdateFromLocal(this);
        //处理通知消息
        processExtraData();
    }
    /**
     * 处理通知消息,或者为app内消息
     */
    private void processExtraData() {
        //来自 解除异地登录的消息
        boolean isLogoff = getIntent().getBooleanExtra("isLogoff", false);
        // The log-off branch returns early, so isSos and isLocationUpdate extras on the same
        // Intent are ignored. LoginActivity gets EXTRA_KEY_IS_FIRST_ACTIVITY set to true, which
        // shows its register link and hides its back button.
        if(isLogoff) {
            //清除自身的本地数据，切换到登陆界面进行登陆
            UserManager.mUserInfo = null;
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra(LoginActivity.EXTRA_KEY_IS_FIRST_ACTIVITY, true);
            startActivity(intent);
            LocalAccountHelper.clearCurrentUserInfo();
            finish();
            return;
        }
        //Sos 调出
        boolean isSos = getIntent().getBooleanExtra("isSos", false);
        if (isSos) {
            // Cancels a pending SOS runnable from an earlier Intent, so two SOS Intents within one
            // second post only the later device's event.
            if (mSosRunnable != null){
                AppApplication.cancelRunnable(mSosRunnable);//clear it
            }

            // The event is posted 1000 ms later on the UI thread. A null or empty deviceId is
            // checked only when the runnable runs, and then nothing is posted.
            final String deviceId = getIntent().getStringExtra("deviceId");
            //延迟1000毫秒再处理
            AppApplication.runUiThread(getSosRunnable(deviceId),1000);
        }
        //GPS位置更新
        boolean isLocationUpdate  = getIntent().getBooleanExtra("isLocationUpdate", false);
        if (isLocationUpdate){
            String deviceId = getIntent().getStringExtra("deviceId");
            if (!TextUtils.isEmpty(deviceId)) {
                // Nothing happens when the id is empty or DeviceManager has no device with that
                // id.
                Device d = DeviceManager.getDeviceByDeviceId(deviceId);
                if (d != null){
                    //GPS位置更新
                    EventBus.getDefault().post(new DeviceClickEvent(d));
                }
            }
        }
    }

    /**
     * Stores the new runnable in mSosRunnable before returning it, which is what lets the next
     * processExtraData call cancel it.
     */
    @NonNull private Runnable getSosRunnable(final String deviceId) {
        mSosRunnable = new Runnable() {
            @Override public void run() {
                if (!TextUtils.isEmpty(deviceId)) {
                    EventBusHelper.getSosEventBus().post(new SOSEvent(deviceId));
                }
            }
        };
        return mSosRunnable;
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the Intent that getIntent returns, so processExtraData reads the new
        // extras rather than the ones that first started the activity.
        setIntent(intent);
        //处理新的通知消息
        processExtraData();
    }

    private Runnable mSosRunnable;

    @Override protected void onStart() {
        super.onStart();
        //确保推送别名已注册
        if (UMPushHelper.getPushAgent() != null){
            if (TextUtils.isEmpty(UMPushHelper.getPushAgent().getRegistrationId())) {
                //如果没有注册 ID
                UMPushHelper.getPushAgent().enable(new IUmengCallback() {
                    @Override public void onSuccess() {
                        //增加判空操作
                        if(UMPushHelper.getPushAgent() != null && !TextUtils.isEmpty(UserManager.getUserId())) {
                            UMPushHelper.addAlias(UserManager.getUserId());
                        }
                    }
                    @Override public void onFailure(String s, String s1) {

                    }
                });
            } else {
                if(!TextUtils.isEmpty(UserManager.getUserId())) {
                    UMPushHelper.addAlias(UserManager.getUserId());
                }
            }

        }
    }
    @Override protected void onResume() {
        super.onResume();
        // Closes the left drawer each time the activity resumes.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the times of the last two back presses that reached the exit check, oldest first; both
     * start at zero.
     */
    private long[] mHits = new long[2];

    @Override public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            //连续按两次BACK，退出程序
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            // The arraycopy above has shifted the older time into slot 0; this press is recorded
            // in slot 1.
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            // Finishes only if the older press is no more than 2000 ms before now. Presses at
            // 10000 and 11500 ms give 10000 < 9500, which is false, so the activity finishes.
            // Presses at 10000 and 12500 ms give 10000 < 10500, which is true, so only the exit
            // reminder shows.
            if (mHits[0] < SystemClock.uptimeMillis() - 2000) {
                ToastUtil.shortToast(this, R.string.remind_exit);
            } else {
                finish();
                super.onBackPressed();
            }
        }
    }

    //侧滑MENU，打开
    public void onEventMainThread(LeftMenuOpenEvent event) {
        // EventBus delivers onEventMainThread handlers on the main thread, so the drawer can be
        // moved directly here.
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }
    //侧滑MENU，关闭
    public void onEventMainThread(LeftMenuCloseEvent event) {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }
    //强制更新
    public void onEventMainThread(ForceUpdateEvent event) {
    }

    private void initDrawerLayoutEvents() {
        //去掉抽屉周围的蒙板
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            // Each slide step rescales and shifts the content view, which is the drawer layout's
            // first child.
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = mDrawerLayout.getChildAt(0);
                // slideOffset runs from 0 (closed) to 1 (open). The content scale goes from 1 down
                // to 0.6 and the left menu's from 0.6 up to 1, so at an offset of 0.5 both are
                // 0.8.
                float scale = 1 - slideOffset;
                //主界面缩放系数从1变为0.6
                float rightScale = 0.6f + scale * (1 - 0.6f);
                // The drawer view's tag must be set, since it is compared to "LEFT" without a null
                // check; any other tag takes the right-drawer path.
                if (drawerView.getTag().equals("LEFT")) {
                    //左侧菜单的缩放系数由0.6-->1
                    float leftScale = 1 - 0.4f * scale;
                    //缩放菜单
                    ViewHelper.setScaleX(drawerView, leftScale);
                    ViewHelper.setScaleY(drawerView, leftScale);
                    //主界面随菜单平移
                    ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * slideOffset);
                    //设置Pivot
                    ViewHelper.setPivotX(mContent, 0);
                    // For the left drawer, the content is pivoted on its left edge and pushed
                    // right by the drawer's width times the offset, so it shrinks toward the
                    // drawer side.
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                } else {
                    // The right drawer mirrors this: the content moves left and shrinks about its
                    // right edge.
                    ViewHelper.setTranslationX(mContent, -drawerView.getMeasuredWidth() * slideOffset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }
            }

            @Override public void onDrawerStateChanged(int newState) {

            }

            // Each time a drawer opens, a left-menu list refresh is requested and a menu page view
            // is recorded.
            @Override public void onDrawerOpened(View drawerView) {
                EventBus.getDefault().post(new RefreshLeftMenuListEvent());
                StatisticsUtil.onEvent(MainActivity.this, "pv_menu_left");
            }

            // After any drawer closes, the right drawer is locked closed, so a swipe can no longer
            // open it.
            @Override public void onDrawerClosed(View drawerView) {
                //关闭抽屉之后，锁定右侧抽屉的拖动(触摸无效）
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        });
    }
}
