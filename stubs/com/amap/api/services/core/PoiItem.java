// Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem: one found place (title,
// address as snippet, position).
package com.amap.api.services.core;

public class PoiItem {
    private LatLonPoint latLonPoint;
    private String title;
    private String snippet;

    public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
