/*
 * Static helpers around the AMap map: validating a location, moving the camera or fitting it to
 * points, computing a compass heading between two points, and choosing a marker's info window view
 * from the type code stored on the marker.
 */
package cn.lorlemex.xwatch.map;

import android.content.Context;
import android.view.View;

import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.map.convert.MapLocation;
import cn.lorlemex.xwatch.map.overlay.HistoryOverlay;
import cn.lorlemex.xwatch.map.overlay.PoiOverlay;
import cn.lorlemex.xwatch.map.overlay.PortraitOverlay;
import cn.lorlemex.xwatch.map.overlay.SafeGuardOverlay;
import cn.lorlemex.xwatch.util.DensityUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 地图相关的工具方法
 */
public class MapUtil {
    /** 地图的默认缩放级别 */
    public static final float DEFAULT_ZOOM = 16f;

    /**
     * 定位结果是否可用：有定位且坐标有效
     */
    public static boolean isLocationValid(MapLocation location) {
        // Valid means convertible: a null location, a 0,0 coordinate or one outside the
        // latitude/longitude ranges yields null there and false here.
        return LatLngConvertUtil.getLatLng(location) != null;
    }

    /**
     * 移动地图中心到该点，缩放级别不变
     */
    public static void moveToPoint(AMap map, LatLng latLng) {
        if (map != null && latLng != null) {
            map.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }

    /**
     * 显示所有的点：一个点时移到该点，多个点时缩放到能全部看到
     */
    public static void zoomToSpan(AMap map, List<LatLng> latLngList) {
        if (map == null || latLngList == null || latLngList.size() == 0) {
            return;
        }
        // A single point gives a bounding box with no span, so it is centred instead and the
        // current zoom is kept.
        if (latLngList.size() == 1) {
            moveToPoint(map, latLngList.get(0));
        } else {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng latLng : latLngList) {
                builder.include(latLng);
            }
            // 60dp of screen padding keeps markers at the edge of the bounds from touching the map
            // border.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), DensityUtil.dip2px(60f)));
        }
    }

    /**
     * 从 from 指向 to 的方向角：正北为0，顺时针，0~359度。任一点为空时返回0
     */
    public static int angleBetween(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return 0;
        }
        // The longitude difference is scaled by the cosine of the mean latitude, so east-west
        // degrees shrink away from the equator before the angle is taken.
        double dLon = (to.longitude - from.longitude) * Math.cos(Math.toRadians((from.latitude + to.latitude) / 2));
        double dLat = to.latitude - from.latitude;
        // atan2 with the east component first measures clockwise from north. From 0,0 to 0,1 this
        // gives 90 (east); to 0,-1 it gives -90, which the next line turns into 270.
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(dLon, dLat)));
        // Adding 360 lifts negative angles into range, and a value rounded up to 360 wraps to 0.
        return (angle + 360) % 360;
    }

    /**
     * 按Marker所属的覆盖物（MarkerExt.type）生成信息窗口，没有则返回null
     */
    public static View getInfoWindow(Context context, Marker marker) {
        if (marker == null || !(marker.getObject() instanceof MarkerExt)) {
            return null;
        }
        // The codes match the overlay kinds documented on MarkerExt. Any other code, or a marker
        // without a MarkerExt, gets no custom window.
        switch (((MarkerExt) marker.getObject()).type) {
            case 5:
                return SafeGuardOverlay.getInfoWindow(context, marker);
            case 15:
                return HistoryOverlay.getInfoWindow(context, marker);
            case 25:
                return PortraitOverlay.getInfoWindow(context, marker);
            case 35:
                return PoiOverlay.getInfoWindow(context, marker);
            default:
                return null;
        }
    }
}
