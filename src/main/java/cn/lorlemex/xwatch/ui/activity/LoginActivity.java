/*
 * Login screen: it prefills the phone and password fields, lets the user toggle password
 * visibility, and sends a User.login request built in loginWithServer. doLogin checks the two
 * fields and calls loginWithServer, which posts the request through RetrofitUtils. The callback
 * then either shows a failure toast, or stores the returned UserInfo, saves the credentials
 * locally, registers a push alias and switches to MainActivity. The isLoggin flag blocks a second
 * request while one is pending; the callback or a 6-second timer clears it. isDestroy, set in
 * onDestroy, makes late callbacks return without touching the screen.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.AppApplication;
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
import cn.lorlemex.xwatch.util.StatisticsUtil;
import cn.lorlemex.xwatch.util.StringUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseTitleActivity{
    /**
     * 传递 "是否是第一个登陆界面" 的Key
     */
    public static final String EXTRA_KEY_IS_FIRST_ACTIVITY = "isFirstActivity";
    /**
     * These seven fields are filled by LoginActivity$$ViewBinder when ButterKnife.bind(this) runs
     * in onCreate, and are null before that.
     */
    @Bind(R.id.bubble_tip)
    ImageView mBubbleTip;
    @Bind(R.id.et_phone)
    EditText mEtPhone;
    @Bind(R.id.et_password)
    ExtEditText mEtPassword;
    @Bind(R.id.tv_login)
    TextView mTvLogin;
    @Bind(R.id.tv_register)
    TextView mTvRegister;
    @Bind(R.id.tv_extra_enter)
    TextView mTvExtraEnter;
    @Bind(R.id.iv_cartoon)
    ImageView mIvCartoon;
    //是否显示密码
    private boolean mShowPassword;
    //看见是否正在登陆，以此来防止重复点击登陆引起的多次请求 tag
    private boolean isLoggin = false;
    //页面是否已经销毁，保证网络请求在页面销毁后的安全性
    private boolean isDestroy;

    /**
     * Order matters here: the layout must be set before ButterKnife.bind can find the views, and
     * initView and the cartoon image both use fields that bind fills.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_register_login);

        StatisticsUtil.onEvent(this, "Login_Interface_PV");

        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        mIvCartoon.setImageResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.img_login_pander1));
    }

    private void initView() {
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.login));
        //在这里显示本地已经存储的用户名
        if (LocalAccountHelper.hasLocalAccount()){
            String localUsername = LocalAccountHelper.getLocalUsername();
            if (!TextUtils.isEmpty(localUsername)){
                mEtPhone.setText(localUsername);
                // Moves the cursor to the end of the prefilled text, so typing appends to it.
                mEtPhone.setSelection(localUsername.length());
            }
            mEtPassword.setText(LocalAccountHelper.getLocalPassword());
        }
        //点击右侧图标切换密码可见性
        mEtPassword.setDrawableRightListener(new ExtEditText.DrawableRightListener(){
            @Override public void onDrawableRightClick(View view) {
                // mShowPassword holds the state before this tap: false means the password is
                // hidden now, so this branch reveals it and shows the open-eye icon. The flag is
                // flipped only after either branch has run.
                if (!mShowPassword){
                    //显示密码
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password,0,R.mipmap.icon_login_openeyes,0);
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Both branches put the cursor back at the end after changing the input type.
                    mEtPassword.setSelection(mEtPassword.length());
                }else {
                    //隐藏密码
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password,0,R.mipmap.icon_login_closeeyes,0);
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mEtPassword.setSelection(mEtPassword.length());
                }
                mShowPassword = !mShowPassword;
            }
        });
        mTvExtraEnter.setVisibility(View.VISIBLE);
        mTvExtraEnter.setText(ResUtil.getString(R.string.forget_pwd));

        // A missing extra counts as true: the register link is shown and the title's back button
        // is hidden. Passing false hides the register link and keeps the back button.
        boolean isFirstActivity = getIntent().getBooleanExtra(EXTRA_KEY_IS_FIRST_ACTIVITY, true);
        if (!isFirstActivity){
            mTvRegister.setVisibility(View.GONE);
        } else {
            mTvRegister.setVisibility(View.VISIBLE);
            mTitleLayout.hideLeftBtn();
        }
        //忘记密码点击
        mTvExtraEnter.setOnClickListener(new LimitClickOnClickListener() {
            @Override public void onLimitClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RetrievePasswordActivity.class);
                // The typed phone is passed on to RetrievePasswordActivity under "phone" only when
                // the field is non-empty.
                if(!TextUtils.isEmpty(mEtPhone.getText().toString())) {
                    intent.putExtra("phone", mEtPhone.getText().toString());
                }
                startActivity(intent);
            }
        });
        //登陆按钮onClick
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                doLogin();
            }
        });
        //注册按钮onClick
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(RegisterActivity.class);
            }
        });
        //处理从注册界面传递的Phone
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)){
            mEtPhone.setText(phone);
            mEtPhone.setSelection(phone.length()); //设置光标

        }
    }

    //登陆
    private void doLogin() {
        // Returns quietly if the views are not bound.
        if (mEtPhone == null || mEtPassword == null || mTvLogin == null){
            //如果控件中有空值或 "登陆按钮"为空  就直接返回
            return;
        }
        String mUser = mEtPhone.getText().toString().trim();
        String mPassword = mEtPassword.getText().toString().trim();
        // Both fields are trimmed first, so input made only of spaces counts as empty and gives
        // the check_input toast.
        if(!TextUtils.isEmpty(mUser) && !TextUtils.isEmpty(mPassword)){
            //如果两个必要字段都有值，则开始进行登陆


            //若登陆6秒后未返回，则将isLoggin变为false
            AppApplication.runUiThread(new Runnable() {
                @Override public void run() {
                    isLoggin = false;
                }
            },6000);
            // The phone number is passed as both thirdId and nickName. Of all these arguments,
            // only thirdId and pwd reach the request.
            loginWithServer(LoginActivity.this,SHARE_MEDIA.SMS,"","",mUser.trim(),mUser.trim(),mPassword.trim(),"","");


        }else{
            //有必要字段未填写完整，进行提示
            ToastUtil.shortToast(ResUtil.getString(R.string.check_input));
        }
    }
/**
 * 与服务器至少交互一次的登录
 */
public void loginWithServer(Activity activity, SHARE_MEDIA sm, String token, String expires, String thirdId, String nickName, String pwd, String smsCode, String ref) {
    // A second call while a request is pending only shows a toast; no dialog is opened and no
    // request is sent.
    if (isLoggin) {  //已经在登陆中，显示 “正在登录”
        ToastUtil.shortToast(R.string.logging);
        return;
    }
    isLoggin = true;  //置isLoggin为true
    //显示登录中弹窗，开始登录
    showFinishableDialog();
    SHARE_MEDIA type = SHARE_MEDIA.SMS;
    if (!(sm == SHARE_MEDIA.SINA || sm == SHARE_MEDIA.WEIXIN)) {
        if (sm == SHARE_MEDIA.SMS) {
            type = SHARE_MEDIA.SMS;
        }
    }
    // Starts from PosterUtil's base parameters and adds the login command, the password, the
    // device type and the username to them.
    JSONObject paramBuild = PosterUtil.getParamBuild2();
    try {
        paramBuild.put("cmd", "User.login");
        // Only the value returned by StringUtil.string2MD5 is sent. The raw pwd is what
        // saveUsernameAndPwd stores on success, and what initView later reads back into the
        // password field.
        paramBuild.put("password",StringUtil.string2MD5(pwd));
        paramBuild.put("deviceType", "android");
        paramBuild.put("username", thirdId);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<UserInfo>() {

        @Override
        public void onSucceed(UserInfo data) {
            //如果页面在请求过程中已经销毁则return
            if (isDestroy){
                return;
            }
            dismissDialog();
            isLoggin = false;
            //服务端返回成功
            if (data != null) {
                data.setLogin(true);
            }
            // A response counts as a failed login when it is null, has a userId of zero or less,
            // or has an empty SPSSID. In that case only the login_failure toast is shown and
            // nothing is saved.
            if (data == null || data.getUserId() <= 0 || TextUtils.isEmpty(data.getSPSSID())) {
                //拦截到异常情况，显示 “登录失败”
                ToastUtil.shortToast(ResUtil.getString(R.string.login_failure));
                return;
            }
            //网络成功，并且确实成功了
            // 发布登录成功事件
            StatisticsUtil.onEvent(LoginActivity.this, "Login_Success");
            // LoginSucceedEvent is posted before UserManager.mUserInfo and the saved user info are
            // updated.
            EventBus.getDefault().post(new LoginSucceedEvent());
            //保存用户名密码
            LocalAccountHelper.saveUsernameAndPwd(thirdId,pwd);
            //保存用户信息到内存和文件
            UserManager.mUserInfo = data;
            LocalAccountHelper.saveCurrentUserInfo(data);
            //注册推送别名
            UMPushHelper.addAlias(String.valueOf(data.getUserId()));

            // 进入主界面
            startActivityAndFinishSelf(MainActivity.class);
        }

        // A failed request only dismisses the dialog and clears isLoggin; no toast is shown here.
        @Override public void onFailed(Throwable e) {
            //如果页面在请求过程中已经销毁则return
            if (isDestroy){
                return;
            }
            dismissDialog();
            isLoggin = false;
        }
    });
}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy. Both request callbacks check this flag before doing anything
        // else.
        isDestroy = true;
        //通过 isDestroy 标记页面已销毁，避免请求返回后继续操作页面
    }
}
