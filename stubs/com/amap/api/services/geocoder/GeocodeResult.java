// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult: the answer to
// a forward geocode. The app never asks one, so it only names the listener's parameter type.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
