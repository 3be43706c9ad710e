package cn.lorlemex.xwatch.map.convert;

import com.amap.api.maps.AMap;

/**
 * 地图触摸回调，交给 mMap.setOnMapTouchListener 使用。
 */
public interface OnMapTouchListener extends AMap.OnMapTouchListener {
}
