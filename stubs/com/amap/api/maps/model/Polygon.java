package com.amap.api.maps.model;

/** Stand-in for the AMap polygon. */
public class Polygon {
    public final PolygonOptions options;
    private boolean visible;

    public Polygon(PolygonOptions options) {
        this.options = options;
        this.visible = options.visible;
    }

    public void setVisible(boolean visible) {
        // Only stores the flag; nothing is redrawn.
        this.visible = visible;
    }
}
