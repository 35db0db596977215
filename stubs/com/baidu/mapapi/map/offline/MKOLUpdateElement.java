package com.baidu.mapapi.map.offline;

/** Stand-in for a Baidu offline-map download: status 1 downloading, 3 paused, 4 done. */
public class MKOLUpdateElement {
    public int cityID;
    public String cityName;
    public int ratio;
    public int status;
    public boolean update;
}
