package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/** Stand-in for a Street View panorama: no imagery here; it keeps the place and camera asked for. */
public class StreetViewPanorama {
    private LatLng position;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder().build();

    public void setPanningGesturesEnabled(boolean enabled) {
    }

    public void setUserNavigationEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setStreetNamesEnabled(boolean enabled) {
    }

    /**
     * Keeps the position as given and ignores radius, so there is no search for nearby imagery.
     */
    public void setPosition(LatLng position, int radius) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    /**
     * Jumps at once and ignores durationMs.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long durationMs) {
        this.camera = camera;
    }
}
