package com.amap.api.maps.model;

/** Stand-in for the AMap tile source. */
public interface TileProvider {
    Tile getTile(int x, int y, int zoom);

    int getTileWidth();

    int getTileHeight();
}
