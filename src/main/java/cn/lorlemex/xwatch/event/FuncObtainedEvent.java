/*
 * Pairs a device id with the Function list obtained for it; both are set in the constructor and
 * have getters only, and the list reference is stored as passed.
 */
package cn.lorlemex.xwatch.event;

import cn.lorlemex.xwatch.model.Function;

import java.util.List;

public class FuncObtainedEvent {

    private String deviceId;
    private List<Function> functionList;

    public FuncObtainedEvent(String deviceId, List<Function> functionList) {
        this.deviceId = deviceId;
        this.functionList = functionList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<Function> getFunctionList() {
        return functionList;
    }
}
