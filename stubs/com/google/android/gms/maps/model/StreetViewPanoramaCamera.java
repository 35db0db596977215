package com.google.android.gms.maps.model;

/** Stand-in for the Street View camera. */
public class StreetViewPanoramaCamera {
    public final float zoom;
    public final float bearing;
    public final float tilt;

    /**
     * Nothing is checked here; the real constructor rejects tilt outside -90 to 90.
     */
    StreetViewPanoramaCamera(float zoom, float bearing, float tilt) {
        this.zoom = zoom;
        this.bearing = bearing;
        this.tilt = tilt;
    }

    public static class Builder {
        private float zoom, bearing, tilt;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(zoom, bearing, tilt);
        }
    }
}
