// Stand-in for the UMeng push SDK's com.umeng.message.UHandler: a handler the push agent gives
// messages to (the message handler, the notification click handler).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage msg);
}
