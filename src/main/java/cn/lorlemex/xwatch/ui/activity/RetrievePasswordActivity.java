/*
 * Drives the password reset screen. The user enters a phone number, asks for an SMS code, types
 * the code and a new password, and confirms. Requesting a code starts a 60-second countdown on the
 * send label. Confirming posts a reset request, then either stores the returned account and opens
 * the main screen or falls back to the login screen. The isDestroy flag and the null checks keep
 * network callbacks that arrive after the activity is destroyed from touching views that unbind
 * has already nulled.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.LoginSucceedEvent;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.helper.UMPushHelper;
import cn.lorlemex.xwatch.model.UserInfo;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.base.BaseTitleActivity;
import cn.lorlemex.xwatch.ui.widget.ExtEditText;
import cn.lorlemex.xwatch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StringUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseTitleActivity {
    @Bind(R.id.iv_cartoon)
    ImageView mIvCartoon;
    @Bind(R.id.bubble_tip)
    ImageView mBubbleTip;
    @Bind(R.id.et_phone)
    EditText mEtPhone;
    @Bind(R.id.et_sms_code)
    EditText mEtSmsCode;
    @Bind(R.id.tv_get_sms_code)
    TextView mTvGetSmsCode;
    @Bind(R.id.ll_sms_code)
    LinearLayout mLlSmsCode;
    @Bind(R.id.et_password)
    ExtEditText mEtPassword;
    @Bind(R.id.tv_login)
    TextView mTvLogin;
    @Bind(R.id.tv_register)
    TextView mTvRegister;
    @Bind(R.id.tv_extra_enter)
    TextView mTvExtraEnter;
    /**
     * Starts false, so the first tap on the eye icon reveals the password. Each tap flips it after
     * the input type changes.
     */
    private boolean mShowPassword;
    /**
     * Created only after a code is sent successfully. onDestroy cancels it so later ticks don't
     * write to the label.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only after unbind has nulled the views. Every network callback checks it first, because
     * a reply can arrive after the screen has closed.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_register_login);
        ButterKnife.bind(this);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before unbind. Otherwise a pending onTick or onFinish could run
        // against a nulled mTvGetSmsCode.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        ButterKnife.unbind(this);
        isDestroy = true;
    }

    private void initView() {
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.retrieve_password));

        // Switches between a visible-text input type and a masked password type, and swaps the eye
        // icon to match. The selection is reset because changing the input type moves the cursor.
        mEtPassword.setDrawableRightListener(new ExtEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                if (!mShowPassword) {
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password, 0, R.mipmap.icon_login_openeyes, 0);
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length()); // 切换后将EditText光标置于末尾
                } else {
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password, 0, R.mipmap.icon_login_closeeyes, 0);
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length()); // 切换后将EditText光标置于末尾
                }
                mShowPassword = !mShowPassword;
            }
        });

        // Adapts the shared layout for this screen: the extra entry is hidden, the SMS code row is
        // shown, and the main button reads "confirm".
        mTvExtraEnter.setVisibility(View.GONE);
        mLlSmsCode.setVisibility(View.VISIBLE);
        mTvGetSmsCode.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                String phone = mEtPhone.getText().toString().trim();
                // Once a code is requested, the button stays disabled until sendSmsError or the
                // countdown's onFinish enables it again. Repeated taps therefore can't send
                // duplicate requests.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.phone_num_empty));
                } else {
                    // 请求发送验证码
                    mTvGetSmsCode.setEnabled(false);
                    doSendSms(phone);
                }
            }
        });
        mTvLogin.setText(R.string.confirm);
        mTvLogin.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                doRetrievePassword();
            }
        });

        mIvCartoon.setImageResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.img_login_pander2));
        mBubbleTip.setImageResource(R.mipmap.img_bubble2);

        // A phone number passed in the launching intent is filled in, with the cursor placed after
        // its last digit.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
            mEtPhone.setSelection(phone.length());
        }
    }

    private void doSendSms(String phone) {
        mTvGetSmsCode.setText(R.string.send_in);
        // A JSONException while filling in the parameters is only printed. The request is still
        // posted with whatever fields were set.
        JSONObject paramBuilder = PosterUtil.getParamBuild2();
        try {
            paramBuilder.put("phone", phone);
            paramBuilder.put("type", "retrieve");
            paramBuilder.put("cmd", "User.getVerifyCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuilder.toString(), new LorleMexSubscriber<Boolean>() {
            @Override
            public void onSucceed(Boolean aBoolean) {
                // On success the countdown starts; if the activity is already destroyed, nothing
                // happens.
                if (!isDestroy) {
                    sendSmsSuccess();
                    ToastUtil.shortToast(ResUtil.getString(R.string.send_success));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (!isDestroy) {
                    sendSmsError();
                }
            }

            // Failure, no network and server error all lead to sendSmsError, which enables the
            // button again so the user can retry.
            @Override
            public void _errNoNet() {
                super._errNoNet();
                if (!isDestroy) {
                    sendSmsError();
                }
            }

            @Override
            public void _errServer() {
                super._errServer();
                if (!isDestroy) {
                    sendSmsError();
                }
            }
        });
    }

    private void sendSmsSuccess() {
        // Counts down 60 s with one tick per second. The label shows whole seconds by integer
        // division plus a suffix string, so 45500 ms remaining displays as "45" followed by the
        // suffix.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mTvGetSmsCode.setText(millisUntilFinished / 1000 + ResUtil.getString(R.string.count_down_timer));
            }

            @Override
            public void onFinish() {
                mTvGetSmsCode.setText(R.string.resend);
                mTvGetSmsCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void sendSmsError() {
        mTvGetSmsCode.setEnabled(true);
        mTvGetSmsCode.setText(R.string.send_failure);
    }

    private void doRetrievePassword() {
        // The fields are null after unbind, so a late click does nothing rather than crashing.
        if (mEtPhone == null || mEtPassword == null || mEtSmsCode == null) {
            return;
        }
        String mobile = mEtPhone.getText().toString();
        String smsCode = mEtSmsCode.getText().toString();
        String password = mEtPassword.getText().toString();

        // The checks run in order: phone, then SMS code, then password, then length. Only the
        // first failing one shows a toast. A 5-character password passes the empty check but fails
        // the length check.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.shortToast(R.string.input_phone);
        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.shortToast(R.string.input_sms_code);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.shortToast(R.string.input_password1);
        } else if (password.length() < 6) {
            ToastUtil.shortToast(R.string.password_short);
        } else {
            // The trimmed phone number is passed both as the account id and as the nickname. The
            // token and expiry values are empty, and ref marks this as a reset.
            loginWithServer(this, SHARE_MEDIA.SMS, "", "", mobile.trim(), mobile.trim(), password.trim(), smsCode, "retrieve");
        }
    }

    /**
     * 重置密码，成功后保存账号并进入主页
     */
    public void loginWithServer(final Activity activity, final SHARE_MEDIA platform,
                                String token, String expires, final String thirdId, String nickName, final String pwd, String smsCode, String ref) {
        // The dialog opened here is closed in both the success and failure callbacks, but only
        // while the activity is alive.
        showFinishableDialog();
        final JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "User.resetpwd");

            // Only the MD5 digest of the password goes to the server. The plain value is kept in
            // pwd for the local save after success.
            paramBuild.put("password", StringUtil.string2MD5(pwd));
            paramBuild.put("verifyCode", smsCode);
            paramBuild.put("username", thirdId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<UserInfo>() {
            @Override
            public void onSucceed(UserInfo userInfo) {
                if (!isDestroy) {
                    dismissDialog();
                    if (userInfo != null)
                        userInfo.setLogin(true);
                    // Counts as a login only if the reply has a positive user id and a non-empty
                    // SPSSID. If so, it saves the phone and password locally, sets the global
                    // user, persists the user info, registers the user id as the push alias, and
                    // broadcasts LoginSucceedEvent before opening the main screen.
                    if (userInfo != null && userInfo.getUserId() > 0 && !TextUtils.isEmpty(userInfo.getSPSSID())) {
                        LocalAccountHelper.saveUsernameAndPwd(thirdId, pwd);
                        UserManager.mUserInfo = userInfo;
                        LocalAccountHelper.saveCurrentUserInfo(userInfo);
                        UMPushHelper.addAlias(String.valueOf(userInfo.getUserId()));
                        EventBus.getDefault().post(new LoginSucceedEvent());
                        startActivityAndFinishSelf(MainActivity.class);
                    } else {
                        // A reply without those fields still ends this screen, sending the user to
                        // log in with the new password.
                        startActivityAndFinishSelf(LoginActivity.class);
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed reset only closes the progress dialog, leaving the form as it was so
                // the user can try again.
                if (!isDestroy) {
                    dismissDialog();
                }
            }
        });
    }

}
