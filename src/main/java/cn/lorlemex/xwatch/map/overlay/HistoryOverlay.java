/*
 * Draws a device's location history on an AMap as arrow markers joined by one polyline. setData
 * stores the points, removes whatever this overlay drew before and precomputes marker and polyline
 * options; addOverlayOnMap then turns those options into map objects. Each marker carries a
 * MarkerExt holding its index and LocationPoint, so marker clicks, moveToMarker and getInfoWindow
 * can get back to the source point. Clicks and moveToMarker both go through onHistoryNodeClick,
 * which notifies the listener and moves the camera.
 */
package cn.lorlemex.xwatch.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.LocateTransferAddressHelper;
import cn.lorlemex.xwatch.map.MapUtil;
import cn.lorlemex.xwatch.map.MarkerExt;
import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.model.LocationPoint;
import cn.lorlemex.xwatch.util.BitmapUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryOverlay implements AMap.OnMarkerClickListener {
    private AMap mMap;
    private Polyline polyline;
    private List<LocationPoint> locationPoints;
    private List<Marker> markerList;
    private List<MarkerOptions> markerOptionsList;
    private PolylineOptions polylineOptions;
    /**
     * Static, so it holds the context from the most recently constructed instance, and destroyView
     * on any instance clears it for all of them.
     */
    private static Context mContext;
    private HistoryOverlay.OnHistoryPointClickListener onHistoryPointClickListener;
    private Bitmap arrowBitmapStart;
    private Bitmap arrowBitmapEnd;
    private Bitmap arrowBitmapL0;
    private Bitmap arrowBitmapL1;
    private Bitmap arrowBitmapL2;
    private Bitmap arrowBitmapL3;
    private Bitmap arrowBitmapL4;

    public HistoryOverlay(Context context, AMap mMap) {
        this.mMap = mMap;
        mContext = context;
        // The base fixpoint icon is scaled once per stay-time level here; if it fails to load,
        // arrowBitmapL0 to L4 stay null, while the start and end icons are loaded independently of
        // it.
        Bitmap arrowBitmap = BitmapUtil.getBitmapFromResource(R.mipmap.icon_safearea_fixpoint);
        arrowBitmapStart = BitmapUtil.getBitmapFromResource(R.mipmap.icon_safearea_fixpoint2);
        arrowBitmapEnd = BitmapUtil.getBitmapFromResource(R.mipmap.icon_safearea_fixpoint3);
        if (arrowBitmap != null) {
            arrowBitmapL0 = BitmapUtil.zoomBitmap(arrowBitmap,
                    arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_1,
                    arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_1);
            arrowBitmapL1 = BitmapUtil.zoomBitmap(arrowBitmap,
                    arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_2,
                    arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_2);
            arrowBitmapL2 = BitmapUtil.zoomBitmap(arrowBitmap,
                    arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_3,
                    arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_3);
            arrowBitmapL3 = BitmapUtil.zoomBitmap(arrowBitmap,
                    arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_4,
                    arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_4);
            arrowBitmapL4 = BitmapUtil.zoomBitmap(arrowBitmap,
                    arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_5,
                    arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_5);
        }
    }

    /**
     * Rebuilds markerOptionsList and polylineOptions from locationPoints; on a null or empty list
     * it returns early and leaves the previous polylineOptions untouched.
     */
    public void genOverlayOptions() {
        if (locationPoints == null || locationPoints.size() == 0)
            return;
        // Starts empty; addOverlayOnMap fills it with the actual markers.
        markerList = new ArrayList<>();
        markerOptionsList = new ArrayList<>();
        // Stay-time thresholds in milliseconds: 5 min, 10 min, 30 min and 2 h. Anything longer
        // uses L4.
        long periodFiveMinutes = 5 * 60 * 1000;
        long periodTenMinutes = 10 * 60 * 1000;
        long periodHalfHour = 30 * 60 * 1000;
        long periodTwoHours = 2 * 60 * 60 * 1000;
        List<LatLng> latLngList = new ArrayList<>();
        int listSize = locationPoints.size();
        for (int i = 0; i < listSize; i++) {
            LocationPoint point = locationPoints.get(i);
            LatLng latLng = LatLngConvertUtil.getLatLng(point);
            // Points that fail to convert are skipped, so markerOptionsList can end up shorter
            // than locationPoints, which later stops addOverlayOnMap from drawing.
            if (latLng != null) {
                latLngList.add(latLng);
                // A lone point keeps this unrotated L2 icon; with two or more points the first and
                // last get the start and end icons.
                Bitmap currArrowBitmap = arrowBitmapL2;
                if (listSize > 1) {
                    // The first and last are judged by position in locationPoints, not among
                    // converted points, so a skipped first point means no marker gets the start
                    // icon.
                    if (i == 0) {
                        currArrowBitmap = arrowBitmapStart;
                    } else if (i == listSize - 1) {
                        currArrowBitmap = arrowBitmapEnd;
                    } else {
                        LocationPoint nextPoint = locationPoints.get(i + 1);
                        // Middle points are rotated to face the next point in the list, making
                        // each arrow point along the direction of travel.
                        int rotate = MapUtil.angleBetween(latLng, LatLngConvertUtil.getLatLng(nextPoint));
                        // Stay-time sizing only applies to tracks of more than five points;
                        // shorter tracks rotate the default L2 icon instead.
                        if (listSize > 5) {
                            // residenceTime is in seconds; for example 420 becomes 420000 ms,
                            // which is above 300000 and at most 600000, so L1 is used.
                            long time = point.residenceTime * 1000L;
                            if (time <= periodFiveMinutes)
                                currArrowBitmap = BitmapUtil.rotateBitmap(arrowBitmapL0, rotate);
                            else if (time <= periodTenMinutes)
                                currArrowBitmap = BitmapUtil.rotateBitmap(arrowBitmapL1, rotate);
                            else if (time <= periodHalfHour)
                                currArrowBitmap = BitmapUtil.rotateBitmap(arrowBitmapL2, rotate);
                            else if (time <= periodTwoHours)
                                currArrowBitmap = BitmapUtil.rotateBitmap(arrowBitmapL3, rotate);
                            else
                                currArrowBitmap = BitmapUtil.rotateBitmap(arrowBitmapL4, rotate);
                        } else {
                            currArrowBitmap = BitmapUtil.rotateBitmap(currArrowBitmap, rotate);
                        }
                    }
                }
                MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(currArrowBitmap))
                        .anchor(0.5f, 0.5f).zIndex(10).title(" ").position(latLng);
                markerOptionsList.add(markerOptions);
            }
        }

        // A polyline needs at least two converted points; otherwise the options are cleared so no
        // line is drawn.
        if (latLngList.size() > 1) {
            polylineOptions = new PolylineOptions().width(10).color(-4727471)
                    .add(latLngList.toArray(new LatLng[latLngList.size()]));
        } else {
            polylineOptions = null;
        }
    }

    /**
     * Draws using the map passed in, not the field. Nothing is drawn unless every point produced
     * an option, which keeps marker index i aligned with locationPoints index i.
     */
    public void addOverlayOnMap(AMap mMap) {
        if (markerOptionsList != null && markerOptionsList.size() > 0 && locationPoints != null
                && markerOptionsList.size() == locationPoints.size()) {
            if (markerList == null) {
                markerList = new ArrayList<>();
            } else {
                markerList.clear();
            }
            for (int i = 0; i < markerOptionsList.size(); i++) {
                // Type 15 marks history markers; PoiOverlay's info window only accepts type 35.
                MarkerExt markerExt = new MarkerExt(15);
                markerExt.index = i;
                markerExt.extModel = locationPoints.get(i);
                MarkerOptions markerOptions = markerOptionsList.get(i);
                Marker marker = mMap.addMarker(markerOptions);
                marker.setObject(markerExt);
                markerList.add(marker);
            }
            if (polylineOptions != null) {
                polyline = mMap.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * Removes the drawn markers and line and discards both lists. polylineOptions is kept, and the
     * polyline field still references the removed line.
     */
    public void removeFromMap() {
        if (markerList != null && markerList.size() > 0) {
            Iterator<Marker> iterator = markerList.iterator();
            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                marker.remove();
            }
        }
        if (polyline != null)
            polyline.remove();

        if (markerList != null) {
            markerList.clear();
            markerList = null;
        }

        if (markerOptionsList != null) {
            markerOptionsList.clear();
            markerOptionsList = null;
        }
    }

    /**
     * Returns null for markers without a MarkerExt or a point. Otherwise it inflates the popup,
     * fills the title from the point's guard string and passes the details view to
     * LocateTransferAddressHelper to fill with an address.
     */
    public static View getInfoWindow(Context context, Marker marker) {
        if (context == null || marker == null)
            return null;
        if (marker.getObject() == null || !(marker.getObject() instanceof MarkerExt))
            return null;
        LocationPoint locationPoint = (LocationPoint) ((MarkerExt) marker.getObject()).extModel;
        if (locationPoint == null)
            return null;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_map_info, null);
        TextView mTVTitle = (TextView) view.findViewById(R.id.tv_title_map_info);
        TextView mTVDetailsLocation = (TextView) view.findViewById(R.id.tv_details_location);
        TextView mTVStayTime = (TextView) view.findViewById(R.id.tv_stay_time);
        mTVTitle.setText(String.format(context.getResources().getString(R.string.xliff_brief_map_info),
                locationPoint.getHistoryInGuardStr()));
        LocateTransferAddressHelper.getAddress(context, locationPoint, mTVDetailsLocation);
        // INVISIBLE rather than GONE keeps the stay-time row's space in the layout when there is
        // no value.
        if (TextUtils.isEmpty(locationPoint.getStayTime())) {
            mTVStayTime.setVisibility(View.INVISIBLE);
        } else {
            mTVStayTime.setVisibility(View.VISIBLE);
            mTVStayTime.setText(locationPoint.getStayTime());
        }
        return view;
    }

    @Override
    public boolean onMarkerClick(Marker clickMarker) {
        if (clickMarker.getObject() == null || !(clickMarker.getObject() instanceof MarkerExt))
            return false;
        MarkerExt markerExt = (MarkerExt) clickMarker.getObject();
        return onHistoryNodeClick(markerExt.index);
    }
    
    /**
     * Does the same as a tap on that marker, but also opens its info window explicitly. This only
     * works after addOverlayOnMap has run.
     */
    public void moveToMarker(int index) {
        if (markerList != null && markerList.size() > index) {
            markerList.get(index).showInfoWindow();
        }
        onHistoryNodeClick(index);
    }
    
    /**
     * The listener receives the whole point list plus the index. Then, if the map is still
     * attached, the camera moves to that point.
     */
    private boolean onHistoryNodeClick(int index) {
        if (locationPoints != null && locationPoints.size() > index) {
            if (onHistoryPointClickListener != null)
                onHistoryPointClickListener.onPointClick(locationPoints, index);
            LocationPoint locationPoint = locationPoints.get(index);
            if (locationPoint != null)
                moveToClickPoint(LatLngConvertUtil.getLatLng(locationPoint));
        }
        return false;
    }

    /**
     * The order matters: the old markers are removed before genOverlayOptions replaces the lists.
     * Callers must still call addOverlayOnMap to draw the new track.
     */
    public void setData(List<LocationPoint> locationPoints) {
        this.locationPoints = locationPoints;
        removeFromMap();
        genOverlayOptions();
    }

    private void moveToClickPoint(LatLng latLng) {
        if (mMap == null || latLng == null)
            return;
        MapUtil.moveToPoint(mMap, latLng);
    }

    public List<Marker> getMarkerList() {
        return markerList;
    }

    public List<MarkerOptions> getMarkerOptionsList() {
        return markerOptionsList;
    }

    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    /**
     * Builds the list from the generated options, so it only contains converted points and may be
     * shorter than locationPoints; it returns null before options exist.
     */
    public List<LatLng> getLatLngList() {
        if (markerOptionsList == null || markerOptionsList.size() <= 0)
            return null;
        List<LatLng> latLngList = new ArrayList<>();
        for (MarkerOptions markerOptions : markerOptionsList) {
            latLngList.add(markerOptions.getPosition());
        }
        return latLngList;
    }

    /**
     * 销毁View
     */
    public void destroyView() {
        // Clears the whole map, including objects this overlay did not add. Afterwards
        // moveToClickPoint does nothing because mMap is null.
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }
        mContext = null;
    }

    /**
     * 设置轨迹点击回调
     */
    public void setOnHistoryPointClickListener(OnHistoryPointClickListener onHistoryPointClickListener) {
        this.onHistoryPointClickListener = onHistoryPointClickListener;
    }

    public interface OnHistoryPointClickListener {
        /**
         * 添加点击监听
         *
         * @param locationPointList 点信息
         * @param index             当前点对应的下标
         */
        void onPointClick(List<LocationPoint> locationPointList, int index);
    }
}
