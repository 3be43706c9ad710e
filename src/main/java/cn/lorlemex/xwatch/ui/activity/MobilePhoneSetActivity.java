/*
 * Settings screen that shows the logged-in account and the app version, and turns taps on its rows
 * into actions. onCreate inflates the layout, lets ButterKnife fill the bound fields, then sets
 * the account and version text. Every tap arrives in onClick, which branches on the view id: it
 * opens a web page in WebViewFragment, shows a share dialog, asks the server to clear the current
 * device's messages, starts feedback, opens the store listing, or logs out. Shared state comes
 * from DeviceManager.curDevice and UserManager, and logging out clears local account and device
 * data.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.feedback.FeedbackHelper;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.helper.UMPushHelper;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.fragment.WebViewFragment;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.DeviceUtil;
import cn.lorlemex.xwatch.util.LogUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.ToastUtil;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilePhoneSetActivity extends BaseNavTitleActivity {

    /**
     * Bound fields are package-private rather than private so the generated binder can assign them
     * directly.
     */
    @Bind(R.id.tv_buy)
    TextView mTvBuy;
    @Bind(R.id.tv_share)
    TextView mTvShare;
    @Bind(R.id.tv_clear_message)
    TextView mTvClearMessage;
    @Bind(R.id.tv_trouble_shooting)
    TextView mTvTroubleShooting;
    @Bind(R.id.tv_feedback)
    TextView mTvFeedback;
    @Bind(R.id.tv_comment)
    TextView mTvComment;
    @Bind(R.id.tv_user_agreement)
    TextView mTvUserAgreement;
    @Bind(R.id.tv_mobile_phone)
    TextView mTvMobilePhone;
    /**
     * Despite its name, this field holds the ll_mobile_phone row.
     */
    @Bind(R.id.ll_mobile_phone)
    LinearLayout mLlVersionUpdate;
    @Bind(R.id.tv_log_off)
    TextView mTvLogOff;

    @Bind(R.id.ll_mobile_version)
    LinearLayout mLlVersionApp;
    @Bind(R.id.tv_version_code)
    TextView mTvAppVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(false);
        super.setContentView(R.layout.activity_mobile_phone_set);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout; before this call every bound field is null.
        ButterKnife.bind(this);
        initTitleView();

        // Both checks must pass to show the stored username. For example, a logged-in user whose
        // stored username is empty still sees the not-logged-in text.
        if (UserManager.isLogin() && !TextUtils.isEmpty(LocalAccountHelper.getLocalUsername())) {
            mTvMobilePhone.setText(LocalAccountHelper.getLocalUsername());
        } else {
            mTvMobilePhone.setText(ResUtil.getString(R.string.no_login));
        }

        mTvAppVersionCode.setText(DeviceUtil.getAppVersionName(this));

        // Updates the share SDK's platform configuration with this activity before the share
        // action in onClick can use it.
        PlatformConfig.updateConfig(this);
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.mobile_phone_set));
    }

    @OnClick({R.id.tv_buy, R.id.tv_share, R.id.tv_clear_message, R.id.tv_trouble_shooting,
            R.id.tv_feedback, R.id.tv_comment, R.id.tv_user_agreement, R.id.ll_mobile_phone,
            R.id.tv_log_off, R.id.offline_map})
    public void onClick(View view) {
        // A new bundle is built on every tap, but only the web-page branches fill in its "url" and
        // "title" before passing it to WebViewFragment.
        Bundle webbundle = new Bundle();
        switch (view.getId()) {
            case R.id.tv_buy:
                StatisticsUtil.onEvent(this, "Buy_Watch");
                webbundle.putString("url",
                        "http://shop.vendor.example/jump.html?type=buy");
                webbundle.putString("title", ResUtil.getString(R.string.buy_watch));
                startFragment(WebViewFragment.class, webbundle);
                break;
            case R.id.tv_share:
                StatisticsUtil.onEvent(this, "Share_App");
                // The dialog reports the platform the user picked. The callback then builds one
                // share with text, a link, a title and an image for that platform.
                DialogHelper.showShareDialog(MobilePhoneSetActivity.this,
                        new DialogHelper.OnShareIconClickListener() {
                            @Override
                            public void onShareIconClick(SHARE_MEDIA shareMedia) {
                                try {
                                    UMImage imageurl = new UMImage(MobilePhoneSetActivity.this, R.mipmap.icon_share_image);
                                    String title = "小邦儿童手表——保障孩子安全";
                                    // The share callbacks only log the result or the error, and a
                                    // cancel is ignored. The surrounding catch prints any
                                    // exception so that a failed share does not crash the screen.
                                    new ShareAction(MobilePhoneSetActivity.this).setPlatform(shareMedia).setCallback(new UMShareListener() {
                                        @Override
                                        public void onResult(SHARE_MEDIA share_media) {
                                            LogUtil.d(share_media.toString());
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                            LogUtil.d(throwable.toString());
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA share_media) {

                                        }
                                    }).withText(ResUtil.getString(R.string.share_text))
                                            .withTargetUrl("http://app.vendor.example/html/share.html")
                                            .withTitle(title)
                                            .withMedia(imageurl)
                                            .share();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case R.id.tv_clear_message:
                // Clearing needs a selected device. With none, the user only sees a toast and no
                // request is sent.
                if (DeviceManager.curDevice != null) {
                    DialogHelper.showContactHintDialog(this, ResUtil.getString(R.string.clear_message_hint),
                            new DialogHelper.OnChooseListener() {
                                @Override
                                public void onChooseConfirm() {
                                    StatisticsUtil.onEvent(MobilePhoneSetActivity.this, "Clear_All_Message");
                                    // The request names the command, the user and the current
                                    // device. If a put throws, the trace is printed and the
                                    // request is still sent with whatever keys were added.
                                    JSONObject paramBuild = PosterUtil.getParamBuild2();
                                    try {
                                        paramBuild.put("cmd", "Message.clear");
                                        paramBuild.put("userId", UserManager.getUserId());
                                        paramBuild.put("deviceId", DeviceManager.curDevice.deviceId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The progress dialog is shown before the post and dismissed
                                    // in both the success and failure callbacks, so it does not
                                    // stay on screen when the request ends.
                                    showFinishableDialog();
                                    RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Integer>() {
                                        @Override
                                        public void onSucceed(Integer integer) {
                                            try {
                                                // The locally cached messages for the device are
                                                // cleared only after the server confirms, so a
                                                // failed request leaves local data untouched.
                                                UserProfileSPUtils.clearMessageData(DeviceManager.curDevice.deviceId);
                                                ToastUtil.shortToast(ResUtil.getString(R.string.clear_success));
                                                dismissDialog();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailed(Throwable e) {
                                            try {
                                                dismissDialog();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onChooseCancel() {

                                }
                            }, false, false);
                } else {
                    ToastUtil.shortToast(R.string.please_select_device);
                }
                break;
            case R.id.tv_trouble_shooting:
                StatisticsUtil.onEvent(this, "Common_Question");
                webbundle.putString("url", "http://app.vendor.example/html/faq.html");
                webbundle.putString("title", ResUtil.getString(R.string.trouble_shooting));
                startFragment(WebViewFragment.class, webbundle);
                break;
            case R.id.tv_feedback:
                FeedbackHelper.start();
                break;
            case R.id.tv_comment:
                StatisticsUtil.onEvent(this, "Five_Score");
                goToPraise();
                break;
            case R.id.tv_user_agreement:
                webbundle.putString("url", "http://app.vendor.example/html/agreement.html");
                webbundle.putString("title", ResUtil.getString(R.string.user_eula));
                startFragment(WebViewFragment.class, webbundle);
                break;
            case R.id.tv_log_off:
                // The logout request is sent fire-and-forget: both callbacks are empty, so its
                // outcome never changes what happens next.
                JSONObject paramBuild = PosterUtil.getParamBuild2();
                try {
                    paramBuild.put("cmd", "User.logout");
                    RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Boolean>() {
                        @Override
                        public void onSucceed(Boolean aBoolean) {

                        }

                        @Override
                        public void onFailed(Throwable e) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Local logout runs at once without waiting for the server reply, so the user is
                // signed out locally even when the request fails or never reaches the server.
                loginOut();
                break;
        }
    }

    /**
     * Opens the store page for this app's own package id. resolveActivity checks whether any app
     * can handle the market link first, which avoids starting an intent nothing can receive and
     * shows a toast instead.
     */
    private void goToPraise() {
        Uri uri = Uri.parse("market://details?id=cn.lorlemex.xwatch");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the store page in its own task rather than on top of this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtil.shortToast(this, R.string.comment_no_app);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind nulls the fields set in onCreate so the destroyed activity no longer references
        // its views.
        ButterKnife.unbind(this);
    }

    /***
     * 清除登录状态
     */
    private void loginOut() {
        // Ends the session in this order: MainActivity's logoff, then the device cache, then the
        // stored user info, then the push alias keyed by the user id.
        MainActivity.logoff(MobilePhoneSetActivity.this);
        DeviceManager.clearCache();
        LocalAccountHelper.clearCurrentUserInfo();
        // UMPush移除别名
        UMPushHelper.removeAlias(UserManager.getUserId());
    }
}
