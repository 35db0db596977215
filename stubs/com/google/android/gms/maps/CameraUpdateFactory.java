package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for the Google Maps camera change factory. */
public class CameraUpdateFactory {
    /**
     * Padding is ignored here, unlike Google Maps.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, bounds, null, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(null, null, target, zoom);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(null, null, target, null);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, null, null);
    }
}
