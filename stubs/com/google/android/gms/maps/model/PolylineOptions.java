package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Maps line options. */
public class PolylineOptions {
    public final List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Width and color default to 0, not the real width 10 and black.
     */
    public float width;
    public int color;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
