package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK overlay: a shape that the map keeps until it is removed. */
public class Overlay {
    final BaiduMap map;
    public final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
