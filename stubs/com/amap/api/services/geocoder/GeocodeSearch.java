// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch. The service
// can't be had, so a reverse geocode answers from the stand-in place list: the address of the
// nearest place. Like the SDK's async call it runs on a worker thread and calls the listener back
// on the main thread; getFromLocation answers at once, as the SDK's blocking call does.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

public class GeocodeSearch {
    /** 坐标为高德坐标系 */
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        StandInPlaces.async(new Runnable() {
            @Override
            public void run() {
                LatLonPoint point = query.getPoint();
                StandInPlaces.Place place = StandInPlaces.nearest(point.getLatitude(), point.getLongitude());
                final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
                        place == null ? "" : place.formatAddress(), place == null ? "" : place.city));
                StandInPlaces.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                        }
                    }
                });
            }
        });
    }

    /** The SDK's blocking lookup: answers on the caller's thread, with no listener call. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLonPoint point = query.getPoint();
        StandInPlaces.Place place = StandInPlaces.nearest(point.getLatitude(), point.getLongitude());
        return new RegeocodeAddress(place == null ? "" : place.formatAddress(), place == null ? "" : place.city);
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
