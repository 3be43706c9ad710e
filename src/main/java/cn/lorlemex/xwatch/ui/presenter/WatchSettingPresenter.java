/*
 * Drives the watch settings screen: each method builds a JSON command from
 * PosterUtil.getParamBuild2, posts it through RetrofitUtils and reports the outcome to
 * IWatchSettingView. modifyAvatar chains an image upload into a Device.modify request, and
 * setWatchAlertVolume and setStepFunction first post a separate online check whose answer only
 * shows a toast. The QR code is drawn locally with ZXing and makes no request. Some callbacks wrap
 * view calls in try/catch, so an exception in the view is only logged.
 */
package cn.lorlemex.xwatch.ui.presenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.event.ModifyAvatarSuccessEvent;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.model.Silence;
import cn.lorlemex.xwatch.model.WatchSet;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IWatchSettingView;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手表设置：读取手表信息和配置，设置提醒方式、计步，修改头像，删除手表，生成手表二维码。
 * 结果都通过 IWatchSettingView 回调。
 */
public class WatchSettingPresenter {

    /**
     * Receives every result; set once in the constructor.
     */
    private IWatchSettingView mView;

    public WatchSettingPresenter(IWatchSettingView mView) {
        this.mView = mView;
    }

    /**
     * 读取手表信息，服务器上的手表号码不为空时更新到本地设备
     */
    public void getWatchInfo(final String deviceId) {
        // A JSONException while adding keys is only logged and the request still goes out,
        // possibly without that key.
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Device.get");
            paramBuild.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                try {
                    Device device = DeviceManager.getDeviceByDeviceId(deviceId);
                    // The phone is copied only when the device is known locally, the key exists
                    // and its value is non-empty; an empty phone keeps the old number.
                    if (device != null && jsonObject.has("phone") && !TextUtils.isEmpty(jsonObject.get("phone").getAsString())) {
                        device.mDevicePhone = jsonObject.get("phone").getAsString();
                    }
                    // Called whether or not a phone was copied, so the view refreshes on every
                    // successful reply.
                    mView.showWatchInfo();
                } catch (Exception e) {
                    // Any exception, such as a phone value that getAsString cannot read, is logged
                    // and the view is not refreshed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    /**
     * 读取当前设备的配置：提醒方式和计步开关
     */
    public void getWatchConfigInfo() {
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Setting.getWatchSet");
            // Uses DeviceManager.curDevice directly, so a current device must be set before this
            // is called.
            paramBuild.put("deviceId", DeviceManager.curDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<WatchSet>() {
            @Override
            public void onSucceed(WatchSet watchSet) {
                try {
                    mView.showDeviceConfig(watchSet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    /**
     * 设置手表提醒方式
     *
     * @param mode 1 响铃+震动，2 响铃，3 震动，4 静音
     */
    public void setWatchAlertVolume(String deviceId, boolean isChecked, String time, int mode) {
        //设置相关控制操作，先检查是否在线
        doCheck(deviceId);
        // The doCheck call above only posts its own request; this one goes out without waiting, so
        // an offline watch still receives the command and only a toast warns.
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Setting.setSilence");
            paramBuild.put("deviceId", deviceId);
            // mode is sent as given: 1 ring and vibrate, 2 ring, 3 vibrate, 4 silent.
            paramBuild.put("mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Silence>() {
            @Override
            public void onSucceed(Silence silence) {
                try {
                    // The Silence object the server sends back is passed on, so the view can show
                    // the mode it actually holds.
                    mView.setWatchAlertVolumeSucceed(silence);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                try {
                    mView.setWatchAlertVolumeFailure();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开或关闭计步功能
     */
    public void setStepFunction(Device device, final boolean isChecked) {
        // The same separate online check as in setWatchAlertVolume.
        doCheck(device.deviceId);
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Setting.setStep");
            paramBuild.put("deviceId", device.deviceId);
            // The boolean goes out as 1 or 0.
            paramBuild.put("state", isChecked ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Object>() {
            @Override
            public void onSucceed(Object o) {
                // The requested state is handed back on success and on failure, so the view can
                // keep or revert its switch.
                mView.setStepFunctionSuccess(isChecked);
            }

            @Override
            public void onFailed(Throwable e) {
                mView.setStepFunctionError(isChecked);
            }
        });
    }

    /**
     * 修改手表头像：先上传图片得到图片id，再修改设备的头像id
     */
    public void modifyAvatar(final Bitmap bitmap, final Device device) {
        // 取消裁剪时没有图片，头像不变
        if (bitmap == null) {
            return;
        }
        // The dialog opens before the upload, and the final success and each failure path close
        // it.
        mView.showFinishableDialog();
        JSONObject jsonObject = PosterUtil.getParamBuild2();
        try {
            jsonObject.put("cmd", "Sys.addImage");
            // BitmapUtil turns the bitmap into a string, sent with image type jpg.
            jsonObject.put("image", BitmapUtil.bitmapToString(bitmap));
            jsonObject.put("imgType", "jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(jsonObject.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject s) {
                // The upload answers with sign, used as the new head image id, and imgUrl, kept as
                // a fallback address.
                String sign = s.get("sign").getAsString();
                String imgUrl = s.get("imgUrl").getAsString();
                // The second request starts only after the upload succeeds.
                modifyDeviceHeadImage(bitmap, device, sign, imgUrl);
            }

            @Override
            public void onFailed(Throwable e) {
                mView.dismissDialog();
                mView.modifyAvatarFailure(bitmap);
            }
        });
    }

    private void modifyDeviceHeadImage(final Bitmap bitmap, final Device device, final String sign, final String imgUrl) {
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Device.modify");
            paramBuild.put("deviceId", device.deviceId);
            paramBuild.put("deviceHeadImageId", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Device>() {
            @Override
            public void onSucceed(Device newDevice) {
                // The local device changes only after the server accepts the new id.
                device.deviceHeadImageId = sign;
                // 以服务器返回的头像地址为准，没有时用上传得到的地址
                device.deviceHeadImageUrl = newDevice != null && !TextUtils.isEmpty(newDevice.deviceHeadImageUrl)
                        ? newDevice.deviceHeadImageUrl : imgUrl;
                // Saved through DeviceManager first, then broadcast with the final url and bitmap
                // so other screens can redraw the avatar before this view is told.
                DeviceManager.updateDevice(device);
                EventBus.getDefault().post(new ModifyAvatarSuccessEvent(device, device.deviceHeadImageUrl, bitmap));
                mView.dismissDialog();
                mView.modifyAvatarSuccess(bitmap);
            }

            @Override
            public void onFailed(Throwable e) {
                mView.dismissDialog();
                mView.modifyAvatarFailure(bitmap);
            }
        });
    }

    /**
     * 删除手表（解除自己和手表的绑定），或者重置手表
     *
     * @param isDelete true 删除，false 重置
     */
    public void delete(String deviceId, String contactId, boolean isDelete) {
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            // Delete removes the contact link between the current user and the watch; reset sends
            // only the device id.
            if (isDelete) {
                paramBuild.put("cmd", "Contact.del");
                paramBuild.put("userId", UserManager.getUserId());
                paramBuild.put("deviceId", deviceId);
                paramBuild.put("contactId", contactId);
            } else {
                paramBuild.put("cmd", "Control.reset");
                paramBuild.put("deviceId", deviceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Object>() {
            @Override
            public void onSucceed(Object o) {
                // Both modes share deleteSuccess and deleteError, so the view has to know which
                // one it asked for.
                mView.deleteSuccess();
            }

            @Override
            public void onFailed(Throwable e) {
                mView.deleteError();
            }
        });
    }

    /**
     * 把内容生成边长为 size 像素的二维码图片，在本地生成，不请求服务器
     */
    public void getQRBitmapByString(String content, int size) {
        Bitmap bitmap = null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 so non-ASCII content encodes; MARGIN 1 keeps a one-module quiet border.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Width and height are read back from the matrix rather than taken from size.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: module (x, y) lands at y * width + x, e.g. (3, 2) in a
                    // 200-wide image is index 403; set modules are black, the rest white.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            // Encoding errors, including bad sizes or content, are logged, and bitmap stays null.
            e.printStackTrace();
        }
        // Always called, with null when encoding failed.
        mView.showQRBitmap(bitmap);
    }

    //设置相关控制操作，先检查是否在线
    private void doCheck(String deviceId) {
        // Posts Control.checkIsOnline; the answer only decides whether a toast is shown.
        JSONObject paramBuild = PosterUtil.getParamBuild2();
        try {
            paramBuild.put("cmd", "Control.checkIsOnline");
            paramBuild.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<Boolean>() {
            @Override
            public void onSucceed(Boolean aBoolean) {
                // A false answer shows the offline toast; true and failed requests show nothing.
                if (!aBoolean) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.device_offline));
                }
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }
}
