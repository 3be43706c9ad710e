package cn.lorlemex.xwatch.event;

public class NewContactEvent {
    private String mMessage;

    /**
     * The new device's id who wanna to add contact.
     */
    private String mDeviceId;
    /**
     * Arguments go id first and message second, the same order as MessageEvent.
     */
    public NewContactEvent(String deviceId, String message) {
        mMessage = message;
        mDeviceId = deviceId;
    }

    public String getMessage() {
        return mMessage;
    }
    public String getDeviceId(){
        return mDeviceId;
    }
}
