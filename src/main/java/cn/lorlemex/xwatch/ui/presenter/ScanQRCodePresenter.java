/*
 * Checks a scanned watch id with the server (Device.get) before binding. checkWhetherCanBind only
 * delegates to getDevice. A reply that carries a non-empty deviceId is reported through
 * getByOwnerAndDeviceSuccess, together with the device's phone. An empty reply, a blank id or a
 * parsing exception goes to watchDoesNotExist. A request failure calls getByOwnerAndDeviceError
 * directly, with no dialog.
 */
package cn.lorlemex.xwatch.ui.presenter;

import android.text.TextUtils;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.activity.ScanQRCodeActivity;
import cn.lorlemex.xwatch.ui.view.IScanQRCodeView;
import cn.lorlemex.xwatch.ui.widget.DialogHelper;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRCodePresenter {

    private IScanQRCodeView mIScanQRCodeView;

    public ScanQRCodePresenter(IScanQRCodeView mIScanQRCodeView) {
        this.mIScanQRCodeView = mIScanQRCodeView;
    }


    private void getDevice(final String deviceId, final String ownerUserId) {

        JSONObject getDeviceParamBuild = PosterUtil.getParamBuild2();
        try {
            getDeviceParamBuild.put("cmd", "Device.get");
            getDeviceParamBuild.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(getDeviceParamBuild.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject s) {

                // Reading a missing key gives null, and getAsString on a JSON null throws. Either
                // one lands in the catch, which treats the watch as not existing.
                try {
                    if (s != null && !TextUtils.isEmpty(s.get("deviceId").getAsString())) {
                        // The phone must also be present; if it is missing, the device is reported
                        // as not existing even when its id is valid.
                        String phone = s.get("phone").getAsString();

                        mIScanQRCodeView.getByOwnerAndDeviceSuccess(s.get("deviceId").getAsString(),phone);
                    } else {
                        watchDoesNotExist();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    watchDoesNotExist();
                }

            }

            @Override
            public void onFailed(Throwable e) {

                mIScanQRCodeView.getByOwnerAndDeviceError();
            }

            // The dialog is shown only while ScanQRCodeActivity is the top activity, so it never
            // appears over another screen. There the error is reported after the user confirms;
            // elsewhere it is reported at once.
            private void watchDoesNotExist() {

                try {
                    if (AppApplication.mTaskTopActivity instanceof ScanQRCodeActivity) {
                        DialogHelper.showTitleTextDialog(AppApplication.mTaskTopActivity, "设备未激活", ResUtil.getString(R.string.watch_does_not_exist), new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                mIScanQRCodeView.getByOwnerAndDeviceError();
                            }
                        });
                    } else {
                        mIScanQRCodeView.getByOwnerAndDeviceError();
                    }
                } catch (Exception e) {
                    // Exceptions from showing the dialog are only printed, and in that case the
                    // view gets no error callback.
                    e.printStackTrace();
                }
            }
        });
    }


    public void checkWhetherCanBind(final String ownerUserId, final String deviceId) {


        getDevice(deviceId, ownerUserId);


    }
}
