/*
 * Pairs a device id with its SafeGuard list; the list is stored as passed and has only a getter.
 */
package cn.lorlemex.xwatch.event;

import cn.lorlemex.xwatch.model.SafeGuard;

import java.util.List;

public class SafeGuardObtainedEvent {

    private String deviceId;
    private List<SafeGuard> safeGuardList;

    public SafeGuardObtainedEvent(String deviceId, List<SafeGuard> safeGuardList) {
        this.deviceId = deviceId;
        this.safeGuardList = safeGuardList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<SafeGuard> getSafeGuardList() {
        return safeGuardList;
    }
}
