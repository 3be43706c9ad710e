/*
 * Holds a hint string, set once in the constructor and read back through getHintText.
 */
package cn.lorlemex.xwatch.event;

public class AddDeviceHintEvent {

    private String mHintText;

    public AddDeviceHintEvent(String hintText) {
        mHintText = hintText;
    }

    public String getHintText() {
        return mHintText;
    }
}
