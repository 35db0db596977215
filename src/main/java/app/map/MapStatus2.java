/*
 * Carries a map camera state between the map views and their status listeners: the center, the
 * zoom and the visible corners.
 */
package app.map;

/**
 * 地图状态。
 */
public class MapStatus2 {

    private GeoCoordinate center = null;
    private GeoCoordinate southWest;
    private GeoCoordinate northEast;
    /**
     * Minus one marks a zoom that was never set. MapViewFragment.setMapStatus treats any zoom of
     * zero or less as unset.
     */
    private float zoom = -1;

    public GeoCoordinate getCenter() {
        return center;
    }

    public GeoCoordinate getNorthEast() {
        return northEast;
    }

    public GeoCoordinate getSouthWest() {
        return southWest;
    }

    public float getZoom() {
        return zoom;
    }

    public void setCenter(GeoCoordinate center) {
        this.center = center;
    }

    /**
     * The corners can be set only from within the package or by subclasses.
     */
    protected void setNorthEast(GeoCoordinate northEast) {
        this.northEast = northEast;
    }

    protected void setSouthWest(GeoCoordinate southWest) {
        this.southWest = southWest;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        // Null coordinates print as the word null instead of throwing.
        return "Zoom=" + zoom
                + ",Center=(" + (center == null ? "null" : center.toString())
                + "),NorthEast=(" + (northEast == null ? "null" : northEast.toString())
                + "),SouthWest=(" + (southWest == null ? "null" : southWest.toString())
                + ")";
    }

}
