package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Stand-in for the Google Maps projection, on a nominal 256-pixel world tile. */
public class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng target = map.getCameraPosition().target;
        double half = 180 / Math.pow(2, map.getCameraPosition().zoom);
        return new VisibleRegion(new LatLngBounds(new LatLng(target.latitude - half / 2, target.longitude - half),
                new LatLng(target.latitude + half / 2, target.longitude + half)));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLngBounds bounds = getVisibleRegion().latLngBounds;
        // Assumes a 512-pixel-wide view and linear degrees, where the real projection uses the
        // view's size and Mercator.
        double degreesPerPixel = (bounds.northeast.longitude - bounds.southwest.longitude) / 512;
        return new LatLng(bounds.northeast.latitude - point.y * degreesPerPixel,
                bounds.southwest.longitude + point.x * degreesPerPixel);
    }
}
