/*
 * Sends an alarm-clock setting for the currently selected device to the server and reports the
 * outcome to an IAlarmClockView. set shows a toast and stops when no user is logged in or no
 * device is selected. Otherwise it fires an online check and the setting request as two separate
 * posts. The check can only show a toast; it never blocks or changes the setting request, whose
 * callbacks alone reach the view.
 */
package cn.lorlemex.xwatch.ui.presenter;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IAlarmClockView;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClockPresenter {
    private IAlarmClockView mView;

    public AlarmClockPresenter(IAlarmClockView alarmClockView) {
        mView = alarmClockView;
    }

    public void set(String jsonResult) {
        if (!UserManager.isLogin()) {
            ToastUtil.shortToast(R.string.please_login);
            return;
        }
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        // doCheck reads DeviceManager.curDevice.deviceId, so it must stay after the null check
        // above. Its answer arrives asynchronously and does not gate the post below.
        doCheck();
        JSONObject jsonObject = PosterUtil.getParamBuild2();
        try {
            jsonObject.put("cmd", "Setting.setMultiAlarm");
            jsonObject.put("deviceId", DeviceManager.curDevice.deviceId);
            // jsonResult is put as a String, so the server receives settingJson as an encoded JSON
            // string rather than a nested object.
            jsonObject.put("settingJson", jsonResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the success or failure of this post decides which view callback runs; the response
        // body is not read.
        RetrofitUtils.post(jsonObject.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                mView.setSucceed();
            }

            @Override
            public void onFailed(Throwable e) {
                mView.setFailure();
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
                // An offline result only warns the user; the setting request has already been sent
                // regardless.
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
