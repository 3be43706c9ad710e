// Stand-in for the UMeng share SDK's com.umeng.socialize.media.UMImage: the picture of a share,
// from a resource or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private int resId;
    private Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** For tests: the resource id, 0 for a bitmap image. */
    public int getResId() {
        return resId;
    }

    /** For tests: the bitmap, null for a resource image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
