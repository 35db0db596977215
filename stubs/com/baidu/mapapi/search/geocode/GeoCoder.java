package com.baidu.mapapi.search.geocode;

import java.util.Locale;

/**
 * Stand-in for the Baidu geocoder. There is no address database here: the address it gives back
 * is the asked point itself, written out.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (listener == null || option.location == null)
            return false;
        // Answers within this call here; the Baidu SDK answers later, after a network search.
        listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(String.format(Locale.US, "%.6f,%.6f",
                option.location.latitude, option.location.longitude)));
        return true;
    }
}
