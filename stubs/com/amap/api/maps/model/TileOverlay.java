package com.amap.api.maps.model;

/** Stand-in for the AMap tile layer. */
public class TileOverlay {
    public final TileOverlayOptions options;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public void setVisible(boolean visible) {
        // Only stores the flag; nothing is redrawn.
        this.visible = visible;
    }
}
