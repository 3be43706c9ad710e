/*
 * Shares an image with text to one Umeng platform, and keeps the UMShareAPI from the last share so
 * the activity result can be forwarded to it.
 */
package cn.lorlemex.xwatch.util;

import android.graphics.Bitmap;

import cn.lorlemex.xwatch.ui.base.BaseActivity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享工具（友盟分享）
 */
public class ShareUtil {

    /**
     * 第一次分享前为 null；BaseActivity.onActivityResult 把第三方平台的返回交给它
     */
    private static UMShareAPI mShareAPI;

    public static UMShareAPI getShareAPI() {
        return mShareAPI;
    }

    /**
     * 分享计步结果：图片和文字分享到指定平台，结果只记日志
     */
    public static void shareStepData(BaseActivity activity, SHARE_MEDIA platform, Bitmap bitmap, String text) {
        // Replaced on each share with the instance for this activity.
        mShareAPI = UMShareAPI.get(activity);
        // The bitmap is passed to UMImage as given, with no scaling here.
        UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // Results and errors only reach LogUtil.d, so nothing shows when LogUtil.isDebug
                // is false; a cancel is ignored.
                LogUtil.d(share_media.toString());
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                LogUtil.d(throwable.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withText(text)
                .withMedia(image)
                .share();
    }
}
