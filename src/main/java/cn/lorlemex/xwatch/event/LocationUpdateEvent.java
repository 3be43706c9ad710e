/*
 * Carries the id of the device whose location changed, set once in the constructor.
 */
package cn.lorlemex.xwatch.event;

/**
 * 位置更新事件
 */
public class LocationUpdateEvent {
    private String mDeviceID;

    public LocationUpdateEvent(String deviceID) {
        mDeviceID = deviceID;
    }

    public String getDeviceID() {
        return mDeviceID;
    }
}
