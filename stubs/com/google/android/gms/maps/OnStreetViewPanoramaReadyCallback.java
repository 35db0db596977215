package com.google.android.gms.maps;

/** Stand-in for the Street View ready callback. */
public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
