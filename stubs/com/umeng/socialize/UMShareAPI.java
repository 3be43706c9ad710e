// Stand-in for the UMeng share SDK's com.umeng.socialize.UMShareAPI: the share service of the
// application. It keeps the last share (for tests); the platforms' sign-on results that come back
// through onActivityResult have nothing to answer here, since ShareAction answers at once.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    private final Context context;
    ShareAction lastShare;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new UMShareAPI(app);
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** For tests: the last share (platform, text, title, target url, image), null before any. */
    public ShareAction getLastShare() {
        return lastShare;
    }
}
