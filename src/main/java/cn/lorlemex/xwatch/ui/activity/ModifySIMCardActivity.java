/*
 * Lets the user change the phone number of the watch's SIM card. onCreate sets a grey background
 * and title, binds the views, takes the current device and adds a number watcher to the input. A
 * confirm click checks the entry, shows a dialog and posts Device.setPhone. Success stores the
 * number on the shared Device and closes the screen, and failure only dismisses the dialog.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.listener.NumberTextChangedListener;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.StringUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改SIM卡
 */
public class ModifySIMCardActivity extends BaseNavTitleActivity {
    @Bind(R.id.tv_confirm)
    TextView mTvConfirm;
    @Bind(R.id.et_sim)
    EditText mEtSim;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modify_sim_card);
        mBaseRootView.setBackgroundColor(Color.parseColor("#EFEFEF"));
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.replace_sim_card_title));
        // Binding has to happen before mEtSim is used just below.
        ButterKnife.bind(this);
        mDevice = DeviceManager.curDevice;

        // The anonymous subclass overrides nothing, so NumberTextChangedListener's own behaviour
        // applies.
        mEtSim.addTextChangedListener(new NumberTextChangedListener(mEtSim) {

        });
    }


    @OnClick(R.id.tv_confirm)
    public void onClick(View view) {
        if (mDevice == null) {
            ToastUtil.shortToast(ResUtil.getString(R.string.please_select_device));
            return;
        }
        // Checks run in order and stop at the first failure: empty, then not numeric, then shorter
        // than 11 characters. Example: "1234567890" passes the number check but has 10 characters,
        // so the size error is shown.
        if (TextUtils.isEmpty(mEtSim.getText())) {
            ToastUtil.shortToast(ResUtil.getString(R.string.please_input_new_watch_sim));
            return;
        } else if (!StringUtil.isNumber(mEtSim.getText().toString())) {
            ToastUtil.shortToast(R.string.input_sim_card_format_error);
            return;
        } else if (mEtSim.getText().length() < 11) {
            ToastUtil.shortToast(R.string.input_sim_card_size_error1);
            return;
        } else {
            // The dialog is shown before the request. onFailed dismisses it, and on success the
            // screen finishes instead.
            showFinishableDialog();
            final String phone = mEtSim.getText().toString();
            JSONObject obj = PosterUtil.getParamBuild2();
            try {
                obj.put("cmd", "Device.setPhone");
                obj.put("deviceId", mDevice.deviceId);
                obj.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitUtils.post(obj.toString(), new LorleMexSubscriber<JsonObject>() {
                @Override
                public void onSucceed(JsonObject jsonObject) {
                    if (mDevice != null) {
                        // Only the in-memory Device changes here. Unlike the nickname screen,
                        // nothing is passed to DeviceManager.updateDevice and no event is posted.
                        mDevice.mDevicePhone = phone;
                    }
                    ToastUtil.shortToast(ResUtil.getString(R.string.modify_succeed));
                    finish();
                }

                @Override
                public void onFailed(Throwable e) {
                    dismissDialog();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
