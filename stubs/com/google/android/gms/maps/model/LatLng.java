package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps point. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * No latitude clamping or longitude wrapping, unlike the real LatLng.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
