/*
 * Pairs a device id with a message text; both are fixed in the constructor and exposed through
 * getters.
 */
package cn.lorlemex.xwatch.event;

public class MessageEvent {

    private String mDeviceId;

    private String mMessage;

    public MessageEvent(String deviceID,String message) {
        mDeviceId = deviceID;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
    public String getDeviceId(){
        return mDeviceId;
    }
}
