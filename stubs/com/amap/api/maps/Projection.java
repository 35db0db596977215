package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/** Stand-in for the AMap projection: the visible area around the camera. */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng target = map.getCameraPosition().target;
        // Sized from zoom alone, not from the view as in AMap.
        double half = 180 / Math.pow(2, map.getCameraPosition().zoom);
        return new VisibleRegion(new LatLngBounds(new LatLng(target.latitude - half / 2, target.longitude - half),
                new LatLng(target.latitude + half / 2, target.longitude + half)));
    }
}
