/*
 * Holds a watch location mode string as a serializable bean; ExtInfoEntity.setDeviceConfig turns
 * it into display text.
 */
package cn.lorlemex.xwatch.model;

import java.io.Serializable;

/**
 * 手表定位模式：normal / fast / savepower。
 */
public class DeviceConfig implements Serializable {

    private String mode;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
