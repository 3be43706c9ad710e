/*
 * Draws one safe-area zone on an AMap map: a translucent circle of the zone's radius and a marker
 * at its centre that carries the zone for the info window. The constructor builds both option
 * objects from the zone. addOverlayOnMap creates the circle and marker and tags the marker with a
 * MarkerExt holding the zone. removeFromMap removes them again. The static getInfoWindow turns a
 * tagged marker back into a popup showing the zone name.
 */
package cn.lorlemex.xwatch.map.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.map.MarkerExt;
import cn.lorlemex.xwatch.map.convert.LatLngConvertUtil;
import cn.lorlemex.xwatch.model.SafeGuard;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.ResUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SafeGuardOverlay {

    private boolean hasCenter;
    private SafeGuard safeGuard;
    private CircleOptions circleOptions;
    private MarkerOptions markerOptions;

    private Circle circle;
    private List<Marker> markerList;
    private Marker marker;

    public SafeGuardOverlay(SafeGuard safeGuard, boolean hasCenter) {
        this.safeGuard = safeGuard;
        this.hasCenter = hasCenter;

        LatLng center = LatLngConvertUtil.getLatLng(safeGuard);
        // The radius string must hold an integer; null, blank or decimal text such as "150.5"
        // throws NumberFormatException here.
        int radius = Integer.parseInt(safeGuard.radius);
        // AMap takes the circle radius in metres.
        circleOptions = new CircleOptions()
                .center(center)
                .radius(radius)
                .strokeColor(ResUtil.getColor(R.color.color_8091C20C))
                .fillColor(ResUtil.getColor(R.color.color_339CD20A))
                .strokeWidth(DensityUtil.dip2px(1f));


        //--------------------------------------------------------------------------------------------------------------------------------------
        //                                                          safeguard marker
        //--------------------------------------------------------------------------------------------------------------------------------------

        BitmapDescriptor markerIcon;
        // hasCenter chooses the visible centre-point icon; otherwise a separate drawable resource
        // is used.
        if (hasCenter) {
            markerIcon = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_safearea_point);
        } else {
            markerIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_safearea_marker_hide);
        }

        markerOptions = new MarkerOptions()
                .position(center)
                .icon(markerIcon)
                .anchor(0.5f, 0.5f)
                .title(" ");
    }

    /**
     * Both options are set by the constructor; the map argument is not null-checked.
     */
    public void addOverlayOnMap(AMap mMap) {
        if (circleOptions != null && markerOptions != null) {
//            circle and markers
            circle = mMap.addCircle(circleOptions);
            // The list is emptied on each add, so it holds only the latest marker; a marker from
            // an earlier add that was not removed is no longer reachable through it.
            if (markerList == null) {
                markerList = new ArrayList<>();
            } else {
                markerList.clear();
            }
            marker = mMap.addMarker(markerOptions);
            markerList.add(marker);
            // extModel holds the SafeGuard so getInfoWindow can read its name.
            MarkerExt markerExt = new MarkerExt(5);
            markerExt.extModel = safeGuard;
            marker.setObject(markerExt);
        }
    }

    /**
     * Removes the listed markers and the circle but keeps the references, so getMarker still
     * returns the removed marker.
     */
    public void removeFromMap() {
        if (markerList != null && markerList.size() > 0) {
            Iterator markerIterator = markerList.iterator();
            while (markerIterator.hasNext()) {
                Marker marker = (Marker) markerIterator.next();
                marker.remove();
            }
        }
        if (circle != null) {
            circle.remove();
        }
    }

    /**
     * Returns null when the context or marker is missing, when the tag is not a MarkerExt, or when
     * it holds no zone. Otherwise the zone name is formatted into the xliff_pop_safe_name string.
     */
    public static View getInfoWindow(Context context, Marker marker) {
        View infoView = null;
        if (context != null && marker != null && marker.getObject() != null &&
                marker.getObject() instanceof MarkerExt) {

            SafeGuard safeGuard = (SafeGuard) ((MarkerExt) marker.getObject()).extModel;
            if (safeGuard != null) {
                infoView = LayoutInflater.from(context).inflate(R.layout.popup_map_info_safeguard, null);
                TextView mTVName = (TextView) infoView.findViewById(R.id.tv_name_safegurad);
                mTVName.setText(String.format(ResUtil.getString(R.string.xliff_pop_safe_name), safeGuard.name));
            }
        }
        return infoView;
    }

    public Marker getMarker() {
        return marker;
    }

    public boolean hasCenter() {
        return hasCenter;
    }

    public SafeGuard getSafeGuard() {
        return safeGuard;
    }
}
