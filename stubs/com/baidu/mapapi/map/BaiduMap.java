package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map: keeps the camera, overlays and settings it is given. */
public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus.Builder().build();
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private int mapType = 1;
    private boolean myLocationEnabled;

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** What a tap on the marker does on a real map. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, 3);
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public float getMinZoomLevel() {
        return 4;
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions ? new Marker(this, (MarkerOptions) options)
                : new Overlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow(InfoWindow window) {
        if (infoWindow == window)
            infoWindow = null;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Ignored here. On a Baidu map the configuration sets how the my-location icon is drawn and
     * whether the camera follows it.
     */
    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }
}
