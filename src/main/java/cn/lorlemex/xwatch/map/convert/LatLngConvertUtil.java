/*
 * Turns the app's location types into map LatLng values through one shared validity check, and
 * converts raw GPS coordinates from the phone into the coordinate system used by the map. Each
 * getLatLng overload unwraps its source, returns null for a null source, and delegates to the
 * double-based overload, so every caller gets the same rejection rules.
 */
package cn.lorlemex.xwatch.map.convert;

import cn.lorlemex.xwatch.model.LocationPoint;
import cn.lorlemex.xwatch.model.SafeGuard;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 各种位置数据转换成地图坐标；没有可用坐标（null、0,0 或超出范围）时返回 null
 */
public class LatLngConvertUtil {

    public static LatLng getLatLng(LocationPoint locationPoint) {
        return locationPoint == null ? null : getLatLng(locationPoint.getLat(), locationPoint.getLon());
    }

    public static LatLng getLatLng(MapLocation mapLocation) {
        return mapLocation == null ? null : getLatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
    }

    public static LatLng getLatLng(SafeGuard safeGuard) {
        return safeGuard == null ? null : getLatLng(safeGuard.getLat(), safeGuard.getLon());
    }

    public static LatLng getLatLng(LatLonPoint latLonPoint) {
        return latLonPoint == null ? null : getLatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public static LatLng getLatLng(double latitude, double longitude) {
        // Rejects exactly 0,0 as an unset coordinate, plus anything beyond ±90 latitude or ±180
        // longitude. For example, 0,0 and 91,10 both give null, while -90,180 is accepted.
        if ((latitude == 0 && longitude == 0) || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return null;
        }
        return new LatLng(latitude, longitude);
    }

    //------------------------------------------------------------------------------------------------
    //              GPS(WGS-84) 转 高德(GCJ-02)：手机系统定位给出的是GPS坐标，地图用的是高德坐标
    //------------------------------------------------------------------------------------------------

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static LatLng gpsToAMap(double latitude, double longitude) {
        // 国外不做偏移
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
            // Points outside this box, including 0,0, are returned exactly as they came.
            return new LatLng(latitude, longitude);
        }
        // Both offsets are computed on coordinates shifted by 105 longitude and 35 latitude; the
        // raw results are then rescaled by the latitude-dependent factors below before being
        // added.
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLon = transformLon(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic holds 1 - EE·sin²(lat); it and its square root form the divisors for the latitude
        // and longitude shifts.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // The longitude shift also divides by cos(lat), so the same raw offset moves further in
        // degrees at higher latitudes.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(latitude + dLat, longitude + dLon);
    }

    /**
     * A pure function of the shifted coordinates: a quadratic part plus sine terms of several
     * periods, evaluated only for points inside the box.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Same shape as transformLat, but its sine terms depend only on the shifted longitude.
     */
    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
