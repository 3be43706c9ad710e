package cn.lorlemex.xwatch.event;

import android.graphics.Bitmap;

import cn.lorlemex.xwatch.model.Device;

/**
 * Unlike most events here, all three fields have setters, so any holder of an instance can change
 * what others read later.
 */
public class ModifyAvatarSuccessEvent {

    private Device mDevice;
    private String mDeviceHeadImage;
    private Bitmap mAvatarBitmap;

    /**
     * 获取头像的图片的Bitmap
     * @return Return the bitmap of the avatar.
     */
    public Bitmap getAvatarBitmap() {
        return mAvatarBitmap;
    }

    /**
     * 设置头像Bitmap
     * @param avatarBitmap Need to set a bitmap.
     */
    public void setAvatarBitmap(Bitmap avatarBitmap) {
        mAvatarBitmap = avatarBitmap;
    }

    /**
     * 获取修改的设备
     * @return Return the modified device.
     */
    public Device getDevice() {
        return mDevice;
    }

    /**
     * 设置修改的设备
     * @param device Device to modify.
     */
    public void setDevice(Device device) {
        mDevice = device;
    }

    /**
     * 获取头像地址
     * @return 返回设备头像的地址
     */
    public String getDeviceHeadImage() {
        return mDeviceHeadImage;
    }

    /**
     * 设置设备头像地址
     * @param deviceHeadImage 设置新的设备头像地址
     */
    public void setDeviceHeadImage(String deviceHeadImage) {
        mDeviceHeadImage = deviceHeadImage;
    }

    /**
     * 修改头像成功消息，一次修改一个设备的头像
     * @param device 修改的设备
     * @param deviceHeadImage 设备的头像地址
     * @param avatarBitmap 设备的头像
     */
    public ModifyAvatarSuccessEvent(Device device, String deviceHeadImage, Bitmap avatarBitmap) {
        // Any argument may be null; a null bitmap can arrive with a non-null address.
        mDevice = device;
        mDeviceHeadImage = deviceHeadImage;
        mAvatarBitmap = avatarBitmap;
    }
}
