package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK info window. */
public class InfoWindow {
    public final View view;
    public LatLng position;

    /**
     * The y offset is ignored here; on a Baidu map it shifts the window vertically.
     */
    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
