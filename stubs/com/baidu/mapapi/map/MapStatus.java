package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Stand-in for the Baidu map SDK camera state. */
public class MapStatus {
    public final float rotate;
    public final LatLng target;
    public final float zoom;
    public LatLngBounds bound;

    MapStatus(float rotate, LatLng target, float zoom) {
        this.rotate = rotate;
        this.target = target;
        this.zoom = zoom;
        // The bound here is a rough span worked out from zoom alone, not the visible screen area
        // the Baidu SDK reports.
        double half = 180 / Math.pow(2, zoom);
        this.bound = new LatLngBounds.Builder()
                .include(new LatLng(target.latitude + half / 2, target.longitude + half))
                .include(new LatLng(target.latitude - half / 2, target.longitude - half)).build();
    }

    public static class Builder {
        private LatLng target = new LatLng(39.915, 116.404);
        private float zoom = 12;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(0, target, zoom);
        }
    }
}
