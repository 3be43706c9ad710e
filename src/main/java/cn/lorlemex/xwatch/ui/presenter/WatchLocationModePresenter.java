/*
 * Reads and writes the GPS location mode of the currently selected device,
 * DeviceManager.curDevice. getData posts Setting.getGpsMode and parses the reply into a
 * DeviceConfig for the view. update shows loading, starts an online check, then posts
 * Setting.setGpsMode. On success it stores the returned config in DeviceManager and hides loading.
 * The online check runs alongside the set request and only shows toasts. View callbacks are
 * wrapped in try/catch, so an exception in them is printed rather than thrown.
 */
package cn.lorlemex.xwatch.ui.presenter;

import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.DeviceConfig;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IWatchLocationModeView;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchLocationModePresenter {
    private IWatchLocationModeView mView;

    public WatchLocationModePresenter(IWatchLocationModeView mView) {
        this.mView = mView;
    }

    public void getData() {
        // Without a selected device or a non-empty user id, only a toast is shown, no request is
        // sent and the view gets no callback.
        if (DeviceManager.curDevice == null || UserManager.getUserId() == null || UserManager.getUserId().equals("")) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Setting.getGpsMode");
            paramBuild.put("deviceId", DeviceManager.curDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject jsonObject) {

                try {
                    // The JsonObject is turned back into a string and parsed into DeviceConfig. If
                    // parsing fails, the exception is only printed and the view receives neither
                    // success nor error.
                    DeviceConfig deviceConfig = GsonUtil.fromJson(jsonObject.toString(), DeviceConfig.class);
                    mView.getDataSuccess(deviceConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Throwable e) {
                try {
                    mView.getDataError();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    public void update(DeviceConfig deviceConfig) {
        // Callers pass null to close the loading state. The view is then told that the update
        // failed, and no request is made.
        if (deviceConfig == null) {
            //关闭加载数据的过程直接传null
            mView.hideLoadingView();
            mView.updateError();
            return;
        }
        mView.showLoadingView();
        // doCheck is not awaited, so the online check and the set request are in flight together.
        // An offline device only produces a toast and does not stop the mode change.
        doCheck();
        // The id is captured now so that the success handler updates the device that was current
        // when the request was sent, even if the selection changes before the reply.
        final String deviceId = DeviceManager.curDevice.deviceId;
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Setting.setGpsMode");
            paramBuild.put("deviceId", DeviceManager.curDevice.deviceId);
            paramBuild.put("mode", deviceConfig.getMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<DeviceConfig>() {
            @Override
            public void onSucceed(DeviceConfig deviceConfig) {
                try {
                    // The config stored is the one the server returned, not the argument passed to
                    // update, and it is stored before the view hides loading.
                    DeviceManager.updateDeviceConfig(deviceId, deviceConfig);
                    mView.hideLoadingView();
                    mView.updateSuccess();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                try {
                    mView.hideLoadingView();
                    mView.updateError();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    //设置相关控制操作，先检查是否在线
    private void doCheck() {
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Control.checkIsOnline");
            paramBuild.put("deviceId", DeviceManager.curDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Boolean>() {
            @Override
            public void onSucceed(Boolean aBoolean) {
                // A true reply is silent; only false shows the offline toast.
                if (!aBoolean) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.device_offline));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Failure of the check itself shows a server-error toast only; the set request in
                // update carries on either way.
                ToastUtil.shortToast(ResUtil.getString(R.string.server_error));
            }
        });

    }
}
