package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** Stand-in for the Baidu map SDK camera change factory. */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(null, bounds, 0);
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status, null, 0);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, null, zoom);
    }
}
