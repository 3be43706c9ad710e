/*
 * Carries the Device that was clicked, fixed at construction and read back through getDevice.
 */
package cn.lorlemex.xwatch.event;

import cn.lorlemex.xwatch.model.Device;

public class DeviceClickEvent {

    private Device device;

    public DeviceClickEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
