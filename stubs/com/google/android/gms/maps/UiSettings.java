package com.google.android.gms.maps;

/** Stand-in for the Google Maps controls settings. */
public class UiSettings {
    /**
     * These setters do nothing here.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
