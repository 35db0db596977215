package com.amap.api.maps.model;

/** Stand-in for the AMap point (GCJ-02). */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Values stay unclamped, unlike AMap's LatLng.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng(double latitude, double longitude, boolean check) {
        this(latitude, longitude);
    }
}
