package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu geocoding callback. */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
