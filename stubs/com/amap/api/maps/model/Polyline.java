package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for the AMap line, kept by its map until removed. */
public class Polyline {
    private final List<Object> shapes;
    public final PolylineOptions options;

    public Polyline(List<Object> shapes, PolylineOptions options) {
        this.shapes = shapes;
        this.options = options;
    }

    public void remove() {
        shapes.remove(this);
    }
}
