/*
 * Serves the screen where the user fills in their own contact details for a device. getPhoneNumber
 * reads the SIM line number so the view can prefill it. modify first uploads an avatar via
 * Sys.addImage when a bitmap is given, then calls modifyContact to post Contact.modify with the
 * returned image id. Without a bitmap, a fixed image id is passed straight to modifyContact. The
 * view hears the outcome through modifySucceed or modifyFailure.
 */
package cn.lorlemex.xwatch.ui.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IPerfectYourInfoView;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectYourInfoPresenter {

    private IPerfectYourInfoView mIPerfectYourInfoView;

    public PerfectYourInfoPresenter(IPerfectYourInfoView mIPerfectYourInfoView) {
        this.mIPerfectYourInfoView = mIPerfectYourInfoView;
    }


    /**
     * TelephonyManager.getLine1Number may return null or an empty string when the SIM does not
     * expose the number. The value goes to the view unchanged, so showPhoneNumber has to cope with
     * both.
     */
    public void getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) AppApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tm.getLine1Number();
        mIPerfectYourInfoView.showPhoneNumber(phoneNumber);
    }


    public void modify(final String deviceId, final String contactId, final String nickname, final String phone, Bitmap avatarBitmap) {


        // With an avatar, the contact is modified only after the upload succeeds, and only with
        // the image id it returns.
        if (avatarBitmap != null) {
            JSONObject jsonObject = PosterUtil.getParamBuild2();
            try {
                jsonObject.put("cmd", "Sys.addImage");
                jsonObject.put("image", BitmapUtil.bitmapToString(avatarBitmap));
                jsonObject.put("imgType", "jpg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitUtils.post(jsonObject.toString(), new LorleMexSubscriber<JsonObject>() {
                @Override
                public void onSucceed(JsonObject s) {
                    String sign = s.get("sign").getAsString();
                    modifyContact(deviceId, contactId, nickname, phone, sign);

                }

                @Override
                public void onFailed(Throwable e) {
                    // If the upload fails, Contact.modify is never sent, so the contact stays
                    // unchanged.
                    mIPerfectYourInfoView.modifyFailure();
                }

                // With no network, the super handling runs first, then the view is told of the
                // failure and a save_failed toast is shown.
                @Override
                public void _errNoNet() {
                    super._errNoNet();
                    mIPerfectYourInfoView.modifyFailure();
                    ToastUtil.shortToast(R.string.save_failed);
                }
            });
        } else {
            // Without a new bitmap, a fixed literal image id is sent as headImageId instead of an
            // empty string.
            modifyContact(deviceId, contactId, nickname, phone, "16112836db61d0e1");
        }


    }

    public void modifyContact(String deviceId, final String contactId, final String nickname, final String phone, String sign) {

        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Contact.modify");
            // The owner id comes from UserManager rather than from a parameter, so a user must be
            // logged in before this runs.
            paramBuild.put("userId", UserManager.getUserId());//是 string 所有者用户id
            paramBuild.put("deviceId", deviceId);//是 string 设备id
            paramBuild.put("contactId", contactId);//是 string 联系人id
            paramBuild.put("nickName", nickname);//否 string 联系人昵称
            paramBuild.put("phone", phone);//否 string  联系人手机号
            paramBuild.put("headImageId", sign);//否 string  联系人头像图片id
            if (!TextUtils.isEmpty(sign)) {
                paramBuild.put("headImageId", sign);//否 string  联系人头像图片id
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Device>() {
            @Override
            public void onSucceed(Device device) {
                // The Device parsed from the reply is passed to the view as it arrives.
                mIPerfectYourInfoView.modifySucceed(device);
            }

            @Override
            public void onFailed(Throwable e) {
                mIPerfectYourInfoView.modifyFailure();
            }
        });
    }
}
