/*
 * Holds the last known connectivity state in an enum singleton. Only setConnected refreshes it,
 * and until it runs both flags read false.
 */
package cn.lorlemex.net.retrofitutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态，由 NetWorkReceiver 在网络变化时刷新
 */
public enum HttpNetUtil {
    INSTANCE;

    private boolean isConnected;
    private boolean isWifi;

    public void setConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        isConnected = info != null && info.isConnected();
        // isConnected is tested first, so && stops before getType whenever info is null.
        isWifi = isConnected && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isWifi() {
        return isWifi;
    }
}
