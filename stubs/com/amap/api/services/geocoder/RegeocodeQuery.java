// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeQuery: the point to
// reverse-geocode, the search radius in metres and the point's coordinate type.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        // 替身只有高德坐标的地点表，半径内没有地点时也给最近的地点
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
