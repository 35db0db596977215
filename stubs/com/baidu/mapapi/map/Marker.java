package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK marker. */
public class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float rotate;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
        position = options.position;
        icon = options.icon;
        title = options.title;
        rotate = options.rotate;
    }

    /**
     * These setters only store values; nothing on a map changes.
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
