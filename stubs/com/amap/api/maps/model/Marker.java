package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for the AMap marker, kept by its map until removed. */
public class Marker {
    private final List<Object> shapes;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float rotateAngle;
    private boolean infoWindowShown;

    public Marker(List<Object> shapes, MarkerOptions options) {
        this.shapes = shapes;
        position = options.position;
        icon = options.icon;
        title = options.title;
        rotateAngle = options.rotateAngle;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setRotateAngle(float angle) {
        this.rotateAngle = angle;
    }

    /**
     * Ignored; AMap would stop taps on an unclickable marker.
     */
    public void setClickable(boolean clickable) {
    }

    /**
     * Only sets a flag; AMap also draws the window.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void remove() {
        shapes.remove(this);
    }
}
