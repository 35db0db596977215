package com.amap.api.maps.model;

/** Stand-in for the AMap camera state. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    /**
     * tilt is dropped; AMap keeps it.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
