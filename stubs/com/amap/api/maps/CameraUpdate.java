// Stand-in for the AMap 3D map SDK's com.amap.api.maps.CameraUpdate: a camera move made by
// CameraUpdateFactory and applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;      // null keeps the centre
    private final float zoom;         // NaN keeps the zoom
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this move, for a map view of width x height pixels. Bounds are centred and
     * get the largest zoom (256-pixel tiles, Web Mercator) at which they fit inside the padding.
     */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds != null) {
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double lngSpan = (ne.longitude - sw.longitude) / 360;
            double latSpan = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
            double zoomX = log2(Math.max(1, width - 2 * padding) / 256.0 / Math.max(lngSpan, 1e-9));
            double zoomY = log2(Math.max(1, height - 2 * padding) / 256.0 / Math.max(latSpan, 1e-9));
            return new CameraPosition(center, AMap.clampZoom((float) Math.min(zoomX, zoomY)));
        }
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : AMap.clampZoom(zoom));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
