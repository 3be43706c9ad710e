/*
 * Sets up push messaging and routes incoming push payloads and notification taps to in-app events
 * and screens. initialize() creates the shared PushAgent, installs a click handler and a message
 * handler, then registers. Once registration succeeds, the logged-in user's id is bound as an
 * alias. Arriving messages are sorted by their "SOS" and "msgType" extras. Each one posts an
 * EventBus event (SOS ones on a separate SOS bus). Whether the SDK's default handling also runs
 * depends on the current device and the top activity. Taps go through doClickHandleMessage, which
 * may set DeviceManager.curDevice and opens the matching activity.
 */
package cn.lorlemex.xwatch.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.DeviceClickEvent;
import cn.lorlemex.xwatch.event.LocationUpdateEvent;
import cn.lorlemex.xwatch.event.MessageEvent;
import cn.lorlemex.xwatch.event.NewContactEvent;
import cn.lorlemex.xwatch.event.RefreshMessageEvent;
import cn.lorlemex.xwatch.event.SOSEvent;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.activity.MainActivity;
import cn.lorlemex.xwatch.ui.activity.MessageActivity;
import cn.lorlemex.xwatch.ui.activity.WatchContactActivity;
import cn.lorlemex.xwatch.ui.base.BaseActivity;
import cn.lorlemex.xwatch.util.LogUtil;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class UMPushHelper {
    /**
     * Alias type passed with every add and remove call, so both address the same kind of alias.
     */
    public static final String AliasType = "XWatch";
    /**
     * Null until initialize() runs; addAlias and removeAlias check it and do nothing before then.
     */
    public static PushAgent mPushAgent;


    /**
     * Must run before addAlias or removeAlias can have any effect. Both handlers are installed
     * before register() so that messages arriving right after registration already reach them.
     */
    public static void initialize() {
        mPushAgent = PushAgent.getInstance(AppApplication.getInstance());

        mPushAgent.setDebugMode(false);

        UHandler clickAction = new UHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                UMPushHelper.doClickHandleMessage(context, msg);
            }
        };

        mPushAgent.setNotificationClickHandler(clickAction);

        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                Log.d("TAG", "--------log-dealWithCustomMessage---text=" + msg.text);
                String deviceId = msg.extra.get("deviceId");
                EventBus.getDefault().post(new RefreshMessageEvent(deviceId));
                super.dealWithCustomMessage(context, msg);
            }


            @Override
            public void dealWithNotificationMessage(final Context context, UMessage msg) {

                Log.d("TAG", "--------log-dealWithNotificationMessage---text1=" + msg.text);
                Log.d("TAG", "--------log-dealWithNotificationMessage---text2=" + msg.text + "==extra" + (msg.extra == null));
                Log.d("TAG", "--------log-dealWithNotificationMessage---text3=" + msg.text + "custom=" + msg.extra.toString());
                Map<String, String> extra = msg.extra;
                // String.valueOf turns a missing key into the text "null", so only an explicit "1"
                // counts as SOS.
                String isSOS = String.valueOf(extra.get("SOS"));
                final String deviceId = extra.get("deviceId");
                // Every notification message, whatever its type, first posts a refresh for its
                // device.
                EventBus.getDefault().post(new RefreshMessageEvent(deviceId));

                if ("1".equals(isSOS)) {
                    // While the top activity is stopped, the SOS event is posted and default
                    // handling also runs. In the foreground only the event is posted, so in-app
                    // SOS handling takes the place of the default handling.
                    if (AppApplication.topActivityIsOnStop) {
                        EventBusHelper.getSosEventBus().post(new SOSEvent(deviceId));
                        super.dealWithNotificationMessage(context, msg);
                    } else {
                        EventBusHelper.getSosEventBus().post(new SOSEvent(deviceId));
                    }

                } else {
                    String msgType = extra.get("msgType");
                    // A missing or empty msgType means an ordinary chat message.
                    if (msgType == null || "".equals(msgType)) {
                        // When MainActivity is on top showing this same device, the text is
                        // delivered in-app as a MessageEvent, and default handling runs only if
                        // that activity is stopped. Any other device or screen gets just the
                        // default handling.
                        if (AppApplication.mTaskTopActivity instanceof MainActivity && DeviceManager.curDevice != null && DeviceManager.curDevice.deviceId != null && DeviceManager.curDevice.deviceId.equals(deviceId)) {
                            if (!TextUtils.isEmpty(deviceId)) {
                                EventBus.getDefault().post(new MessageEvent(deviceId, msg.text));
                            }
                            if (AppApplication.topActivityIsOnStop) {
                                super.dealWithNotificationMessage(context, msg);
                            }
                        } else {
                            super.dealWithNotificationMessage(context, msg);
                        }
                    } else {
                        if (msgType.equals("Contact.new")) {
                            // Default handling runs in both branches; a NewContactEvent is added
                            // only when the contact belongs to the currently selected device and
                            // the id is non-empty.
                            if (DeviceManager.curDevice == null || DeviceManager.curDevice.deviceId == null || !DeviceManager.curDevice.deviceId.equals(deviceId)) {
                                super.dealWithNotificationMessage(context, msg);
                            } else {
                                if (!TextUtils.isEmpty(deviceId)) {
                                    EventBus.getDefault().post(new NewContactEvent(deviceId, msg.text));
                                }
                                super.dealWithNotificationMessage(context, msg);
                            }
                        } else if (msgType.equals("Device.LocationUpdate")) {
                            // Location updates only post an event and skip default handling. Any
                            // other msgType gets nothing beyond the refresh event above.
                            EventBus.getDefault().post(new LocationUpdateEvent(deviceId));
                        }
                    }
                }
            }
        });

        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtil.d(deviceToken);
                // The alias is bound only if a user id is already known at registration time;
                // otherwise nothing is bound here.
                if (!TextUtils.isEmpty(UserManager.getUserId())) {
                    addAlias(UserManager.getUserId());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Registration failure is only logged; no retry happens here.
                LogUtil.d(errorCode + "========" + errorMessage);
            }
        });
    }

    public static PushAgent getPushAgent() {
        return mPushAgent;
    }

    //在需要的地方添加Alias和它的类型
    public static void addAlias(String userId) {
        // The result callback is empty, so neither success nor failure of the alias binding is
        // reported to the caller.
        if (mPushAgent != null) {
            UTrack.ICallBack callBack = new UTrack.ICallBack() {

                @Override
                public void onMessage(boolean isSuccess, String message) {
                }
            };
            mPushAgent.addAlias(userId, AliasType, callBack);
        }
    }

    //在需要的地方删除Alias
    public static void removeAlias(final String alias) {
        // Each call starts a fresh background thread. Any exception thrown while removing is
        // caught and printed there, so the caller never sees it.
        if (mPushAgent != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UTrack.ICallBack callBack = new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, String message) {
                            }
                        };
                        mPushAgent.removeAlias(alias, AliasType, callBack);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Acts only when msg.clickOrDismiss is true; otherwise nothing happens. A "go_activity" action
     * with a class name opens that class directly, and all other taps are routed by the deviceId,
     * msgType and SOS extras.
     */
    private static void doClickHandleMessage(Context context, UMessage msg) {

        if (msg.clickOrDismiss) {
            if (msg.after_open != null && msg.after_open.equals("go_activity") && msg.activity != null) {
                Intent intent = new Intent();
                intent.setClassName(context, msg.activity);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
                // so every launch in this method sets it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Map<String, String> extra = msg.extra;
                final String deviceId = extra.get("deviceId");
                final String msgType = extra.get("msgType");
                if ("Contact.new".equals(msgType)) {
                    // An empty deviceId skips this whole branch, so a contact push without a
                    // device opens no screen.
                    if (!TextUtils.isEmpty(deviceId)) {
                        // If the contacts screen is already on top for this exact device, nothing
                        // is switched and the screen is just started again. Otherwise the device
                        // becomes current, listeners get a DeviceClickEvent, and an open contacts
                        // screen is finished so the new one shows the right device.
                        if (AppApplication.mTaskTopActivity instanceof WatchContactActivity && !TextUtils.isEmpty(deviceId) && DeviceManager.curDevice != null && deviceId.equals(DeviceManager.curDevice.deviceId)) {
                            // contacts of this device are already on top, nothing to switch
                        } else {
                            // An unknown deviceId leaves curDevice unchanged, but the contacts
                            // screen still opens.
                            Device device = DeviceManager.getDeviceByDeviceId(deviceId);
                            if (device != null) {
                                DeviceManager.curDevice = device;
                                EventBus.getDefault().post(new DeviceClickEvent(device));
                            }
                            if (AppApplication.mTaskTopActivity instanceof WatchContactActivity) {
                                AppApplication.mTaskTopActivity.finish();
                            }
                        }

                        Intent intent = new Intent(context, WatchContactActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else if ("Device.LocationUpdate".equals(msgType)) {
                    // The device id and a location-update flag travel to MainActivity as intent
                    // extras.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("isLocationUpdate", true);
                    intent.putExtra("deviceId", deviceId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(deviceId)) {
                        Device device = DeviceManager.getDeviceByDeviceId(deviceId);
                        if (device != null) {
                            DeviceManager.curDevice = device;
                            EventBus.getDefault().post(new DeviceClickEvent(device));
                        }
                    }

                    // As in the message handler, only an explicit "1" means SOS.
                    String isSOS = String.valueOf(extra.get("SOS"));
                    try {
                        // An SOS tap opens MessageActivity even when deviceId is empty. A non-SOS
                        // tap with no deviceId opens nothing.
                        if ("1".equals(isSOS)) {
                            Intent intent = new Intent(context, MessageActivity.class);
                            // An open MessageActivity is finished first so the new one starts with
                            // this push's deviceId. The SOS path also dismisses and clears any SOS
                            // dialog, and a failure there is only printed.
                            if (AppApplication.mTaskTopActivity instanceof MessageActivity) {
                                AppApplication.mTaskTopActivity.finish();
                            }
                            if (BaseActivity.mSosDialog != null) {
                                try {
                                    BaseActivity.mSosDialog.dismiss();
                                    BaseActivity.mSosDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("deviceId", deviceId);
                            context.startActivity(intent);
                        } else if (!TextUtils.isEmpty(deviceId)) {
                            Intent intent = new Intent(context, MessageActivity.class);
                            if (AppApplication.mTaskTopActivity instanceof MessageActivity) {
                                AppApplication.mTaskTopActivity.finish();
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("deviceId", deviceId);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
