package com.amap.api.maps.model;

/** Stand-in for the AMap tile layer options. */
public class TileOverlayOptions {
    public TileProvider tileProvider;

    /**
     * Ignored here, unlike AMap.
     */
    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }

    public TileOverlayOptions tileProvider(TileProvider provider) {
        this.tileProvider = provider;
        return this;
    }
}
