/*
 * Lets the user rename the current watch. onCreate binds the views and sets up the title bar with
 * a disabled finish button. It then adds a text watcher that enables that button only when the
 * text is non-empty and differs from the device's current nickname. Clicking finish posts a
 * Device.modify request. On success it updates the shared Device, passes it to DeviceManager,
 * posts a ModifyDevNicknameEvent on the default EventBus and closes the screen.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.ModifyDevNicknameEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.listener.BaseTextChangedListener;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改表昵称
 */
public class ModifyNicknameActivity extends BaseNavTitleActivity {
    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy. The layout id is tv_nickname
     * even though the view is an EditText.
     */
    @Bind(R.id.tv_nickname)
    EditText mEtNickname;
    /**
     * Holds DeviceManager.curDevice, read at the end of onCreate. When it is null the finish
     * button shows a toast and sends nothing.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modify_nickname);
        // Must follow setContentView so the views exist, and must come before mEtNickname gets its
        // watcher.
        ButterKnife.bind(this);
        initTitleView();
        mEtNickname.addTextChangedListener(new BaseTextChangedListener(10, mEtNickname) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Example: with the stored nickname "A", retyping "A" or clearing the field
                // disables finish and dims it, while "AB" enables it. Without a known nickname
                // only emptiness decides.
                if (mDevice != null && mDevice.deviceNickName != null) {
                    if (mDevice.deviceNickName.equals(mEtNickname.getText().toString()) || TextUtils.isEmpty(mEtNickname.getText().toString())) {
                        mTitleLayout.getRightArea().setEnabled(false);
                        // Semi-transparent white marks the disabled state, the same colour
                        // initTitleView starts with.
                        mTitleLayout.getRightButton().setTextColor(Color.parseColor("#66FFFFFF"));
                    } else {
                        mTitleLayout.getRightButton().setTextColor(Color.WHITE);
                        mTitleLayout.getRightArea().setEnabled(true);
                    }
                } else {
                    if (TextUtils.isEmpty(mEtNickname.getText().toString())) {
                        mTitleLayout.getRightArea().setEnabled(false);
                        mTitleLayout.getRightButton().setTextColor(Color.parseColor("#66FFFFFF"));
                    } else {
                        mTitleLayout.getRightButton().setTextColor(Color.WHITE);
                        mTitleLayout.getRightArea().setEnabled(true);
                    }

                }
            }
        });
        // The current nickname is only set as a hint, so the field starts empty and finish stays
        // disabled until the user types.
        mDevice = DeviceManager.curDevice;
        if (mDevice != null && !TextUtils.isEmpty(mDevice.deviceNickName)) {
            mEtNickname.setHint(mDevice.deviceNickName);
        }
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.modified_nickname));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.finish));
        mTitleLayout.getRightButton().setTextColor(Color.parseColor("#66FFFFFF"));
        // Starts disabled because the field is empty at first. From then on the text watcher
        // toggles it.
        mTitleLayout.getRightArea().setEnabled(false);
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run again at click time, because the device may be missing or the text
                // empty whatever the button state.
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                    return;
                } else {
                    final String nickname = mEtNickname.getText().toString();
                    if (TextUtils.isEmpty(nickname)) {
                        ToastUtil.shortToast(R.string.nickname_cannot_be_empty);
                        return;
                    }
                    // Extends PosterUtil's base parameters with the command, device id and new
                    // name. A JSONException is only printed, and the request is still posted.
                    JSONObject obj = PosterUtil.getParamBuild2();
                    try {
                        obj.put("cmd", "Device.modify");
                        obj.put("deviceId", mDevice.deviceId);
                        obj.put("deviceNickName", nickname);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RetrofitUtils.post(obj.toString(), new LorleMexSubscriber<JsonObject>() {
                        @Override
                        public void onSucceed(JsonObject jsonObject) {
                            ToastUtil.shortToast(R.string.modify_succeed);
                            // Changes the same Device instance taken from DeviceManager.curDevice,
                            // then passes it to updateDevice and to the event so listeners get the
                            // new name.
                            if (mDevice != null) {
                                mDevice.deviceNickName = nickname;
                            }
                            DeviceManager.updateDevice(mDevice);
                            EventBus.getDefault().post(new ModifyDevNicknameEvent(mDevice, nickname));
                            finish();
                        }

                        // On failure nothing is changed and the screen stays open.
                        @Override
                        public void onFailed(Throwable e) {
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound view after the base class has done its own teardown.
        ButterKnife.unbind(this);
    }
}
