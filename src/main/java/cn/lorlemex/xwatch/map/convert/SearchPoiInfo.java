/*
 * Carries one POI search result as a title, an address snippet and a map coordinate.
 */
package cn.lorlemex.xwatch.map.convert;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

/**
 * POI搜索结果：名称、地址和坐标
 */
public class SearchPoiInfo {
    private String title;
    private String snippet;
    private LatLng latLng;

    public SearchPoiInfo(String title, String snippet, LatLng latLng) {
        this.title = title;
        this.snippet = snippet;
        this.latLng = latLng;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * 有名称和坐标才可以作为安全区的地址
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && latLng != null;
    }
}
