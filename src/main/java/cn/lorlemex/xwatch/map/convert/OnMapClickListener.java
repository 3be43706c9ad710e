package cn.lorlemex.xwatch.map.convert;

import com.amap.api.maps.AMap;

/**
 * 地图点击回调，交给 mMap.setOnMapClickListener 使用。
 */
public interface OnMapClickListener extends AMap.OnMapClickListener {
}
