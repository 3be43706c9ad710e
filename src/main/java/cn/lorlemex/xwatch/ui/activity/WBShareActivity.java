/*
 * Receives the Weibo share result through the Umeng callback base class and passes the response on
 * unchanged.
 */
package cn.lorlemex.xwatch.ui.activity;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

    @Override
    public void onResponse(BaseResponse baseResponse) {
        super.onResponse(baseResponse);

    }
}
