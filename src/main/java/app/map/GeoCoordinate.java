/*
 * Holds one point in up to three datums, WGS84, GCJ02 and BD09, starting from coordinates given in
 * one of them. The constructor stores the input in its own datum and derives WGS84 at once through
 * CoordTransform. GCJ02 and BD09 are derived by the getters on first request and cached in the
 * fields, with zero marking a value not yet computed.
 */
package app.map;

import app.coord.CoordTransform;

/**
 * 地图服务坐标。<br>
 * 这里主要封装了WGS84经纬度、国测局经纬度及百度经纬度相关的实现。
 */
public class GeoCoordinate {

    /**
     * The latitude and longitude exactly as passed in, in whatever datum gpsType named.
     */
    private double sourceLat;
    private double sourceLon;
    private double wgs84Lat;
    private double wgs84Lon;
    private double gcjLat;
    private double gcjLon;
    private double bdLat;
    private double bdLon;

    // gpsType: 1 WGS84, 2 GCJ02, 3 BD09
    public GeoCoordinate(int gpsType, double lat, double lon) {
        // An unknown gpsType leaves every derived field at zero, so getWgs84Lat returns 0 and the
        // GCJ02 and BD09 getters convert from the point 0,0.
        sourceLat = lat;
        sourceLon = lon;
        switch (gpsType) {
            case 1:// GPS
                wgs84Lat = lat;
                wgs84Lon = lon;
                break;
            case 2:// 高德地图，火星
                gcjLat = lat;
                gcjLon = lon;

                // CoordTransform takes longitude first and returns {lon, lat}, which is why index
                // 1 is read as latitude.
                double[] wgs84Arr = CoordTransform.gcj02ToWgs84(lon, lat);
                wgs84Lat = wgs84Arr[1];
                wgs84Lon = wgs84Arr[0];
                break;
            case 3:// 百度地图
                bdLat = lat;
                bdLon = lon;

                // BD09 input reaches WGS84 in two steps through GCJ02. The intermediate GCJ02
                // result is kept, so getGcj02Lat needs no later conversion.
                double[] gcjArr = CoordTransform.bd09ToGcj02(lon, lat);
                gcjLat = gcjArr[1];
                gcjLon = gcjArr[0];

                double[] wgs84Arr2 = CoordTransform.gcj02ToWgs84(gcjLon, gcjLat);
                wgs84Lat = wgs84Arr2[1];
                wgs84Lon = wgs84Arr2[0];
                break;
            default:
                break;
        }
    }

    /**
     * A bdLat of zero is read as not yet computed. GCJ02 is derived from WGS84 first when both of
     * its fields are still zero, as happens for WGS84 input. The result is then converted to BD09
     * and cached.
     */
    private void computeBd09() {
        if (bdLat == 0) {
            if (gcjLat == 0 && gcjLon == 0) {
                double[] gcjArr = CoordTransform.wgs84ToGcj02(wgs84Lon, wgs84Lat);
                gcjLat = gcjArr[1];
                gcjLon = gcjArr[0];
            }

            double[] bdArr = CoordTransform.gcj02ToBd09(gcjLon, gcjLat);
            bdLat = bdArr[1];
            bdLon = bdArr[0];
        }
    }

    /**
     * Converts from WGS84 only while both GCJ02 fields are zero; GCJ02 and BD09 input already
     * filled them in the constructor.
     */
    private void computeGcj02() {
        if (gcjLat == 0 && gcjLon == 0) {
            double[] gcjArr = CoordTransform.wgs84ToGcj02(wgs84Lon, wgs84Lat);
            gcjLat = gcjArr[1];
            gcjLon = gcjArr[0];
        }
    }

    public double getBd09Lat() {
        this.computeBd09();
        return bdLat;
    }

    public double getBd09Lon() {
        this.computeBd09();
        return bdLon;
    }

    public double getGcj02Lat() {
        this.computeGcj02();
        return gcjLat;
    }

    public double getGcj02Lon() {
        this.computeGcj02();
        return gcjLon;
    }

    public double getSourceLat() {
        return sourceLat;
    }

    public double getSourceLon() {
        return sourceLon;
    }

    public double getWgs84Lat() {
        return wgs84Lat;
    }

    public double getWgs84Lon() {
        return wgs84Lon;
    }

    @Override
    public String toString() {
        // Goes through the getters rather than the fields, so printing a coordinate computes and
        // caches its GCJ02 and BD09 values.
        return "WGS84Lat=" + this.getWgs84Lat()
                + ",WGS84Lon=" + this.getWgs84Lon()
                + ",GCJ02Lat=" + this.getGcj02Lat()
                + ",GCJ02Lon=" + this.getGcj02Lon()
                + ",BD09Lat=" + this.getBd09Lat()
                + ",BD09Lon=" + this.getBd09Lon()
                + "";
    }

}
