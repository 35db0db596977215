package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the AMap polygon options. */
public class PolygonOptions {
    public final List<LatLng> points = new ArrayList<LatLng>();
    boolean visible = true;

    /**
     * zIndex, fillColor and strokeWidth are ignored, unlike AMap's options.
     */
    public PolygonOptions zIndex(float zIndex) {
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }
}
