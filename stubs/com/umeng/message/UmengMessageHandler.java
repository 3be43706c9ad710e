// Stand-in for the UMeng push SDK's com.umeng.message.UmengMessageHandler: the message handler the
// app subclasses. handleMessage sends a custom message to dealWithCustomMessage and any other to
// dealWithNotificationMessage, whose default shows the notification (PushAgent keeps it, and it is
// posted to the system's notification manager).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler implements UHandler {

    @Override
    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    /** 自定义消息默认不做处理 */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** 默认在通知栏显示 */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        PushAgent.getInstance(context).showNotification(msg);
    }
}
