// Stand-in for the UMeng share SDK's com.umeng.socialize.PlatformConfig. The share platforms can't
// be had, so there are no platform keys to refresh.
package com.umeng.socialize;

import android.content.Context;

public class PlatformConfig {

    public static void updateConfig(Context context) {
    }
}
