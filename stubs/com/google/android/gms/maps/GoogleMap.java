package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google map: keeps the camera, shapes and settings it is given. */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(android.location.Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Object> shapes = new ArrayList<Object>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.909, 116.397), 12, 0, 0);
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerClickListener;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMyLocationChangeListener myLocationListener;

    /**
     * Ignored here, so markers never show the custom info windows they would on Google Maps.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public UiSettings getUiSettings() {
        return new UiSettings();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** What a tap on the marker does on a real map. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /**
     * Ignored here; Google Maps calls it when a marker's info window is tapped.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onMapLoaded();
                }
            });
    }

    /**
     * Reports the phone's position, which a run or test gives as the system property
     * "stubs.location" ("lat,lng", WGS-84); without it there is no fix.
     */
    public void setMyLocationEnabled(boolean enabled) {
        // Reports a single fix per call here; Google Maps keeps calling the listener as the
        // location changes.
        final String fix = System.getProperty("stubs.location");
        if (!enabled || fix == null || myLocationListener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                android.location.Location location = new android.location.Location("gps");
                location.setLatitude(Double.parseDouble(fix.split(",")[0]));
                location.setLongitude(Double.parseDouble(fix.split(",")[1]));
                myLocationListener.onMyLocationChange(location);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(shapes, options);
        shapes.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(shapes, options);
        shapes.add(polyline);
        return polyline;
    }

    public List<Object> getShapes() {
        return new ArrayList<Object>(shapes);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (cameraListener != null)
            cameraListener.onCameraChange(camera);
    }

    /**
     * Jumps at once and calls onFinish within this call; Google Maps animates over the duration
     * and finishes later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public float getMinZoomLevel() {
        return 2;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void clear() {
        shapes.clear();
    }
}
