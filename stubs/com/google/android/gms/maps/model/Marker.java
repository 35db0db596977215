package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the Google Maps marker, kept by its map until removed. */
public class Marker {
    private final List<Object> shapes;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float rotation;
    private boolean visible = true;
    private boolean infoWindowShown;

    /**
     * Public here and tied to a shapes list; real markers come only from GoogleMap.addMarker.
     */
    public Marker(List<Object> shapes, MarkerOptions options) {
        this.shapes = shapes;
        position = options.position;
        icon = options.icon;
        title = options.title;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Removal only drops the marker from that list.
     */
    public void remove() {
        shapes.remove(this);
    }
}
