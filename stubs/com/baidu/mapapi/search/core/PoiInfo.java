package com.baidu.mapapi.search.core;

/** Stand-in for a Baidu point of interest. */
public class PoiInfo {
    private final String name;
    private final String direction;
    private final int distance;

    public PoiInfo(String name, String direction, int distance) {
        this.name = name;
        this.direction = direction;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public int getDistance() {
        return distance;
    }
}
