// Stand-in for the UMeng share SDK's com.umeng.socialize.media.WBShareCallBackActivity: the screen
// Sina Weibo returns to after a share. Weibo can't be had here; a response closes the screen.
package com.umeng.socialize.media;

import android.app.Activity;

import com.sina.weibo.sdk.api.share.BaseResponse;

public class WBShareCallBackActivity extends Activity {

    public void onResponse(BaseResponse baseResponse) {
        finish();
    }
}
