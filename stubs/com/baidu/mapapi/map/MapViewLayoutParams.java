package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map view's child layout params, placed at a map position (the view is a plain layout here). */
public class MapViewLayoutParams extends FrameLayout.LayoutParams {
    public enum ELayoutMode {
        mapMode, absoluteMode
    }

    public final LatLng position;

    MapViewLayoutParams(LatLng position) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.position = position;
    }

    public static class Builder {
        private LatLng position;

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        /**
         * Ignored here, as is the layout mode; the Baidu SDK uses both to place the child.
         */
        public Builder align(int horizontal, int vertical) {
            return this;
        }

        public Builder layoutMode(ELayoutMode mode) {
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(position);
        }
    }
}
