/*
 * Settings screen for the device held in DeviceManager.curDevice. It shows the device's avatar,
 * nickname, SIM number and firmware, and it opens editors, a QR code of the device id, and a
 * delete confirmation. A WatchSettingPresenter does the requests and reports back through the
 * IWatchSettingView callbacks here. The volume and shake switches together form one alert mode
 * code: returnMode builds the code from the two switch states, and showCheck sets the switches
 * from a code. Around every programmatic setChecked the switch listeners are detached, so showing
 * a saved state never sends a new request. Flags block toggles until the config has loaded and
 * while a mode request is pending. EventBus events from other screens keep the nickname and avatar
 * current.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.ModifyAvatarSuccessEvent;
import cn.lorlemex.xwatch.event.ModifyDevNicknameEvent;
import cn.lorlemex.xwatch.helper.ChangeAvatarHelper;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.Powertime;
import cn.lorlemex.xwatch.model.Silence;
import cn.lorlemex.xwatch.model.WatchSet;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.ui.presenter.WatchSettingPresenter;
import cn.lorlemex.xwatch.ui.view.IWatchSettingView;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.ui.widget.TimeSelectorDialog;
import cn.lorlemex.xwatch.ui.widget.WheelViewDialog;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.RoleUtils;
import cn.lorlemex.xwatch.util.ToastUtil;
import cn.lorlemex.xwatch.util.UserProfileSPUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Implements OnCheckedChangeListener but leaves its own method empty. The switches use the three
 * listener fields declared further down instead.
 */
public class WatchSettingActivity extends BaseNavTitleActivity implements IWatchSettingView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.sd_watch_avatar)
    SimpleDraweeView mSdWatchAvatar;
    @Bind(R.id.rl_avatar)
    RelativeLayout mRlAvatar;
    @Bind(R.id.tv_nickname)
    TextView mTvNickname;
    @Bind(R.id.rl_nickname)
    RelativeLayout mRlNickname;
    @Bind(R.id.tv_sim_card)
    TextView mTvSimCard;
    @Bind(R.id.rl_sim_card)
    RelativeLayout mRlSimCard;
    @Bind(R.id.tv_watch_alert_volume_hint)
    TextView mTvWatchAlertVolumeHint;
    @Bind(R.id.tv_watch_alert_volume)
    TextView mTvWatchAlertVolume;
    @Bind(R.id.rl_watch_alert_volume)
    RelativeLayout mRlWatchAlertVolume;
    @Bind(R.id.tv_watch_alert_shake_hint)
    TextView mTvWatchAlertShakeHint;
    @Bind(R.id.tv_watch_alert_shake)
    TextView mTvWatchAlertShake;
    @Bind(R.id.rl_watch_alert_shake)
    RelativeLayout mRlWatchAlertShake;
    @Bind(R.id.tv_add_friend_function)
    TextView mTvAddFriendFunction;
    @Bind(R.id.tv_add_friend_function_hint)
    TextView mTvAddFriendFunctionHint;
    @Bind(R.id.switch_compat_add_friend_function)
    SwitchCompat mSwitchCompatAddFriendFunction;
    @Bind(R.id.tv_refuse_to_call)
    TextView mTvRefuseToCall;
    @Bind(R.id.tv_refuse_to_call_hint)
    TextView mTvRefuseToCallHint;
    @Bind(R.id.switch_compat_refuse_to_call)
    SwitchCompat mSwitchCompatRefuseToCall;
    @Bind(R.id.tv_watch_firmware_version)
    TextView mTvWatchFirmwareVersion;
    @Bind(R.id.tv_current_version)
    TextView mTvCurrentVersion;
    @Bind(R.id.tv_reset)
    TextView mTvReset;
    @Bind(R.id.switch_compat_alert_volume)
    SwitchCompat mSwitchCompatAlertVolume;
    @Bind(R.id.switch_compat_alert_shake)
    SwitchCompat mSwitchCompatAlertShake;
    @Bind(R.id.switch_compat_step_function)
    SwitchCompat mSwitchCompatStepFunction;

    /**
     * Filled once by initData from the volume_option string array.
     */
    private ArrayList<String> mVolumeOptionList;
    private WheelViewDialog mWheelViewDialog;
    private TimeSelectorDialog mTimeSelectorDialog;

    /**
     * Created along with the activity and given this activity as its view. Every result of the
     * presenter comes back through the IWatchSettingView methods below.
     */
    private WatchSettingPresenter mWatchSettingPresenter = new WatchSettingPresenter(this);
    private Device mDevice;

    /**
     * Half the display width, cast to int, e.g. 1080 gives 540. Because the field is static, it is
     * computed once when the class loads.
     */
    private static final int QR_CODE_BITMAP_WIDHT_AND_HEIGHT = (int) (DensityUtil.getDisplayWidth() * 0.5f);
    private String content;
    private Powertime mPowertime;
    private boolean mCostFlowHasNew;
    private boolean isFromMainActivity;
    /**
     * Set to true only in showDeviceConfig. Until then the volume and shake listeners undo any
     * toggle, and the step listener only shows a toast.
     */
    private boolean isLoadedDeviceConfig = false;
    /**
     * The volume and shake flags are set when a mode request is sent and cleared in both
     * setWatchAlertVolume callbacks. While either one is true, new toggles are refused.
     */
    private boolean isSettingAlertVolume = false;
    private boolean isSettingAlertShake = false;
    /**
     * Set in onDestroy after the views are unbound. modifyAvatarSuccess checks it before touching
     * the avatar view.
     */
    private boolean isDestroy = false;
    /**
     * Last alert config received, taken from showDeviceConfig or from a successful set.
     * setWatchAlertVolumeFailure restores the switches from it.
     */
    private Silence mDeviceConfig;
    /**
     * Mirror of the two switch states that returnMode combines. Only showCheck and the two switch
     * listeners change them.
     */
    private boolean isVolumCheck = false;
    private boolean isShakeCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_watch_setting);
        // With no extra the default is true, so leaving the screen then reopens MainActivity.
        isFromMainActivity = getIntent().getBooleanExtra("isMainActivity", true);
        // Must run before any bound field is used, and every step below reads those fields.
        ButterKnife.bind(this);
        mDevice = DeviceManager.curDevice;
        // With no device selected, the screen closes itself and opens MainActivity. The early
        // return skips the presenter calls and the EventBus registration.
        if (mDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            finish();
            startActivity(MainActivity.class);
            return;
        }
        // Read from the per-device profile preferences using the device id as the key.
        mCostFlowHasNew = UserProfileSPUtils.costFlowHasNew(mDevice.deviceId);
        initTitle();
        initData();
        addListener();
        initDeviceInfo();
        mWatchSettingPresenter.getWatchInfo(mDevice.deviceId);
        mWatchSettingPresenter.getWatchConfigInfo();
        // mTvReset ends up GONE whatever the role.
        if (RoleUtils.isAdmin(mDevice.role)) {
            mTvReset.setVisibility(View.GONE);
        } else {
            mTvReset.setVisibility(View.GONE);
        }
        // Registered last, so events are only delivered once the views and mDevice are set. The
        // two onEventMainThread methods receive them.
        EventBus.getDefault().register(this);
    }

    /**
     * Fills the header rows from mDevice, with fallbacks when a value is empty. The nickname
     * becomes "", the avatar becomes the themed default portrait, and the SIM row shows the empty
     * string resource. The firmware text is the current_version label followed directly by the
     * version with no separator.
     */
    private void initDeviceInfo() {
        if (!TextUtils.isEmpty(mDevice.deviceNickName)) {
            mTvNickname.setText(mDevice.deviceNickName);
        } else {
            mTvNickname.setText("");
        }

        if (!TextUtils.isEmpty(mDevice.deviceHeadImageUrl)) {
            mSdWatchAvatar.setImageURI(Uri.parse(mDevice.deviceHeadImageUrl));
        } else {
            mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)));
        }

        if (!TextUtils.isEmpty(mDevice.mDevicePhone)) {
            mTvSimCard.setText(mDevice.mDevicePhone);
        } else {
            mTvSimCard.setText(R.string.empty);
        }

        if (TextUtils.isEmpty(mDevice.mFirmware)) {
            mTvCurrentVersion.setText("");
        } else {
            mTvCurrentVersion.setText(ResUtil.getString(R.string.current_version) + mDevice.mFirmware);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only when another device with a non-empty id has become current does this screen close
        // and reopen, so that it reloads for that device. A same-id or missing current device
        // keeps this instance as it is.
        if (mDevice != null && DeviceManager.curDevice != null && !TextUtils.isEmpty(DeviceManager.curDevice.deviceId) && !DeviceManager.curDevice.deviceId.equals(mDevice.deviceId)) {
            finish();
            startActivity(WatchSettingActivity.class);
        }
    }

    @Override
    protected void onStart() {
        // Shows the nickname and phone from mDevice again each time the screen becomes visible,
        // for example after returning from the edit screens. The phone is written only when it is
        // non-empty, so the empty placeholder stays otherwise.
        super.onStart();
        if (mDevice != null) {
            mTvNickname.setText(mDevice.deviceNickName);
            if (!TextUtils.isEmpty(mDevice.mDevicePhone)) {
                mTvSimCard.setText(mDevice.mDevicePhone);
            }
        }
    }

    private void addListener() {
        // These two switches only check for a missing device. A click here sends no request and
        // does not undo the switch.
        mSwitchCompatAddFriendFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                }
            }
        });
        mSwitchCompatRefuseToCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                }
            }
        });
        // Volume and shake react to checked changes, not to clicks. Any programmatic setChecked
        // therefore fires these listeners unless they are detached first.
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(mAVCheckedChangeListener);
        mSwitchCompatAlertShake.setOnCheckedChangeListener(mSKCheckedChangeListener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Copies the resource array into a mutable list.
     */
    private void initData() {
        mVolumeOptionList = new ArrayList<>();
        for (String item : ResUtil.getStringArray(R.array.volume_option)) {
            mVolumeOptionList.add(item);
        }
    }

    private void initTitle() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.watch_setting));
        mTitleLayout.setRightButtonImg(R.mipmap.icon_2d_barcode);
        // The barcode button asks the presenter for a QR bitmap of the device id at the computed
        // size. The result arrives in showQRBitmap.
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    mWatchSettingPresenter.getQRBitmapByString(mDevice.deviceId, QR_CODE_BITMAP_WIDHT_AND_HEIGHT);
                }
            }
        });
        // Same exit behaviour as onBackPressed: reopen MainActivity when the screen came from
        // there, otherwise just finish.
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromMainActivity) {
                    finish();
                    startActivity(MainActivity.class);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isFromMainActivity) {
            finish();
            startActivity(MainActivity.class);
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void showQRBitmap(Bitmap image) {
        if (image != null) {
            DialogHelper.showQrDialog(this, image, mDevice.deviceId);
        }
    }

    @Override
    public void showWatchInfo() {
    }

    @Override
    public void setWatchAlertVolumeSucceed(Silence postDeviceConfig) {
        isSettingAlertVolume = false;
        isSettingAlertShake = false;
        dismissDialog();
        mDeviceConfig = postDeviceConfig;
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(null);
        mSwitchCompatAlertShake.setOnCheckedChangeListener(null);
        int state = postDeviceConfig.getMode();
        showCheck(state);
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(mAVCheckedChangeListener);
        mSwitchCompatAlertShake.setOnCheckedChangeListener(mSKCheckedChangeListener);
    }


    @Override
    public void setWatchAlertVolumeFailure() {
        // Clearing the flags lets the switches accept new toggles. The switches and their states
        // go back to the last saved mode; with none loaded, both show off as showDeviceConfig
        // shows them.
        isSettingAlertVolume = false;
        isSettingAlertShake = false;
        dismissDialog();
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(null);
        mSwitchCompatAlertShake.setOnCheckedChangeListener(null);
        showCheck(mDeviceConfig != null ? mDeviceConfig.getMode() : 4);
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(mAVCheckedChangeListener);
        mSwitchCompatAlertShake.setOnCheckedChangeListener(mSKCheckedChangeListener);
    }

    @Override
    public void setAddFriendFunctionSucceed(boolean checked) {
    }

    @Override
    public void setAddFriendFunctionFailure(boolean checked) {
    }

    @Override
    public void setCompatRefuseToCallSucceed(boolean checked) {
    }

    @Override
    public void setCompatRefuseToCallFailure(boolean checked) {
    }

    @Override
    public void modifyAvatarFailure(Bitmap bitmap) {
    }

    @Override
    public void modifyAvatarSuccess(final Bitmap bitmap) {
        ToastUtil.shortToast(ResUtil.getString(R.string.modify_succeed));
        try {
            if (!isDestroy) {
                ResUtil.setHierarchyByBitmap(mSdWatchAvatar, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDeviceConfig(WatchSet watchSet) {
        isLoadedDeviceConfig = true;
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(null);
        mSwitchCompatAlertShake.setOnCheckedChangeListener(null);
        if (watchSet.getSilence() != null) {
            mDeviceConfig = watchSet.getSilence();
            int state = watchSet.getSilence().getMode();
            showCheck(state);
        } else {
            mSwitchCompatAlertVolume.setChecked(false);
            mSwitchCompatAlertShake.setChecked(false);
        }

        mSwitchCompatAlertVolume.setOnCheckedChangeListener(mAVCheckedChangeListener);
        mSwitchCompatAlertShake.setOnCheckedChangeListener(mSKCheckedChangeListener);
        if (watchSet.getStep() != null) {
            // The step state is set before the step listener is attached here, so the first load
            // sends no step request.
            mSwitchCompatStepFunction.setChecked(watchSet.getStep().getState());
        } else {
            mSwitchCompatStepFunction.setChecked(false);
        }
        mSwitchCompatStepFunction.setOnCheckedChangeListener(mStepFunctionCheckedChangeListener);
    }

    /**
     * Reached through the binder for the bound rows. rl_watch_alert_volume has no case and falls
     * to default. The guard uses the global current device, not mDevice.
     */
    @OnClick({R.id.tv_delete, R.id.rl_avatar, R.id.rl_nickname, R.id.rl_sim_card, R.id.tv_reset, R.id.rl_watch_alert_volume})
    @Override
    public void onClick(View v) {
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_delete:
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    // Non-admins see delete_device_hint and admins see delete_device_admin_hint.
                    // Both paths delete rather than reset.
                    if (!RoleUtils.isAdmin(mDevice.role)) {
                        showDeleteDialog(ResUtil.getString(R.string.delete_device_hint), true);
                    } else {
                        if (RoleUtils.isAdmin(mDevice.role)) {
                            showDeleteDialog(ResUtil.getString(R.string.delete_device_admin_hint), true);
                        } else {
                            showDeleteDialog(ResUtil.getString(R.string.delete_device_hint), true);
                        }
                    }
                }
                break;
            case R.id.rl_avatar:
                // The popup's default-avatar choice decodes the themed boy icon. It then hands the
                // icon to the presenter through AppApplication.runUiThread with a 300 delay.
                ChangeAvatarHelper.showPopContainDefault(this, mBaseRootView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDevice == null) {
                            ToastUtil.shortToast(R.string.please_select_device);
                        } else {
                            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy));
                            AppApplication.runUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWatchSettingPresenter.modifyAvatar(bitmap, mDevice);
                                }
                            }, 300);
                        }
                    }
                });
                break;
            case R.id.rl_nickname:
                startActivity(ModifyNicknameActivity.class);
                break;
            case R.id.rl_sim_card:
                startActivity(ModifySIMCardActivity.class);
                break;
            case R.id.tv_reset:
                // Reset uses the same confirmation dialog, with isDelete set to false.
                showDeleteDialog(ResUtil.getString(R.string.reset_hint), false);
                break;
            default:
                break;
        }
    }

    /**
     * On confirm, a loading dialog is shown and the presenter deletes or resets according to
     * isDelete. deleteSuccess or deleteError closes the dialog. Cancel does nothing.
     */
    public void showDeleteDialog(String content, final boolean isDelete) {
        DialogHelper.showContactHintDialog(WatchSettingActivity.this, content, new DialogHelper.OnChooseListener() {
            @Override
            public void onChooseConfirm() {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    showLoadingDialog();
                    mWatchSettingPresenter.delete(mDevice.deviceId, mDevice.contactId, isDelete);
                }
            }

            @Override
            public void onChooseCancel() {
            }
        }, true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to ChangeAvatarHelper. Its crop callback sends the
        // bitmap to the presenter, the same as the default-avatar path.
        ChangeAvatarHelper.onActivityResult(this, 59, 59, requestCode, resultCode, data, new ChangeAvatarHelper.OnCROPResultCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    mWatchSettingPresenter.modifyAvatar(bitmap, mDevice);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Views are unbound before isDestroy is set. The order matters only against
        // modifyAvatarSuccess, which checks the flag.
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        isDestroy = true;
    }

    /**
     * Before the config has loaded, the toggle is undone with the listener detached, so the undo
     * does not re-enter. While either request is pending, only a toast is shown. Otherwise the new
     * volume state joins the current shake state, e.g. volume on with shake off gives mode 2. That
     * mode is sent and the pending flag is set.
     */
    private CompoundButton.OnCheckedChangeListener mAVCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isLoadedDeviceConfig) {
                ToastUtil.shortToast(ResUtil.getString(R.string.no_find_device_setting));
                mSwitchCompatAlertVolume.setOnCheckedChangeListener(null);
                mSwitchCompatAlertVolume.setChecked(!isChecked);
                mSwitchCompatAlertVolume.setOnCheckedChangeListener(this);
            } else {
                if (isSettingAlertVolume) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.setting_volume_hind));
                } else if (isSettingAlertShake) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.setting_shake_hind));
                } else {
                    if (mDevice == null) {
                        ToastUtil.shortToast(R.string.please_select_device);
                    } else {
                        isVolumCheck = isChecked;
                        int mode = returnMode(isVolumCheck, isShakeCheck);
                        mWatchSettingPresenter.setWatchAlertVolume(mDevice.deviceId, isChecked, "", mode);
                        isSettingAlertVolume = true;
                        showFinishableDialog();
                    }
                }
            }
        }
    };

    /**
     * Mirrors the volume listener. Shake on with volume on gives mode 1. Either pending request
     * blocks this switch, with the volume hint text.
     */
    private CompoundButton.OnCheckedChangeListener mSKCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isLoadedDeviceConfig) {
                ToastUtil.shortToast(ResUtil.getString(R.string.no_find_device_setting));
                mSwitchCompatAlertShake.setOnCheckedChangeListener(null);
                mSwitchCompatAlertShake.setChecked(!isChecked);
                mSwitchCompatAlertShake.setOnCheckedChangeListener(this);
            } else {
                if (isSettingAlertShake || isSettingAlertVolume) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.setting_volume_hind));
                } else {
                    if (mDevice == null) {
                        ToastUtil.shortToast(R.string.please_select_device);
                    } else {
                        isShakeCheck = isChecked;
                        int mode = returnMode(isVolumCheck, isShakeCheck);
                        mWatchSettingPresenter.setWatchAlertVolume(mDevice.deviceId, isChecked, "", mode);
                        isSettingAlertShake = true;
                        showFinishableDialog();
                    }
                }
            }
        }
    };

    /**
     * Before the config has loaded there is only a toast and the switch is not undone. Otherwise
     * the presenter gets the new state and a loading dialog waits for setStepFunctionSuccess or
     * setStepFunctionError.
     */
    private CompoundButton.OnCheckedChangeListener mStepFunctionCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isLoadedDeviceConfig) {
                ToastUtil.shortToast(ResUtil.getString(R.string.no_find_device_setting));
            } else {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    mWatchSettingPresenter.setStepFunction(mDevice, isChecked);
                    showLoadingDialog();
                }
            }
        }
    };

    /**
     * Applied only when the event is for this device's id. mDevice is updated too, so onStart
     * keeps the new name.
     */
    public void onEventMainThread(ModifyDevNicknameEvent modifyDevNicknameEvent) {
        if (mDevice != null && modifyDevNicknameEvent != null && modifyDevNicknameEvent.getmDevice() != null && mDevice.deviceId != null && mDevice.deviceId.equals(modifyDevNicknameEvent.getmDevice().deviceId)) {
            mDevice.deviceNickName = modifyDevNicknameEvent.getCurrentNickname();
            mTvNickname.setText(modifyDevNicknameEvent.getCurrentNickname());
        }
    }

    @Override
    public void setPowertimeSuccess(Powertime mPowertime) {
        dismissDialog();
    }

    @Override
    public void setPowertimeError(Powertime prePowertime) {
    }

    @Override
    public void deleteError() {
        dismissDialog();
    }

    @Override
    public void deleteSuccess() {
        // The device is removed from DeviceManager before going back to MainActivity.
        DeviceManager.delDevice(mDevice);
        finish();
        startActivity(MainActivity.class);
        dismissDialog();
    }

    @Override
    public void setStepFunctionError(boolean isChecked) {
        // Acts only while AppApplication.mTaskTopActivity is this activity, otherwise the dialog
        // and switch are left alone.
        if (AppApplication.mTaskTopActivity == WatchSettingActivity.this) {
            dismissDialog();
            // Set with the listener off, so putting the switch back sends nothing.
            mSwitchCompatStepFunction.setOnCheckedChangeListener(null);
            mSwitchCompatStepFunction.setChecked(!isChecked);
            mSwitchCompatStepFunction.setOnCheckedChangeListener(mStepFunctionCheckedChangeListener);
        }
    }

    @Override
    public void setStepFunctionSuccess(boolean isChecked) {
        if (AppApplication.mTaskTopActivity == WatchSettingActivity.this) {
            dismissDialog();
            if (isChecked) {
                // Turning the step function on shows a one-button hint. Turning it off only closes
                // the loading dialog.
                DialogHelper.showTextAndConfirmDialog(WatchSettingActivity.this, ResUtil.getString(R.string.open_step_function_hint), null);
            }
        }
    }

    public void onEventMainThread(ModifyAvatarSuccessEvent modifyAvatarSuccessEvent) {
        // Matches by device id. It prefers the event's bitmap, then the device's image URL, then
        // the themed default portrait.
        if (modifyAvatarSuccessEvent != null && modifyAvatarSuccessEvent.getDevice() != null && modifyAvatarSuccessEvent.getDevice().deviceId != null && modifyAvatarSuccessEvent.getDevice().deviceId.equals(mDevice.deviceId)) {
            if (modifyAvatarSuccessEvent.getAvatarBitmap() != null) {
                ResUtil.setHierarchyByBitmap(mSdWatchAvatar, modifyAvatarSuccessEvent.getAvatarBitmap());
            } else if (!TextUtils.isEmpty(modifyAvatarSuccessEvent.getDevice().deviceHeadImageUrl)) {
                mSdWatchAvatar.setImageURI(Uri.parse(modifyAvatarSuccessEvent.getDevice().deviceHeadImageUrl));
            } else {
                mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)));
            }
        }
    }

    // Maps the volume and shake switch states to the alert mode code sent to the watch.
    private int returnMode(boolean isVolumCheck, boolean isShakeCheck) {
        // Both on gives 1, volume only gives 2, shake only gives 3, both off gives 4. These four
        // cases cover every pair, so the final branch returns nothing in practice.
        if (isVolumCheck && isShakeCheck) {
            return 1;
        } else if (isVolumCheck && !isShakeCheck) {
            return 2;
        } else if (!isVolumCheck && isShakeCheck) {
            return 3;
        } else if (!isVolumCheck && !isShakeCheck) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Inverse of returnMode: it sets both mirror flags and both switches for codes 1 to 4. Any
     * other code leaves everything as it was. Callers detach the switch listeners first so these
     * setChecked calls send nothing.
     */
    private void showCheck(int mode) {
        switch (mode) {
            case 1:
                isVolumCheck = true;
                isShakeCheck = true;
                mSwitchCompatAlertVolume.setChecked(true);
                mSwitchCompatAlertShake.setChecked(true);
                break;
            case 2:
                isVolumCheck = true;
                isShakeCheck = false;
                mSwitchCompatAlertVolume.setChecked(true);
                mSwitchCompatAlertShake.setChecked(false);
                break;
            case 3:
                isVolumCheck = false;
                isShakeCheck = true;
                mSwitchCompatAlertVolume.setChecked(false);
                mSwitchCompatAlertShake.setChecked(true);
                break;
            case 4:
                isVolumCheck = false;
                isShakeCheck = false;
                mSwitchCompatAlertVolume.setChecked(false);
                mSwitchCompatAlertShake.setChecked(false);
                break;
            default:
                break;
        }
    }
}
