/*
 * Describes one watch as seen by the current user, combining device data with that user's contact
 * record. It also parses the device list response into these objects.
 */
package cn.lorlemex.xwatch.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.lorlemex.net.retrofitutil.GsonUtil;

/**
 * 当前登录用户看到的一块手表：设备信息加上该用户在这块表上的联系人信息（id = contactId）。
 */
public class Device extends BaseData {

    public String deviceId;

    public String deviceNickName;

    public String deviceHeadImageId;

    public String deviceHeadImageUrl;

    public String role;// 当前用户的角色

    public String userId;// 当前用户的 id

    public String contactId;// 当前用户在这块表上的联系人 id

    public String headImageUrl;// 当前用户自己的头像

    public String phone;

    public String mDevicePhone;// 手表 SIM 卡号

    public String mFirmware;// 固件版本

    public boolean mHasNewContact;// 本地：有待审核的联系人

    public LocationPoint mCurLocation;// 本地：最近一次位置

    /**
     * 解析 Device.getAll 的返回 {"datas":[...]}；手表号码在服务器数据里叫 phone。
     */
    public static List<Device> parseData2(JsonObject jsonObject) {
        // Always returns a list: a missing or non-array datas field gives an empty one.
        List<Device> devices = new ArrayList<>();
        JsonElement datas = jsonObject.get("datas");
        if (datas == null || !datas.isJsonArray()) {
            return devices;
        }
        List<Device> list = GsonUtil.fromJson(datas.toString(), new TypeToken<List<Device>>() {
        }.getType());
        // A null result from Gson leaves the list empty, and null entries inside it are skipped.
        if (list != null) {
            for (Device device : list) {
                if (device == null) {
                    continue;
                }
                // The watch number falls back to the server's phone field only when mDevicePhone
                // came back empty.
                if (TextUtils.isEmpty(device.mDevicePhone)) {
                    device.mDevicePhone = device.phone;
                }
                devices.add(device);
            }
        }
        return devices;
    }
}
