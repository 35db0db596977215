package com.amap.api.maps.model;

/** Stand-in for an AMap map tile. */
public class Tile {
    public static final Tile NO_TILE = new Tile(-1, -1, null);
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
