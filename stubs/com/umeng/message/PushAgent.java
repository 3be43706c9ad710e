// Stand-in for the UMeng push SDK's com.umeng.message.PushAgent. The push service can't be had, so
// this keeps what the app gives it (device registration, the alias, the message and notification
// click handlers) and hands messages to those handlers the way the service does: the backend
// stand-in calls deliver(msg) for a pushed message, and click(msg) plays the user tapping its
// notification. Handlers and callbacks run on the main thread. One agent per application.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushAgent {
    private static final String CHANNEL_ID = "umeng_push";
    private static PushAgent sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UHandler mMessageHandler;
    private UHandler mNotificationClickHandler;
    private volatile String mDeviceToken;
    private volatile String mAlias;
    private volatile String mAliasType;
    private final List<UMessage> mNotifications = new ArrayList<>();

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PushAgent(app);
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        // 替身没有调试日志
    }

    public void setMessageHandler(UHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        mNotificationClickHandler = handler;
    }

    /** 注册设备，得到 device token */
    public void register(final IUmengRegisterCallback callback) {
        final String token = obtainToken();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    /** 未注册时为空串 */
    public String getRegistrationId() {
        return mDeviceToken == null ? "" : mDeviceToken;
    }

    /** 打开推送；设备未注册时随之注册 */
    public void enable(final IUmengCallback callback) {
        obtainToken();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void onAppStart() {
        // 替身不统计启动
    }

    public void addAlias(String alias, String aliasType, final UTrack.ICallBack callBack) {
        mAlias = alias;
        mAliasType = aliasType;
        answer(callBack, "alias added: " + alias);
    }

    public void removeAlias(String alias, String aliasType, final UTrack.ICallBack callBack) {
        if (alias != null && alias.equals(mAlias) && aliasType != null && aliasType.equals(mAliasType)) {
            mAlias = null;
            mAliasType = null;
        }
        answer(callBack, "alias removed: " + alias);
    }

    private void answer(final UTrack.ICallBack callBack, final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, message);
            }
        });
    }

    private synchronized String obtainToken() {
        if (mDeviceToken == null) {
            mDeviceToken = UUID.randomUUID().toString().replace("-", "")
                    + Long.toHexString(System.currentTimeMillis());
        }
        return mDeviceToken;
    }

    /**
     * Entry of the push service (the backend stand-in): a pushed message reaches a registered
     * device's message handler on the main thread (a custom message → dealWithCustomMessage, a
     * notification → dealWithNotificationMessage). Without a handler set, a default one shows
     * notifications. A device that never registered gets nothing.
     */
    public void deliver(final UMessage msg) {
        if (mDeviceToken == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UHandler handler = mMessageHandler != null ? mMessageHandler : new UmengMessageHandler();
                handler.handleMessage(mContext, msg);
            }
        });
    }

    /** The user taps the notification of msg: the notification is cancelled and msg goes to the click handler. */
    public void click(final UMessage msg) {
        msg.clickOrDismiss = true;
        int index = mNotifications.indexOf(msg);
        if (index >= 0) {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CHANNEL_ID, index);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotificationClickHandler != null) {
                    mNotificationClickHandler.handleMessage(mContext, msg);
                }
            }
        });
    }

    /** UmengMessageHandler.dealWithNotificationMessage: shows msg in the notification bar. */
    void showNotification(UMessage msg) {
        mNotifications.add(msg);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        int icon = mContext.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true);
        nm.notify(CHANNEL_ID, mNotifications.size() - 1, builder.build());
    }

    /** For tests: the bound alias, null when none. */
    public String getAlias() {
        return mAlias;
    }
}
