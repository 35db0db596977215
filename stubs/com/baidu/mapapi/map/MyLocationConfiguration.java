package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK my-location settings. */
public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }

    public final LocationMode mode;

    /**
     * Direction and icon are dropped here, unlike the Baidu SDK.
     */
    public MyLocationConfiguration(LocationMode mode, boolean direction, BitmapDescriptor icon) {
        this.mode = mode;
    }
}
