/*
 * Fills a TextView with the street address of a LocationPoint, looked up through AMap reverse
 * geocoding. The lookup runs asynchronously, so the text is set later, in the listener, after
 * getAddress has returned. A null point gets a fixed placeholder road name right away, without any
 * lookup.
 */
package cn.lorlemex.xwatch.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.LocationPoint;
import cn.lorlemex.xwatch.util.ResUtil;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * The latitude and longitude is converted to an address
 */
public class LocateTransferAddressHelper {


    /**
     * Shows the address of the given point in the text view.
     */
    public static void getAddress(Context context, final LocationPoint locationPoint, final TextView mTvInfoLocation) {

        // Latitude and longitude are copied into AMap's LatLonPoint in that order.
        if (locationPoint != null) {
            LatLonPoint latLonPoint = new LatLonPoint(locationPoint.getLat(),
                    locationPoint.getLon());
            // A new GeocodeSearch and listener are made for every call, so each request updates
            // only the TextView it was given.
            GeocodeSearch geocoderSearch = new GeocodeSearch(context);

            geocoderSearch
                    .setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
                                                        int rCode) {
                            // The rCode value is not examined. Only a null result or an empty
                            // formatted address shows the error_data string.
                            if (regeocodeResult != null) {
                                String address = regeocodeResult
                                        .getRegeocodeAddress().getFormatAddress();
                                mTvInfoLocation.setText(TextUtils.isEmpty(address) ?
                                        ResUtil.getString(R.string.error_data) : address);
                            } else {
                                mTvInfoLocation.setText(ResUtil.getString(R.string.error_data));
                            }

                        }

                        // Only reverse geocoding is requested, so this forward-geocoding callback
                        // has nothing to do.
                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                        }
                    });

            // Reverse geocode within 200 meters of the point
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);

            // The query treats the point as AMap-system coordinates, and the result arrives later
            // in onRegeocodeSearched.
            geocoderSearch.getFromLocationAsyn(query);
        } else {
            // The placeholder is a literal string, not a resource, so it does not change with the
            // app's language.
            mTvInfoLocation.setText("无名路");
        }
    }

}
