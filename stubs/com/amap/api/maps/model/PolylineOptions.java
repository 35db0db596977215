package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the AMap line options. */
public class PolylineOptions {
    public final List<LatLng> points = new ArrayList<LatLng>();
    public float width;
    public int color;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /**
     * Dotted style, texture and zIndex are ignored, unlike AMap's options.
     */
    public PolylineOptions setDottedLine(boolean dotted) {
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }
}
