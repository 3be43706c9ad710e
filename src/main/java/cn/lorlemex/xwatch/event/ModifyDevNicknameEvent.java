/*
 * Carries a Device together with its current nickname; unlike most sibling events, both values
 * have setters, so a receiver may change them after construction.
 */
package cn.lorlemex.xwatch.event;

import cn.lorlemex.xwatch.model.Device;

public class ModifyDevNicknameEvent {
    /** 修改nickname的设备 */
    private Device mDevice;
    /** 当前设备的昵称 */
    private String currentNickname;

    public Device getmDevice() {
        return mDevice;
    }

    public void setmDevice(Device mDevice) {
        this.mDevice = mDevice;
    }

    public ModifyDevNicknameEvent(Device mDevice, String currentNickname) {
        this.mDevice = mDevice;
        this.currentNickname = currentNickname;
    }

    public String getCurrentNickname() {
        return currentNickname;
    }

    public void setCurrentNickname(String currentNickname) {
        this.currentNickname = currentNickname;
    }
}
