/*
 * Builds circular portrait markers for a child device or the user on an AMap map, and shows a
 * small locate-precision popup for them. The static factories load or scale a portrait, battery
 * and arrow bitmaps, stack them centred into one square icon with genPortraitBitmap, and wrap that
 * icon in MarkerOptions held by a new instance. The caller then checks isValid, calls
 * addOverlayOnMap to place the marker and tag it with a MarkerExt, and later calls removeFromMap.
 * The map's info-window adapter calls the static getInfoWindow, which only builds a popup for
 * markers tagged this way.
 */
package cn.lorlemex.xwatch.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.map.MarkerExt;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.DensityUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class PortraitOverlay {

    /**
     * Set by the factories; clear() sets it back to null, which makes isValid return false.
     */
    private MarkerOptions portraitMarkerOptions;
    private Marker marker;
    /**
     * Set only by the baby factories, and only when the precision text is non-empty; the user
     * factories leave it null.
     */
    private String locatePrecisionStr;

    /**
     * False for a null overlay or one whose options were cleared, so call it before
     * addOverlayOnMap.
     */
    public static boolean isValid(PortraitOverlay portraitOverlay) {
        return portraitOverlay != null && portraitOverlay.getPortraitMarkerOptions() != null;
    }

    /**
     * A null map does nothing, and marker stays unchanged.
     */
    public void addOverlayOnMap(AMap mMap) {
        if (mMap != null) {
            marker = mMap.addMarker(portraitMarkerOptions);
            // Type 25 is the value getInfoWindow checks for, and extModel carries the precision
            // text to the popup.
            MarkerExt markerExt = new MarkerExt(25);
            markerExt.extModel = locatePrecisionStr;
            marker.setObject(markerExt);
        }
    }

    /**
     * Nulling marker makes a second call do nothing.
     */
    public void removeFromMap() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /**
     * Returns null unless the marker carries a type-25 MarkerExt whose extModel is a String. A
     * null precision fails the instanceof test, so user markers and baby markers without precision
     * text get no popup.
     */
    public static View getInfoWindow(Context context, Marker marker) {
        View infoView = null;
        if (context != null && marker != null && marker.getObject() != null &&
                marker.getObject() instanceof MarkerExt && ((MarkerExt) marker.getObject()).type == 25 && ((MarkerExt) marker.getObject()).extModel instanceof String) {
            String locatePrecisionStr = (String) ((MarkerExt) marker.getObject()).extModel;
            infoView = LayoutInflater.from(context).inflate(R.layout.popup_loacte_precision, null);
            TextView mTVInfoLocatePrecision = (TextView) infoView.findViewById(R.id.tv_locate_precision);
            mTVInfoLocatePrecision.setText(locatePrecisionStr);
        }
        return infoView;
    }

    /**
     * Only drops the options; a marker already on the map stays until removeFromMap is called.
     */
    public void clear() {
        portraitMarkerOptions = null;
    }

    public MarkerOptions getPortraitMarkerOptions() {
        return portraitMarkerOptions;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setPortraitMarkerOptions(MarkerOptions portraitMarkerOptions) {
        this.portraitMarkerOptions = portraitMarkerOptions;
    }

    public void setLocatePrecisionStr(String locatePrecisionStr) {
        this.locatePrecisionStr = locatePrecisionStr;
    }

    public String getLocatePrecisionStr() {
        return locatePrecisionStr;
    }

//------------------------------------------------------------------------------------------------------------------------
//                                          baby position and default portrait set
//------------------------------------------------------------------------------------------------------------------------

    public static PortraitOverlay babyPortraitOverlay(LatLng center, Bitmap portraitBitmap,
                                                      float rotate, int batteryLevelResId) {
        // Icon 60dp, portrait 44dp, arrow shown, empty precision so no title or popup.
        return babyPortraitOverlay(center, portraitBitmap, DensityUtil.dip2px(60f), DensityUtil.dip2px(44f), rotate, batteryLevelResId, "", true);
    }

    public static PortraitOverlay babyPortraitOverlayWithoutArrow(LatLng center, Bitmap portraitBitmap,
                                                                  float rotate, int batteryLevelResId, String locatePrecision) {
        return babyPortraitOverlay(center, portraitBitmap, DensityUtil.dip2px(60f), DensityUtil.dip2px(44f), rotate, batteryLevelResId, locatePrecision, false);
    }

    public static PortraitOverlay babySOSPortraitOverlay(LatLng center, Bitmap portraitBitmap,
                                                         float rotate, String locatePrecision) {
        // A smaller icon (46dp, 36dp portrait) with no arrow; a fixed mipmap takes the place of
        // the battery ring.
        return babyPortraitOverlay(center, portraitBitmap, DensityUtil.dip2px(46f),
                DensityUtil.dip2px(36f), rotate, R.mipmap.icon_photobox_mum_2, locatePrecision, false);
    }


    /**
     * radius is the side of the square icon and the size the battery and arrow bitmaps are scaled
     * to; portraitRadius is the size of the circular portrait.
     */
    public static PortraitOverlay babyPortraitOverlay(LatLng center, Bitmap portraitBitmap, int radius, int portraitRadius,
                                                      float rotate, int batteryLevelResId, String locatePrecisionStr, boolean isShowArrow) {

        PortraitOverlay portraitOverlay = new PortraitOverlay();
        Bitmap portraitRealBMP;
        // Without a portrait bitmap, the themed default device portrait is cut to a circle of
        // portraitRadius.
        if (portraitBitmap == null) {
            portraitRealBMP = getDefPortraitFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def), portraitRadius);
        } else {
            portraitRealBMP = BitmapUtil.createCircleImage(BitmapUtil.zoomBitmap(portraitBitmap, portraitRadius, portraitRadius), portraitRadius);
        }

        Bitmap batteryLevelBMP = getBitmapFromResource(batteryLevelResId, radius);

        Bitmap arrowBmp = null;
        if (isShowArrow) {
            arrowBmp = getBitmapFromResource(R.mipmap.icon_photobox_arrow, radius);
            if (arrowBmp != null) {
                // The rotation is truncated to whole degrees, so 45.7 becomes 45.
                arrowBmp = BitmapUtil.rotateBitmap(arrowBmp, (int) rotate);
            }
        }

        // Bitmaps are drawn in argument order, so later ones cover earlier ones: arrow first, then
        // portrait, then battery on top. Without an arrow, only the portrait and battery are
        // drawn.
        Bitmap portraitIncludedBmp = arrowBmp == null ?
                genPortraitBitmap(radius, radius, portraitRealBMP, batteryLevelBMP) :
                genPortraitBitmap(radius, radius, arrowBmp, portraitRealBMP, batteryLevelBMP);
        MarkerOptions portraitMarkerOptions = new MarkerOptions()
                .position(center)
                .icon(BitmapDescriptorFactory.fromBitmap(portraitIncludedBmp))
                .anchor(0.5f, 0.5f);
        // Empty or null precision sets neither the title nor the stored string, so getInfoWindow
        // shows nothing for this marker.
        if (!TextUtils.isEmpty(locatePrecisionStr)) {
            portraitMarkerOptions.title(locatePrecisionStr);
            portraitOverlay.setLocatePrecisionStr(locatePrecisionStr);
        }
        portraitOverlay.setPortraitMarkerOptions(portraitMarkerOptions);

        return portraitOverlay;
    }

//------------------------------------------------------------------------------------------------------------------------
//                                          user position and default portrait set
//------------------------------------------------------------------------------------------------------------------------

    public static PortraitOverlay userPortraitOverlay(LatLng center, Bitmap portraitBitmap, float rotate) {
        return userPortraitOverlay(center, portraitBitmap, DensityUtil.dip2px(42f), DensityUtil.dip2px(34f), rotate);
    }

    /**
     * The user icon stacks the portrait under a rotated arrow mipmap and carries no precision
     * text; the defaults are 42dp and 34dp.
     */
    public static PortraitOverlay userPortraitOverlay(LatLng center, Bitmap portraitBitmap, int radius, int portraitRadius, float rotate) {

        PortraitOverlay portraitOverlay = new PortraitOverlay();

        Bitmap portraitRealBMP;
        if (portraitBitmap == null) {
            portraitRealBMP = getDefUserPortraitFromResource(portraitRadius);
        } else {
            portraitRealBMP = BitmapUtil.createCircleImage(BitmapUtil.zoomBitmap(portraitBitmap, portraitRadius, portraitRadius), portraitRadius);
        }

        Bitmap arrowBMP = getBitmapFromResource(R.mipmap.icon_photobox_mum, radius);

        if (arrowBMP != null) {
            arrowBMP = BitmapUtil.rotateBitmap(arrowBMP, (int) rotate);
        }

        // Order matters here: the arrow is drawn after the portrait and so covers it.
        Bitmap[] portraitBmps = {portraitRealBMP, arrowBMP};

        Bitmap portraitIncludedBmp = genPortraitBitmap(radius, radius, portraitBmps);

        MarkerOptions portraitMarkerOptions = new MarkerOptions()
                .position(center)
                .icon(BitmapDescriptorFactory.fromBitmap(portraitIncludedBmp))
                .anchor(0.5f, 0.5f);

        portraitOverlay.setPortraitMarkerOptions(portraitMarkerOptions);

        return portraitOverlay;
    }

    /**
     * Scales the resource to a dstRadius by dstRadius square.
     */
    public static Bitmap getBitmapFromResource(int resourceId, int dstRadius) {
        return BitmapUtil.zoomBitmap(BitmapUtil.getBitmapFromResource(resourceId), dstRadius, dstRadius);
    }

    public static Bitmap getDefPortraitFromResource(int resourceId, int radius) {
        return BitmapUtil.createCircleImage(getBitmapFromResource(resourceId, radius), radius);
    }

    public static Bitmap getDefUserPortraitFromResource(int radius) {
        return getDefPortraitFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy), radius);
    }

    public static Bitmap getDefUserPortraitFromResource() {
        return getDefUserPortraitFromResource(DensityUtil.dip2px(34f));
    }

    /**
     * Creates a transparent tagWidth by tagHeight bitmap and draws each non-null input centred on
     * it, in order. Returns null for no inputs or a non-positive size.
     */
    private static Bitmap genPortraitBitmap(int tagWidth, int tagHeight, Bitmap... inBMPs) {
        Bitmap portraitBitmap = null;
        if (inBMPs != null && inBMPs.length != 0 && tagWidth > 0 && tagHeight > 0) {
            portraitBitmap = Bitmap.createBitmap(tagWidth, tagHeight, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(portraitBitmap);
            int width, height;
            for (Bitmap bmp : inBMPs) {
                if (bmp != null) {
                    width = bmp.getWidth();
                    height = bmp.getHeight();
                    // An input larger than the target in either dimension is skipped entirely
                    // rather than clipped.
                    if (width <= tagWidth && height <= tagHeight) {
                        // Subtraction binds tighter than the shift, so this is (tagWidth - width)
                        // / 2; for example, a 120px target and an 88px bitmap give an offset of
                        // 16.
                        width = tagWidth == width ? 0 : tagWidth - width >> 1;
                        height = tagHeight == height ? 0 : tagHeight - height >> 1;
                        cv.drawBitmap(bmp, width, height, null);
                    }
                }
            }
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
        }
        return portraitBitmap;
    }

}
