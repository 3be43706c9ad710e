// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Circle: a circle that AMap.addCircle
// put on the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private final CircleOptions options;

    /** Made by AMap.addCircle only. */
    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public CircleOptions getOptions() {
        return options;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
