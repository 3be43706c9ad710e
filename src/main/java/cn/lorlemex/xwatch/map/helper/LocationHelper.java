/*
 * Runs at most one phone location request at a time through static state. requestLocation
 * registers a system listener on each enabled non-passive provider. Each fix is converted into map
 * coordinates, reverse geocoded, and handed to postResult on the main thread. stopLocation clears
 * the listener and the current callback, and postResult delivers only while the callback it was
 * given is still the current one, so a stopped or replaced request stays silent. Geocoded fixes
 * with valid coordinates are cached and served for up to a minute.
 */
package cn.lorlemex.xwatch.map.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.map.convert.MapLocation;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

/**
 * 手机定位：用系统的 LocationManager 持续定位，坐标转成高德坐标，再逆地理编码得到地址和城市。
 * 同一时间只有一个定位请求，stopLocation 之前每次定位结果都会回调；
 * 没有可用的定位方式或没有定位权限时回调 null。
 */
public class LocationHelper {
    private static final long MIN_TIME = 2000;// 两次定位的最小间隔，毫秒
    private static final long CACHE_TIME = 60 * 1000;// 缓存的定位和系统最后位置的有效期

    /**
     * These fields are shared by every request and replaced by each requestLocation; mListener is
     * the identity that postResult checks against.
     */
    private static LocationManager locationManager;
    private static android.location.LocationListener systemListener;
    private static LocationListener mListener;
    /**
     * Written only from the reverse-geocode callback, and only for a coordinate that passes
     * validation.
     */
    private static MapLocation cachedLocation;

    public interface LocationListener {
        void onUpdateLocation(MapLocation location);
    }

    /**
     * 开始定位（会先停止上一次的定位）
     */
    public static void requestLocation(final LocationListener listener) {
        // Stopping first removes the previous system listener and clears the old callback, so
        // results still in flight for the old request are dropped.
        stopLocation();
        mListener = listener;
        locationManager = (LocationManager) AppApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        systemListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onSystemLocation(listener, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location lastLocation = null;
        boolean requested = false;
        try {
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                // The passive provider is skipped; it only relays fixes that other requests
                // produce.
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                // Updates are delivered on the main looper at most every 2 seconds, with no
                // minimum distance.
                locationManager.requestLocationUpdates(provider, MIN_TIME, 0, systemListener, Looper.getMainLooper());
                requested = true;
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest last-known fix across all providers, judged by fix time.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (SecurityException e) {// 没有定位权限
            e.printStackTrace();
            // Any providers registered before the exception are unregistered, and the whole
            // request is treated as failed.
            locationManager.removeUpdates(systemListener);
            requested = false;
        }

        // If nothing was registered, a single null result is posted like a normal one. Otherwise a
        // last-known fix younger than CACHE_TIME is delivered at once: a 30-second-old fix is sent
        // now, while a 90-second-old one waits for fresh updates.
        if (!requested) {// 无法定位
            postResult(listener, null);
        } else if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < CACHE_TIME) {
            // 系统最近的位置先回调一次
            onSystemLocation(listener, lastLocation);
        }
    }

    /**
     * 停止定位，之后不再回调
     */
    public static void stopLocation() {
        // With no active request nothing is unregistered; clearing mListener is what silences any
        // pending posts.
        if (locationManager != null && systemListener != null) {
            locationManager.removeUpdates(systemListener);
        }
        systemListener = null;
        mListener = null;
    }

    /**
     * 一分钟内的上一次定位结果，没有时返回 null
     */
    public static MapLocation getCachedLocation() {
        // The age is measured from when the MapLocation was built, not from the system fix time.
        if (cachedLocation != null && System.currentTimeMillis() - cachedLocation.getTime() < CACHE_TIME) {
            return cachedLocation;
        }
        return null;
    }

    private static void onSystemLocation(final LocationListener listener, Location location) {
        // System fixes are GPS coordinates, so they are converted before anything else, and the
        // stored time is the current clock rather than the fix time.
        LatLng latLng = LatLngConvertUtil.gpsToAMap(location.getLatitude(), location.getLongitude());
        final MapLocation mapLocation = new MapLocation(latLng.latitude, latLng.longitude,
                location.getBearing(), System.currentTimeMillis());
        // A new search object is created per fix, so each fix makes its own reverse-geocode
        // request with a 200 radius in AMap coordinates.
        GeocodeSearch geocodeSearch = new GeocodeSearch(AppApplication.getInstance());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // 没有地址时也返回坐标
                if (rCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null
                        && regeocodeResult.getRegeocodeAddress() != null) {
                    mapLocation.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                    mapLocation.setCity(regeocodeResult.getRegeocodeAddress().getCity());
                }
                // Only validated coordinates become the cache, but the result is posted either
                // way.
                if (LatLngConvertUtil.getLatLng(mapLocation) != null) {
                    cachedLocation = mapLocation;
                }
                postResult(listener, mapLocation);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(mapLocation.getLatitude(),
                mapLocation.getLongitude()), 200, GeocodeSearch.AMAP));
    }

    /**
     * 在主线程回调；这期间定位已经停止或换了新的请求时不回调
     */
    private static void postResult(final LocationListener listener, final MapLocation location) {
        // The identity check runs on the main thread at delivery time, not at posting time, so a
        // stopLocation or a new request issued in between still suppresses this result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == mListener) {
                    listener.onUpdateLocation(location);
                }
            }
        });
    }
}
