package com.baidu.mapapi.map.offline;

/** Stand-in for a Baidu offline-map city entry. */
public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public int size;

    MKOLSearchRecord(int cityID, String cityName, int size) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.size = size;
    }
}
