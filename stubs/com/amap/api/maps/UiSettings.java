// Stand-in for the AMap 3D map SDK's com.amap.api.maps.UiSettings: the gesture switches of a map.
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    /** The stand-in map takes no gestures. */
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
