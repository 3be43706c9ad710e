// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeResult: the answer to
// a reverse geocode.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private RegeocodeAddress address;

    public RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
