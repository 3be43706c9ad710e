/*
 * Broadcast receiver that passes each broadcast's context to HttpNetUtil.INSTANCE.setConnected,
 * ignoring the intent's contents.
 */
package cn.lorlemex.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lorlemex.net.retrofitutil.HttpNetUtil;

public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        HttpNetUtil.INSTANCE.setConnected(context);
    }
}
