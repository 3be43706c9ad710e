package cn.lorlemex.xwatch.event;

/**
 * deviceId is public, so receivers may read or overwrite it directly.
 */
public class RefreshMessageEvent {

    public String deviceId;

    /**
     * 刷新新的消息列表
     * @param deviceId The deviceId to refresh.
     */
    public RefreshMessageEvent(String deviceId) {
        this.deviceId = deviceId;
    }

}
