/*
 * Registers a new account from a phone number, a texted verification code and a password, then
 * logs the user in. onCreate binds the views and initView wires their listeners. The code button
 * calls doSendSms, whose reply either starts a 60-second countdown or re-enables the button. The
 * register button runs doRegister, which checks the input and passes it to loginWithServer. Every
 * network callback returns early once onDestroy has set isDestroy, because by then the bound view
 * fields are null. A successful registration stores the account, posts LoginSucceedEvent and opens
 * the main screen.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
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
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.helper.UMPushHelper;
import cn.lorlemex.xwatch.model.UserInfo;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.base.BaseTitleActivity;
import cn.lorlemex.xwatch.ui.widget.ExtEditText;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.StringUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */

public class RegisterActivity extends BaseTitleActivity{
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
    @Bind(R.id.tv_extra_enter)
    TextView mTvExtraEnter;

    /**
     * Holds the running resend countdown so that onDestroy can cancel it; it is null until the
     * first code is sent, and null again after onDestroy.
     */
    private CountDownTimer countDownTimer;
    //默认密码隐藏
    private boolean mShowPassword;
    /**
     * Set last in onDestroy; every request callback checks it first, so a late reply never writes
     * to view fields that unbind has already set to null.
     */
    private boolean isDestroy = false;
    /**
     * A successful login anywhere closes this screen too, but events arrive only while the
     * activity is registered, which is between onCreate and onDestroy.
     */
    @Override
    public void onEventMainThread(LoginSucceedEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_register);
        StatisticsUtil.onEvent(this,"Register_Interface_PV");
        // Binding must come after setContentView and before initView, because initView uses the
        // bound fields at once.
        ButterKnife.bind(this);
        initView();
        PreferenceManager.getInstance().putSharedBoolean("First", false);
        EventBus.getDefault().register(this);
        mIvCartoon.setImageResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.img_login_pander3));
        mBubbleTip.setImageResource(R.mipmap.img_bubble3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick from writing to the code button after the views are
        // released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        isDestroy = true;
    }

    private void initView() {
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.register));

        mEtPassword.setDrawableRightListener(new ExtEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // While the field is masked, this shows the open-eye icon and visible text;
                // otherwise it restores the closed-eye icon and password masking. Both branches
                // put the cursor back at the end of the text.
                if (!mShowPassword){
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password,0,R.mipmap.icon_login_openeyes,0);
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length());
                }else {
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password,0,R.mipmap.icon_login_closeeyes,0);
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length());
                }
                mShowPassword = !mShowPassword;
            }
        });

        // Only when the screen was opened as the first activity is the direct-login link shown,
        // and in that case the title's back button is hidden.
        boolean isFirstActivity = getIntent().getBooleanExtra("isFirstActivity", false);
        if (!isFirstActivity){
            mTvExtraEnter.setVisibility(View.GONE);
        }else{
            mTvExtraEnter.setVisibility(View.VISIBLE);
            mTitleLayout.hideLeftBtn();
        }
        mTvExtraEnter.setText(ResUtil.getString(R.string.login_direct));
        mTvExtraEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // Passes the typed phone number, untrimmed, to the login screen only if something
                // was entered.
                if (!TextUtils.isEmpty(mEtPhone.getText().toString())){
                    intent.putExtra("phone",mEtPhone.getText().toString());
                }
                startActivity(intent);
            }
        });

        mLlSmsCode.setVisibility(View.VISIBLE);
        mTvGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    ToastUtil.shortToast(ResUtil.getString(R.string.phone_num_empty));
                    return;
                }
                // The button is disabled before the request so repeated taps cannot send several
                // codes. sendSmsError or the end of the countdown enables it again.
                mTvGetSmsCode.setEnabled(false);
                doSendSms(phone);
            }
        });

        mTvLogin.setText(ResUtil.getString(R.string.register));
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

    }

    private void doSendSms(String phone){
        mTvGetSmsCode.setText(R.string.send_in);
        // A JSONException while filling the parameters is only printed, and the request is still
        // posted with whatever fields were added.
        JSONObject paramBuilder = PosterUtil.getParamBuild2();
        try {
            paramBuilder.put("phone", phone);
            paramBuilder.put("type", "register");
            paramBuilder.put("cmd", "User.getVerifyCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuilder.toString(), new LorleMexSubscriber<Boolean>() {
            @Override
            public void onSucceed(Boolean aBoolean) {
                if (isDestroy)
                    return;
                sendSmsSuccess();
                ToastUtil.shortToast(ResUtil.getString(R.string.send_success));
            }

            @Override
            public void onFailed(Throwable e) {
                if (isDestroy)
                    return;
                sendSmsError();
            }

            @Override
            public void _errNoNet() {
                super._errNoNet();
                if (isDestroy)
                    return;
                sendSmsError();
            }

            @Override
            public void _errServer() {
                super._errServer();
                if (isDestroy)
                    return;
                sendSmsError();
            }
        });
    }

    private void sendSmsSuccess(){
        // Counts down 60 seconds in one-second ticks, and the label shows the whole seconds left.
        // For example, 45000 ms remaining gives 45 followed by the countdown text. The button
        // stays disabled the whole time and is re-enabled, with the resend text, when the count
        // finishes.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvGetSmsCode.setText((millisUntilFinished / 1000)
                        + ResUtil.getString(R.string.count_down_timer));
            }

            @Override
            public void onFinish() {
                mTvGetSmsCode.setText(R.string.resend);
                mTvGetSmsCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }
    /**
     * Lets the user try again at once, and shows the failure text in place of the sending label.
     */
    private void sendSmsError(){
        mTvGetSmsCode.setEnabled(true);
        mTvGetSmsCode.setText(R.string.send_failure);
    }

    private void doRegister(){
        // Returns quietly once the views are unbound, because the fields are then null.
        if (mEtPhone == null || mEtPassword == null || mEtSmsCode == null){
            return;
        }

        String mobile = mEtPhone.getText().toString();
        String smsCode = mEtSmsCode.getText().toString();
        String password = mEtPassword.getText().toString();

        // The checks run in the order phone, code, password, then password length, and only the
        // first failure is shown.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.shortToast(R.string.input_phone);
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.shortToast(R.string.input_sms_code);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.shortToast(R.string.input_password1);
            return;
        }

        // Length is measured on the text as typed, before the trim applied when sending; five
        // characters, such as "abc12", are rejected.
        if (password.length() < 6) {
            ToastUtil.shortToast(R.string.password_short);
            return;
        }

        // The trimmed phone number is passed as both the user name and the nickname argument.
        loginWithServer(this, SHARE_MEDIA.SMS, "", "", mobile.trim(), mobile.trim(), password.trim(), smsCode.trim(), "register");
    }

    /**
     * Sends thirdId as the user name, the MD5 hash of pwd, and smsCode, under the User.register
     * command. A dialog stays up until the reply arrives.
     */
    public void loginWithServer(Activity activity, SHARE_MEDIA sm, String token, String expires, String thirdId, String nickName, String pwd, String smsCode,String ref) {
        showFinishableDialog();
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd","User.register");
            paramBuild.put("password",StringUtil.string2MD5(pwd));
            paramBuild.put("verifyCode",smsCode);
            paramBuild.put("username",thirdId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<UserInfo>() {
            @Override
            public void onSucceed(UserInfo userInfo) {
                if (isDestroy)
                    return;
                dismissDialog();
                // A reply counts as a logged-in account only if it has a positive user id and a
                // non-empty SPSSID. Any other reply, including null, opens the login screen
                // instead.
                if (userInfo != null){
                    userInfo.setLogin(true);
                }
                //有userId并且有spssid
                //进MainActivity
                if (userInfo != null && userInfo.getUserId()>0 && !TextUtils.isEmpty(userInfo.getSPSSID())) {
                    // Saves the user name together with pwd as it was passed in. The user info is
                    // then kept both in memory and locally, and the user id becomes the push
                    // alias.
                    LocalAccountHelper.saveUsernameAndPwd(thirdId, pwd);
                    UserManager.mUserInfo = userInfo;
                    LocalAccountHelper.saveCurrentUserInfo(userInfo);

                    UMPushHelper.addAlias(String.valueOf(userInfo.getUserId()));
                    // This event also reaches onEventMainThread in this activity, which finishes
                    // it.
                    EventBus.getDefault().post(new LoginSucceedEvent());

                    startActivityAndFinishSelf(MainActivity.class);
                }else{
                    startActivityAndFinishSelf(LoginActivity.class);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // On failure only the dialog is closed, and the user stays on this screen with the
                // input intact.
                if (isDestroy)
                    return;
                dismissDialog();
            }
        });
    }

}
