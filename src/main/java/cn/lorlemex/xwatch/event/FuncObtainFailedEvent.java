/*
 * Carries the id of the device whose function list failed to load, set only in the constructor.
 */
package cn.lorlemex.xwatch.event;

public class FuncObtainFailedEvent {

    private String deviceId;

    public FuncObtainFailedEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
