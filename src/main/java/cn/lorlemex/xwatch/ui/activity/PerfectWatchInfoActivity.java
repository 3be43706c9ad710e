/*
 * Collects a nickname, an avatar and, when no watch number is passed in, a SIM number for a
 * device, checks them when the title bar's right button is pressed, and passes them to the
 * presenter to add the watch. startActivity supplies the device ID and number as extras, which
 * onCreate reads. The avatar starts as a themed default and is replaced by any cropped image
 * delivered through onActivityResult. On success the presenter calls addWatchSuccess, which
 * records the device, may set guide flags and opens PerfectYourInfoActivity.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.ChangeAvatarHelper;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.listener.BaseTextChangedListener;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.base.BaseTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.PerfectWatchInfoPresenter;
import cn.lorlemex.xwatch.ui.view.IPerfectWatchInfoView;
import cn.lorlemex.xwatch.ui.widget.CircleImageView;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StringUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

public class PerfectWatchInfoActivity extends BaseTitleActivity implements  View.OnClickListener, IPerfectWatchInfoView {

    /**
     * Both extra keys are written by startActivity and read back in onCreate, so the two must stay
     * in step.
     */
    private static final String EXTRA_NAME_DEVICE_ID = "deviceId";
    private static final String EXTRA_NAME_WATCH_PHONE_NUM = "watchPhoneNum";
    @Bind(R.id.sd_avatar)
    CircleImageView mSdAvatar;
    @Bind(R.id.et_boby_nickname)
    EditText mEtBabyNickname;
    @Bind(R.id.et_sim_card_number)
    EditText mEtSimCardNumber;


    private String mDeviceID;
    private String mWatchPhoneNum;

    /**
     * Created when the activity object is built, with this activity as its view, so results come
     * back through the IPerfectWatchInfoView methods such as addWatchSuccess.
     */
    private PerfectWatchInfoPresenter mPerfectWatchInfoPresenter = new PerfectWatchInfoPresenter(this);

    /**
     * A null activity makes this do nothing. A null or empty watchPhoneNum leaves the SIM field
     * editable in onCreate.
     */
    public static void startActivity(Activity activity, String deviceID, String watchPhoneNum) {
        if (activity != null) {
            Intent intent = new Intent(activity, PerfectWatchInfoActivity.class);
            intent.putExtra(EXTRA_NAME_DEVICE_ID, deviceID);
            intent.putExtra(EXTRA_NAME_WATCH_PHONE_NUM, watchPhoneNum);
            activity.startActivity(intent);
        }
    }

    private Bitmap mAvatarBitmap;//选中的或使用的默认头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_perfect_watch_info);
        ButterKnife.bind(this);
        initTitleView();
        setListener();

        mDeviceID = getIntent().getStringExtra(EXTRA_NAME_DEVICE_ID);
        mWatchPhoneNum = getIntent().getStringExtra(EXTRA_NAME_WATCH_PHONE_NUM);
        // Decoded and taken as the avatar now; the posted runnable shows it about 100 ms later,
        // unless onDestroy has unbound the view by then.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy));
        mAvatarBitmap = bitmap;
        AppApplication.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSdAvatar != null) {
                    mSdAvatar.setImageBitmap(bitmap);
                }
            }
        }, 100);

        // A known number is shown and locked. The enabled state then tells the right-button
        // handler whether to validate the field and whether to send it as phone.
        if (TextUtils.isEmpty(mWatchPhoneNum)) {
            mEtSimCardNumber.setEnabled(true);
        } else {
            mEtSimCardNumber.setText(mWatchPhoneNum);
            mEtSimCardNumber.setEnabled(false);
        }
    }

    private void initTitleView() {
        this.mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.next_step));
        this.mTitleLayout.setTitleTxt(ResUtil.getString(R.string.perfect_watch_info_title));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first one that fails shows its toast and stops.
                // Example: logged in, nickname "Tom", device ID set, SIM field enabled with "12a"
                // gives the format-error toast, while "138" reaches addWatch.
                if (TextUtils.isEmpty(UserManager.getUserId())) {
                    ToastUtil.shortToast(R.string.please_login);
                } else if (TextUtils.isEmpty(mEtBabyNickname.getText())) {
                    ToastUtil.shortToast(R.string.nickname_cannot_be_empty);
                } else if (TextUtils.isEmpty(mDeviceID)) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else if (mEtSimCardNumber.isEnabled() && TextUtils.isEmpty(mEtSimCardNumber.getText())) {
                    ToastUtil.shortToast(R.string.please_input_baby_watch_sim);
                } else if (mEtSimCardNumber.isEnabled() && !TextUtils.isEmpty(mEtSimCardNumber.getText()) && !StringUtil.isNumber(mEtSimCardNumber.getText().toString())) {
                    ToastUtil.shortToast(R.string.input_sim_card_format_error);
                } else {
                    // phone stays null when the field is disabled, because the number came from
                    // the extras. The last argument always carries the field's trimmed text, which
                    // in that case is the number set in onCreate.
                    String phone = null;
                    if (mEtSimCardNumber.isEnabled()) {
                        phone = mEtSimCardNumber.getText().toString().trim();
                    }
                    mPerfectWatchInfoPresenter.addWatch(UserManager.getUserId(), mDeviceID, mEtBabyNickname.getText().toString().trim(), mAvatarBitmap, phone,mEtSimCardNumber.getText().toString().trim());
                    // The dialog is shown right after addWatch is called, without waiting for the
                    // presenter's result.
                    showFinishableDialog();
                }
            }
        });
    }

    private void setListener() {
        this.mEtBabyNickname.addTextChangedListener(new BaseTextChangedListener(10, mEtBabyNickname));
    }

    @OnClick({R.id.sd_avatar})
    @Override
    public void onClick(View v) {
        // Only the avatar ID is handled, and any other view ID falls through with no effect.
        switch (v.getId()) {
            case R.id.sd_avatar://changed bitmap
                ChangeAvatarHelper.showPop(this, mContentView);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper gets every activity result. Only a non-null bitmap replaces the stored avatar
        // and the displayed image; otherwise the previous or default avatar is kept.
        ChangeAvatarHelper.onActivityResult(this, 130, 130, requestCode, resultCode, data, new ChangeAvatarHelper.OnCROPResultCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                if (bitmap != null) {
                    mAvatarBitmap = bitmap;
                    mSdAvatar.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the view fields, which is what the delayed avatar runnable in onCreate
        // checks before touching mSdAvatar.
        ButterKnife.unbind(this);
    }

    @Override
    public void addWatchSuccess(Device device) {
        DeviceManager.addDevice(device);
        // The guide flags are written only when "showed_add_guide" reads false or is not yet
        // stored, since it defaults to false.
        boolean isShowAlready = PreferenceManager.getInstance(getApplication(), "config").getSharedBoolean("showed_add_guide", false);
        if (!isShowAlready) {
            PreferenceManager.getInstance(getApplication(), "config").putSharedBoolean("show_add_guide", true);
            PreferenceManager.getInstance(getApplication(), "config").putSharedBoolean("FunctionActivity", true);
        }
        // Moves on with the device ID from the extras together with the device returned by the
        // presenter.
        PerfectYourInfoActivity.startActivity(this, mDeviceID, device);
    }

}
