package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Stand-in for the Baidu map SDK camera change: turns the current state into the next one. */
public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;
    private final float zoom;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, float zoom) {
        this.status = status;
        this.bounds = bounds;
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus current) {
        if (status != null)
            return status;
        if (bounds != null) {
            LatLng center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                    (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            // Zoom comes from the larger span alone, not from the view size as in the Baidu SDK,
            // and is capped at 19.
            float fit = span <= 0 ? current.zoom : (float) Math.min(19, Math.log(360 / span) / Math.log(2));
            return new MapStatus(current.rotate, center, fit);
        }
        return new MapStatus(current.rotate, current.target, zoom);
    }
}
