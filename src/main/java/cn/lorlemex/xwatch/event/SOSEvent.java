package cn.lorlemex.xwatch.event;

/**
 * 手表发出 SOS, 在 SOS 专用 EventBus 上发送
 */
public class SOSEvent {

    private String mDeviceId;

    public SOSEvent(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
