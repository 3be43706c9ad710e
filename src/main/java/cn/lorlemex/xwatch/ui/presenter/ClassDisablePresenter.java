/*
 * Sends a class-time setting for the currently selected device to the server and forwards the
 * outcome to an IClassDisableView. set stops with a toast when no user is logged in or no device
 * is selected. Otherwise it fires an online check and the setting request as two independent
 * posts. The check only shows toasts and never holds back the setting request.
 */
package cn.lorlemex.xwatch.ui.presenter;

import android.util.Log;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IClassDisableView;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDisablePresenter {

    private IClassDisableView mView;

    public ClassDisablePresenter(IClassDisableView mView) {
        this.mView = mView;
    }

    public void set(String result) {
        // The raw setting string is logged before any validation, so it is logged even when the
        // call returns early below.
        Log.d("result", result);
        if (!UserManager.isLogin()) {
            ToastUtil.shortToast(R.string.please_login);
            return;
        }
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        // Must run after the curDevice null check, because doCheck dereferences
        // DeviceManager.curDevice; its result does not gate the post that follows.
        doCheck();
        JSONObject jsonObject = PosterUtil.getParamBuild2();
        try {
            jsonObject.put("cmd", "Setting.setMultiClassTime");
            jsonObject.put("deviceId", DeviceManager.curDevice.deviceId);
            // result is stored as a string value, so settingJson reaches the server as encoded
            // text, not as a nested object.
            jsonObject.put("settingJson", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(jsonObject.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                // View callbacks are wrapped in try/catch, so an exception thrown by the view is
                // printed rather than propagating out of the subscriber.
                try {
                    mView.setSucceed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                try {
                    mView.setFailure();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });


    }


    /**
     * 判断设备在线情况
     */
    private void doCheck() {
        JSONObject jsonObject = PosterUtil.getParamBuild2();
        try {
            jsonObject.put("cmd", "Control.checkIsOnline");
            jsonObject.put("deviceId", DeviceManager.curDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitUtils.post(jsonObject.toString(), new LorleMexSubscriber<Boolean>() {
            @Override
            public void onSucceed(Boolean aBoolean) {
                // A false answer only shows the offline toast; nothing waits on it.
                if (!aBoolean) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.device_offline));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.shortToast(ResUtil.getString(R.string.server_error));
            }
        });

    }
}
