/*
 * Registers a scanned watch to the current account through up to three chained server calls: an
 * optional image upload (Sys.addImage), then Contact.addNew, then Device.modify. Each call is
 * started only from the previous call's onSucceed, so the nesting of the callbacks is what fixes
 * the order. Any failure dismisses the view's dialog and ends the chain without reaching
 * addWatchSuccess. The uploaded image id ("sign") and the typed phone numbers are passed as
 * arguments from step to step. The presenter's only state is the view reference.
 */
package cn.lorlemex.xwatch.ui.presenter;

import android.graphics.Bitmap;

import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IPerfectWatchInfoView;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.PosterUtil;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectWatchInfoPresenter {

    private IPerfectWatchInfoView mIPerfectWatchInfoView;

    public PerfectWatchInfoPresenter(IPerfectWatchInfoView mIPerfectWatchInfoView) {
        this.mIPerfectWatchInfoView = mIPerfectWatchInfoView;
    }


    /**
     * Without a head image the upload is skipped and addNew runs at once with an empty string as
     * the device image id, so the later steps behave the same either way.
     */
    public void addWatch(final String ownerUserId, final String deviceId, final String devNickname, Bitmap headImage, final String phone, final String oldPhone) {


        if (headImage != null) {
            // A JSONException is only printed, so the request is still posted with whichever
            // fields were set before the error.
            JSONObject jsonObject = PosterUtil.getParamBuild2();
            try {
                jsonObject.put("cmd", "Sys.addImage");
                jsonObject.put("image", BitmapUtil.bitmapToString(headImage));
                jsonObject.put("imgType", "jpg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitUtils.post(jsonObject.toString(), new LorleMexSubscriber<JsonObject>() {
                @Override
                public void onSucceed(JsonObject s) {
                    // The "sign" in the upload response is the image id that later becomes
                    // deviceHeadImageId in both Contact.addNew and Device.modify.
                    String sign = s.get("sign").getAsString();

                    addNew(ownerUserId, deviceId, devNickname, sign, phone, oldPhone);

                }

                @Override
                public void onFailed(Throwable e) {
                    // A failed upload ends the flow here, and no contact or device request is
                    // sent.
                    mIPerfectWatchInfoView.dismissDialog();
                }
            });
        } else {
            addNew(ownerUserId, deviceId, devNickname, "", phone, oldPhone);
        }


    }

    /**
     * addNew is public, so a caller that already holds an uploaded image id can start the chain
     * from this step.
     */
    public void addNew(final String ownerUserId, final String deviceId, final String devNickname, String sign, final String phone, final String oldPhone) {
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Contact.addNew");
            paramBuild.put("userId", ownerUserId);//是 string  所有者用户id
            paramBuild.put("deviceId", deviceId);//是 string  设备id
            // The contact phone is the locally logged-in username, not the phone argument; the
            // number the user typed is sent only in Device.modify.
            paramBuild.put("phone", LocalAccountHelper.getLocalUsername());//是 string  联系人手机号

            // The contact's own head image and nickname are sent empty; only the device nickname
            // and the device image are filled in at this step.
            paramBuild.put("headImageId", "");//否 string 联系人头像图片id
            paramBuild.put("nickName", "");//否 string  联系人昵称

            paramBuild.put("deviceNickName", devNickname);//否 string  设备昵称
            paramBuild.put("deviceHeadImageId", sign);//否 string 设备头像图片id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Device>() {
            @Override
            public void onSucceed(Device device) {
                // Device.modify sends the same nickname and image id again, now that the contact
                // entry exists, with the SIM number the user typed.
                deviceAdd(deviceId, devNickname, sign, phone, oldPhone);
            }

            @Override
            public void onFailed(Throwable e) {
                mIPerfectWatchInfoView.dismissDialog();
            }
        });

    }

    private void deviceAdd(final String deviceId, final String devNickname, final String sign, final String phone, final String oldPhone) {
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Device.modify");
            paramBuild.put("deviceId", deviceId);//**Y**是 string  设备默认id
            paramBuild.put("deviceNickName", devNickname);//否 string  设备昵称
            paramBuild.put("deviceHeadImageId", sign);//否 string 设备头像图片id
            paramBuild.put("phone", phone);//否 string 手表SIM卡号, left out (null) when the watch came with one
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Device>() {
            @Override
            public void onSucceed(Device device) {
                // The Device returned by the server gets its mDevicePhone overwritten with
                // oldPhone before the view sees it, so the view receives oldPhone rather than the
                // server's value.
                device.mDevicePhone = oldPhone;
                // The success callback runs before the dialog is dismissed.
                mIPerfectWatchInfoView.addWatchSuccess(device);
                mIPerfectWatchInfoView.dismissDialog();
            }

            @Override
            public void onFailed(Throwable e) {
                mIPerfectWatchInfoView.dismissDialog();
            }
        });
    }
}
