package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps marker options. */
public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * anchor, infoWindowAnchor and flat ignore their arguments here; the real options keep them.
     */
    public MarkerOptions anchor(float x, float y) {
        return this;
    }

    public MarkerOptions infoWindowAnchor(float x, float y) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
