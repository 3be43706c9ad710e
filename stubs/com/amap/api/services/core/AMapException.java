// Stand-in for the AMap search SDK's com.amap.api.services.core.AMapException: the search error
// with its message, and the success code the callbacks pass.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
