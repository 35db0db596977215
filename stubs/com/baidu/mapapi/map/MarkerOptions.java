package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK marker options. */
public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    float rotate;

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Ignored here, like zIndex, draggable and flat; the Baidu SDK uses the anchor to place the
     * icon.
     */
    public MarkerOptions anchor(float x, float y) {
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
