// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.BitmapDescriptor: the icon of a marker,
// kept as the bitmap or the resource id it was made from.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** The bitmap given to fromBitmap; null for a descriptor made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource given to fromResource; 0 for a descriptor made from a bitmap. */
    public int getResId() {
        return resId;
    }
}
