/*
 * Shows a list of search results as numbered markers on an AMap and frames the camera around them.
 * addOverlayOnMap adds one marker per SearchPoiInfo, tagged with a type-35 MarkerExt that carries
 * the result. getInfoWindow builds a popup only for such markers, and its confirm button posts a
 * SearchEvent on the default EventBus. getPoiIndex and getPoiItem translate between markers and
 * list positions, which relies on markerList keeping the same order as searchPoiInfoList.
 */
package cn.lorlemex.xwatch.map.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.event.SearchEvent;
import cn.lorlemex.xwatch.map.MarkerExt;
import cn.lorlemex.xwatch.map.convert.SearchPoiInfo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PoiOverlay {
    private List<SearchPoiInfo> searchPoiInfoList = null;
    /**
     * Holds the markers in the same order as searchPoiInfoList, so a marker's position here is its
     * result index.
     */
    private ArrayList<Marker> markerList = new ArrayList<>();

    /**
     * PoiOverlay构造函数
     *
     * @param searchPoiInfoList POI列表
     */
    public PoiOverlay(List<SearchPoiInfo> searchPoiInfoList) {
        this.searchPoiInfoList = searchPoiInfoList;
    }

    /**
     * 添加Marker到地图中。
     */
    public void addOverlayOnMap(AMap mMap) {
        // Any failure stops the loop, and markers added before the failure remain in markerList.
        // The list is not cleared here, so calling this again without removeFromMap appends a
        // second set of markers.
        try {
            for (int i = 0; i < searchPoiInfoList.size(); i++) {
                Marker marker = mMap.addMarker(getMarkerOptions(i));
                MarkerExt markerExt = new MarkerExt(35);
                markerExt.extModel = searchPoiInfoList.get(i);
                marker.setObject(markerExt);
                markerList.add(marker);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void removeFromMap() {
        Iterator<Marker> iterator = markerList.iterator();
        while (iterator.hasNext()) {
            Marker marker = iterator.next();
            marker.remove();
        }
        markerList.clear();
    }

    /**
     * Returns null unless the marker carries a type-35 MarkerExt. Title and snippet come from the
     * marker itself, set earlier by getMarkerOptions.
     */
    public static View getInfoWindow(Context context, final Marker marker) {
        View view = null;
        if (marker.getObject() != null && marker.getObject() instanceof MarkerExt
                && (((MarkerExt) marker.getObject()).type == 35)) {
            view = LayoutInflater.from(context).inflate(R.layout.popup_map_info_poi, null);
            TextView title = (TextView) view.findViewById(R.id.tv_title_poi);
            title.setText(marker.getTitle());

            TextView snippet = (TextView) view.findViewById(R.id.tv_snippet_poi);
            snippet.setText(marker.getSnippet());

            TextView button = (TextView) view.findViewById(R.id.tv_confirm_poi);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result is read from the marker when the button is clicked, and an event
                    // is posted only if the result reports itself as valid.
                    SearchPoiInfo searchPoiInfo = (SearchPoiInfo) ((MarkerExt) marker.getObject()).extModel;
                    if (searchPoiInfo.isValid()) {
                        EventBus.getDefault().post(new SearchEvent(searchPoiInfo));
                    }
                }
            });
        }
        return view;
    }

    /**
     * 移动镜头到当前的视角。
     */
    public void zoomToSpan(final AMap mMap) {
        // A single result is centred at zoom 14; several results are fitted into their bounding
        // box with a padding of 13 pixels. Any exception is caught and printed rather than thrown.
        try {
            if (searchPoiInfoList != null && searchPoiInfoList.size() > 0 && mMap != null) {
                if (searchPoiInfoList.size() == 1) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchPoiInfoList.get(0).getLatLng(), 14));
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 13), new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // Once the bounds are reached, caps the zoom at 14 so a tight cluster is
                            // never shown closer than a single result.
                            if (mMap.getCameraPosition() != null && mMap.getCameraPosition().zoom > 14) {
                                mMap.animateCamera(CameraUpdateFactory.zoomTo(14));
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers every result, so the list must be non-empty; zoomToSpan only calls this when there
     * are at least two results.
     */
    private LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (int i = 0; i < searchPoiInfoList.size(); i++) {
            boundsBuilder.include(searchPoiInfoList.get(i).getLatLng());
        }
        return boundsBuilder.build();
    }

    private MarkerOptions getMarkerOptions(int index) {
        return new MarkerOptions()
                .position(searchPoiInfoList.get(index).getLatLng())
                .title(getTitle(index))
                .snippet(getSnippet(index))
                .icon(getBitmapDescriptor(index));
    }

    /**
     * Gives a numbered icon to indices 0 to 9, so for example index 3 uses poi_04. From index 10
     * on, resId stays -1 and the descriptor returned is null.
     */
    protected BitmapDescriptor getBitmapDescriptor(int index) {
        int resId = -1;
        switch (index) {
            case 0:
                resId = R.drawable.poi_01;
                break;
            case 1:
                resId = R.drawable.poi_02;
                break;
            case 2:
                resId = R.drawable.poi_03;
                break;
            case 3:
                resId = R.drawable.poi_04;
                break;
            case 4:
                resId = R.drawable.poi_05;
                break;
            case 5:
                resId = R.drawable.poi_06;
                break;
            case 6:
                resId = R.drawable.poi_07;
                break;
            case 7:
                resId = R.drawable.poi_08;
                break;
            case 8:
                resId = R.drawable.poi_09;
                break;
            case 9:
                resId = R.drawable.poi_10;
                break;
        }
        BitmapDescriptor des = null;
        if (resId != -1)
            des = BitmapDescriptorFactory.fromResource(resId);
        return des;
    }

    protected String getTitle(int index) {
        return searchPoiInfoList.get(index).getTitle();
    }

    protected String getSnippet(int index) {
        return searchPoiInfoList.get(index).getSnippet();
    }

    /**
     * 从marker中得到POI的序号。
     */
    public int getPoiIndex(Marker marker) {
        for (int i = 0; i < markerList.size(); i++) {
            if (markerList.get(i).equals(marker)) {
                return i;
            }
        }
        return -1;
    }

    public SearchPoiInfo getPoiItem(int index) {
        // Rejects out-of-range indices, including the -1 that getPoiIndex returns for an unknown
        // marker.
        if (index < 0 || index >= searchPoiInfoList.size()) {
            return null;
        }
        return searchPoiInfoList.get(index);
    }
}
