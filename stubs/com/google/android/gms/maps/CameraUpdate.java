package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for a Google Maps camera change: turns the current camera into the next one. */
public class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, LatLng target, Float zoom) {
        this.position = position;
        this.bounds = bounds;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null)
            return position;
        if (bounds != null) {
            LatLng center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                    (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            // Zoom comes from the larger span alone and is capped at 21; Google Maps fits the
            // bounds to the view size instead.
            float fit = span <= 0 ? current.zoom : (float) Math.min(21, Math.log(360 / span) / Math.log(2));
            return new CameraPosition(center, fit, 0, current.bearing);
        }
        return new CameraPosition(target, zoom == null ? current.zoom : zoom, 0, current.bearing);
    }
}
