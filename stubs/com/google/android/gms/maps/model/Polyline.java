package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the Google Maps line, kept by its map until removed. */
public class Polyline {
    private final List<Object> shapes;
    public final PolylineOptions options;
    private boolean visible = true;

    public Polyline(List<Object> shapes, PolylineOptions options) {
        this.shapes = shapes;
        this.options = options;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        shapes.remove(this);
    }
}
