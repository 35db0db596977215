/*
 * Wraps a Google Maps fragment behind the MapView2 interface, turning app-level markers, polylines
 * and map status into map objects and reporting map events back as app objects. onActivityCreated
 * swaps a MapFragment into the layout, and when the map arrives asynchronously it wires the
 * listeners and replays the stored location setting and map status; most other calls do nothing
 * until the map field is set. overlayItems maps overlay ids to the items last drawn, and
 * markerItems maps each map Marker back to its Marker2, so click callbacks can report the app
 * item. Camera moves refresh a shared MapStatus2 that is pushed to the status listener, while
 * setMapStatus detaches the camera listener for about 100 ms so its own move is not echoed.
 * Reverse geocoding runs on a worker thread and returns its result through a Handler.
 */
package app.map;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GoogleMapView extends BaseFragment implements MapView2, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLoadedCallback {
    /**
     * The application-wide context exists before the fragment is attached, so the constructor can
     * use it for map initialisation and sensors; views are inflated from the activity instead.
     */
    private Context context = Application.getInstance();
    private GoogleMap map;
    public static GoogleMapView create() {
        return new GoogleMapView();
    }
    public GoogleMapView() {
        // Initialises the maps library up front, because the BitmapDescriptorFactory calls in
        // addOrUpdateMarker need it before they can build icons.
        MapsInitializer.initialize(context);
        // Both maps are raw and concurrent; every read casts the value to the expected type.
        overlayItems = new ConcurrentHashMap();
        markerItems = new ConcurrentHashMap();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmapview_google, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new MapFragment replaces whatever is in the ggMapView container each time the activity
        // is created, and map stays null until onMapReady runs.
        MapFragment mapFragment = new MapFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.ggMapView, mapFragment);
        transaction.commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap ggMap) {
                map = ggMap;
                map.setInfoWindowAdapter(new PopInfoWindowAdapter());
                map.setOnMyLocationChangeListener(GoogleMapView.this);
                map.setOnCameraChangeListener(GoogleMapView.this);
                // The built-in my-location and zoom buttons are hidden, so zooming goes through
                // setZoom and the camera methods.
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.setOnMarkerClickListener(GoogleMapView.this);
                map.setOnInfoWindowClickListener(GoogleMapView.this);
                map.setOnMapLoadedCallback(GoogleMapView.this);

                // setMyLocationEnabled and setMapStatus only store their arguments while map is
                // null, so this is where settings made before the map was ready take effect.
                setMyLocationEnabled(myLocationEnabled);
                if (fmapStatus != null) {
                    setMapStatus(fmapStatus);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The my-location layer is switched off while paused; onResume turns it back on using the
        // stored myLocationEnabled flag.
        if(map != null) {
            map.setMyLocationEnabled(false);
        }
        // The orientation listener is registered only while the compass is on, so pause and resume
        // pair its unregister and register calls.
        if(compassEnabled) {
            sensorManager.unregisterListener(orientationListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(map != null) {
            // From API 23 on, both fine and coarse location must be granted; otherwise the layer
            // is left untouched and only the stored flag remains.
            if (Build.VERSION.SDK_INT < 23 || (// runtime permissions from 6.0 on
                        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                )
                    ) {
                map.setMyLocationEnabled(myLocationEnabled);
            }
        }
        if(compassEnabled) {
            sensorManager.registerListener(orientationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Last requested state, kept so onMapReady and onResume can apply it again.
     */
    private boolean myLocationEnabled;
    @Override
    public void setMyLocationEnabled(boolean enable) {
        myLocationEnabled = enable;
        if(map != null) {

            if (Build.VERSION.SDK_INT < 23 || (// runtime permissions from 6.0 on
                        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                )
                    ) {
                map.setMyLocationEnabled(myLocationEnabled);
            }
        }
    }

    /**
     * compassEnabled controls both the sensor registration and whether onMyLocationChange draws
     * compassMarker.
     */
    private boolean compassEnabled;
    private Marker compassMarker;

    @Override
    public void setCompassEnabled(boolean enable) {
        compassEnabled = enable;
        // Enabling only registers the sensor; the compass marker itself is created on the next
        // location update. Disabling removes the marker and nulls it, so a later enable creates a
        // fresh one.
        if(enable) {
            sensorManager.registerListener(orientationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            if(compassMarker != null) {
                compassMarker.remove();
                compassMarker = null;
            }
            sensorManager.unregisterListener(orientationListener);
        }
    }

    private MapLoadedListener mapLoadedListener;
    @Override
    public void setOnFMapLoadedListener(MapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    private StatusListener statusListener;
    @Override
    public void setOnFMapStatusChangedListener(StatusListener listener) {
        statusListener = listener;
    }

    private LocationListener2 locationListener;
    @Override
    public void setOnFMyLocationListener(LocationListener2 listener) {
        locationListener = listener;
    }

    private PopClickListener popClickListener;
    @Override
    public void setOnPopClickListener(PopClickListener onPopClickListener) {
        popClickListener = onPopClickListener;
    }

    /**
     * overlayItems is keyed by overlay id and holds the Marker2 or Polyline2 whose internal object
     * is the drawn map object; markerItems is keyed by map Marker and is used by the click
     * callbacks.
     */
    private ConcurrentMap overlayItems;
    private ConcurrentMap markerItems;
    /**
     * The marker whose info window selectMarker last showed; hideInfoWindow and onInfoWindowClick
     * clear it.
     */
    private Marker selectedMarker;
    @Override
    public void addOrUpdateMarker(Marker2 item) {
        if(map != null) {
            Marker2 fmapItem = (Marker2) overlayItems.get(item.getOverlayId());
            if(fmapItem != null && fmapItem.getInternalObject() != null) {
                Marker marker = (Marker) fmapItem.getInternalObject();
                // For icon markers the new icon is loaded straight from the resource, with no view
                // to re-render.
                if (item.getType() == Overlay2.OVERLAY_TYPE_ICON_CENTER || item.getType() == Overlay2.OVERLAY_TYPE_ICON_BOTTOM) {
                    // The icon is rebuilt only when the icon resource has changed.
                    if(item.getIconRes() != fmapItem.getDrawnIconRes()) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(item.getIconRes()));
                    }
                    // A rotation of -1 means none is set, and the marker keeps its current
                    // rotation.
                    if(item.getRotation() != -1) {
                        marker.setRotation(item.getRotation());
                    }
                } else if(item.getType() == Overlay2.OVERLAY_TYPE_LABEL_CENTER || item.getType() == Overlay2.OVERLAY_TYPE_LABEL_BOTTOM) {
                    // Label markers reuse the view stored on the earlier item: only its image is
                    // changed and the view is rendered to a new bitmap, while the label text set
                    // when the view was created stays.
                    if(item.getIconRes() != fmapItem.getDrawnIconRes()) {
                        View inflateView = (View) fmapItem.getMarkerView();
                        ImageView imageView = (ImageView) inflateView.findViewById(R.id.imageView_map_item);
                        imageView.setImageResource(item.getIconRes());

                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(viewToBitmap(inflateView));
                        marker.setIcon(icon);
                    }
                    // The view is carried over to the new item so the next update can find it
                    // through overlayItems.
                    item.setMarkerView(fmapItem.getMarkerView());
                }
                // A null or empty snippet leaves the existing title in place; the title is what
                // PopInfoWindowAdapter shows.
                if(item.getSnippet() != null && item.getSnippet().length() > 0) {
                    marker.setTitle(item.getSnippet());
                }
                // Positions passed to the map use the coordinate's Gcj02 values, the same as every
                // other place this class hands points to the map.
                marker.setPosition(new LatLng(item.getPosition().getGcj02Lat(), item.getPosition().getGcj02Lon()));
                // Putting the same marker key again replaces the old Marker2, so clicks report the
                // newest item.
                markerItems.put(marker, item);
                item.setInternalObject(marker);
            } else {

                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(item.getPosition().getGcj02Lat(), item.getPosition().getGcj02Lon()));
                // ICON_CENTER is anchored at the icon centre (0.5, 0.5) and may be rotated;
                // ICON_BOTTOM is anchored at the bottom middle (0.5, 1) and gets no rotation when
                // created. Info windows of both sit at the top middle (0.5, 0).
                if(item.getType() == Overlay2.OVERLAY_TYPE_ICON_CENTER) {
                    options.icon(BitmapDescriptorFactory.fromResource(item.getIconRes())).anchor(0.5f, 0.5f).infoWindowAnchor(0.5f, 0f);
                    if(item.getRotation() != -1) {
                        options.rotation(item.getRotation());
                    }
                } else if(item.getType() == Overlay2.OVERLAY_TYPE_ICON_BOTTOM) {
                    options.icon(BitmapDescriptorFactory.fromResource(item.getIconRes())).anchor(0.5f, 1f).infoWindowAnchor(0.5f, 0f);
                } else if(item.getType() == Overlay2.OVERLAY_TYPE_LABEL_CENTER) {
                    // Label markers inflate a layout holding an image and text, render it to a
                    // bitmap, and keep the view on the item for later updates.
                    View inflateView = LayoutInflater.from(GoogleMapView.this.getActivity()).inflate(R.layout.fmapview_google_marker, null);
                    TextView textView = (TextView) inflateView.findViewById(R.id.textView_map_item);
                    ImageView imageView = (ImageView) inflateView.findViewById(R.id.imageView_map_item);
                    Drawable icon = context.getResources().getDrawable(item.getIconRes());
                    imageView.setImageDrawable(icon);
                    textView.setText(item.getTitle());
                    item.setMarkerView(inflateView);

                    Bitmap bitmap = viewToBitmap(inflateView);
                    // The x anchor is the icon's centre as a fraction of the whole bitmap, so the
                    // position sits under the icon rather than the middle of icon plus label. For
                    // a 40 px icon in a 200 px bitmap: 40 / 2.0 / 200 = 0.1.
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor((float)(icon.getIntrinsicWidth() / 2.0 / (float) bitmap.getWidth()), 0.5f).infoWindowAnchor((float)(icon.getIntrinsicWidth() / 2.0 / (float) bitmap.getWidth()), 0f);
                } else if(item.getType() == Overlay2.OVERLAY_TYPE_LABEL_BOTTOM) {
                    View inflateView = LayoutInflater.from(GoogleMapView.this.getActivity()).inflate(R.layout.fmapview_google_marker, null);
                    TextView textView = (TextView) inflateView.findViewById(R.id.textView_map_item);
                    ImageView imageView = (ImageView) inflateView.findViewById(R.id.imageView_map_item);
                    Drawable icon = context.getResources().getDrawable(item.getIconRes());
                    imageView.setImageDrawable(icon);
                    textView.setText(item.getTitle());
                    item.setMarkerView(inflateView);

                    Bitmap bitmap = viewToBitmap(inflateView);
                    // Same x anchor as the centred label; y = 1 places the position at the
                    // bitmap's bottom edge.
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor((float)(icon.getIntrinsicWidth() / 2.0 / (float) bitmap.getWidth()), 1f).infoWindowAnchor((float)(icon.getIntrinsicWidth() / 2.0 / (float) bitmap.getWidth()), 0f);
                }
                if(item.getSnippet() != null && item.getSnippet().length() > 0) {
                    options.title(item.getSnippet());
                }
                Marker marker = map.addMarker(options);
                markerItems.put(marker, item);
                item.setInternalObject(marker);
            }
            // Records the icon that was drawn, so the next update can skip rebuilding the icon
            // when the resource is unchanged.
            item.setDrawnIconRes(item.getIconRes());
            overlayItems.put(item.getOverlayId(), item);
            // If this marker is the selected one, its info window is shown again so it reflects
            // the new title.
            if(selectedMarker == item.getInternalObject()) {
                selectMarker(item);
            }
        }

    }

    @Override
    public void removeMarker(Marker2 item) {
        Overlay2 fmapItem = (Overlay2) overlayItems.get(item.getOverlayId());
        if(fmapItem != null && fmapItem.getInternalObject() != null && fmapItem.getInternalObject().getClass() == Marker.class) {
            Marker marker = (Marker) fmapItem.getInternalObject();
            marker.remove();
            markerItems.remove(marker);
            overlayItems.remove(item.getOverlayId());
        }
    }

    @Override
    public void hideInfoWindow() {
        if(selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
        }
    }

    @Override
    public void addPolyline(Polyline2 item) {
        if(map != null) {
            Overlay2 fmapItem = (Polyline2) overlayItems.get(item.getOverlayId());
            if (fmapItem != null && fmapItem.getInternalObject() != null) {
                ((Polyline) fmapItem.getInternalObject()).remove();
            }
            PolylineOptions options = new PolylineOptions();
            // The point list is read raw, so each element is cast to GeoCoordinate.
            for(int j=0; j<item.getPoints().size(); j++) {
                options.add(new LatLng(((GeoCoordinate) item.getPoints().get(j)).getGcj02Lat(), ((GeoCoordinate) item.getPoints().get(j)).getGcj02Lon()));
            }
            options.color(item.getColor());
            options.width(item.getWidth());
            item.setInternalObject(map.addPolyline(options));
        }
        // The item is stored even when map is null, carrying whatever internal object it already
        // has.
        overlayItems.put(item.getOverlayId(), item);
    }

    /**
     * A Handler created with no arguments is bound to the looper of the thread that builds this
     * view, so the address from the worker thread reaches geocodeListener on that thread. Errors
     * from the listener are caught and printed.
     */
    private Handler geocodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if(geocodeListener != null) {
                    geocodeListener.onAddress((String) msg.obj);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void reverseGeocode(final GeoCoordinate coordinate) {
        // Each call starts its own thread, and nothing cancels a request that is still running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context);
                try {
                    // Runs off the calling thread. It asks for up to 5 results, and only the first
                    // line of the first address is sent. No result or an IOException sends
                    // nothing, so the listener is not called.
                    List<Address> addresses = geocoder.getFromLocation(coordinate.getGcj02Lat(), coordinate.getGcj02Lon(), 5);
                    if(addresses != null && addresses.size() > 0) {
                        Message msg = new Message();
                        msg.obj = addresses.get(0).getAddressLine(0);
                        geocodeHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Holds the last requested or observed status: setMapStatus stores it, onCameraChange
     * refreshes it, and getMapStatus returns it. Before the map is ready it keeps the request that
     * onMapReady replays.
     */
    private MapStatus2 fmapStatus;

    @Override
    public MapStatus2 getMapStatus() {
        if(map != null) {
            // The status is rebuilt from the live camera only if it is missing, lacks a centre or
            // corner, or both corners have a Wgs84 latitude of exactly 0; otherwise the stored
            // object is returned as it is. With no map and nothing stored, the result is null.
            if (fmapStatus == null || fmapStatus.getCenter() == null || fmapStatus.getNorthEast() == null || fmapStatus.getSouthWest() == null || (fmapStatus.getNorthEast().getWgs84Lat() == 0D && fmapStatus.getSouthWest().getWgs84Lat() == 0D)) {
                GeoCoordinate northEast = new GeoCoordinate(2, map.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, map.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
                GeoCoordinate southWest = new GeoCoordinate(2, map.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
                GeoCoordinate center = new GeoCoordinate(2, map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                if (fmapStatus == null)
                    fmapStatus = new MapStatus2();
                fmapStatus.setZoom(map.getCameraPosition().zoom);
                fmapStatus.setCenter(center);
                fmapStatus.setNorthEast(northEast);
                fmapStatus.setSouthWest(southWest);
            }
        }
        return fmapStatus;
    }

    @Override
    public void setMapStatus(MapStatus2 item) {
        if(Application.isDebug) {
            Log.i("MapView", "GGMapView.setMapStatus:" + item.toString());
        }
        fmapStatus = item;
        if(map != null) {
            // The camera listener is detached so the move below does not fire onCameraChange,
            // which would overwrite fmapStatus and notify statusListener about this programmatic
            // move.
            map.setOnCameraChangeListener(null);
            // Checked in order: bounds first with no padding, then centre with zoom, then centre
            // only, then zoom around the current target. If none applies the camera stays put, but
            // the listener is still reattached.
            if(item.getNorthEast() != null && item.getSouthWest() != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(item.getNorthEast().getGcj02Lat(), item.getNorthEast().getGcj02Lon()));
                builder.include(new LatLng(item.getSouthWest().getGcj02Lat(), item.getSouthWest().getGcj02Lon()));
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            } else if(item.getCenter() != null && item.getZoom() > 0) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getCenter().getGcj02Lat(), item.getCenter().getGcj02Lon()), item.getZoom()));
            } else if(item.getCenter() != null) {
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(item.getCenter().getGcj02Lat(), item.getCenter().getGcj02Lon())));
            } else if(item.getZoom() > 0) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, item.getZoom()));
            }
            // Cancelling the pending timer lets only the latest call reattach the listener; each
            // timer cancels itself after firing and clears the field only if it is still the
            // current one.
            if(timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            final Timer reattachTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the reattach is posted through
                    // cameraHandler.
                    cameraHandler.sendEmptyMessage(0);
                    reattachTimer.cancel();
                    if(timer == reattachTimer) timer = null;
                }
            }, 100);
        }
    }

    private Timer timer;

    /**
     * Bound to the looper of the thread that constructs this view; it puts back the camera
     * listener that setMapStatus detached.
     */
    private Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            map.setOnCameraChangeListener(GoogleMapView.this);
        }
    };

    @Override
    public void setZoom(float zoom) {

        // The request is clamped to the map's range; for example, asking for 25 when the maximum
        // is 21 gives 21.
        if(zoom > map.getMaxZoomLevel()) {
            zoom = map.getMaxZoomLevel();
        } else if(zoom < map.getMinZoomLevel()) {
            zoom = map.getMinZoomLevel();
        }
        // The camera moves only when the zoom really changes, and fmapStatus is updated directly;
        // the camera listener is still attached, so onCameraChange runs as well.
        if(zoom != map.getCameraPosition().zoom) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoom));
            fmapStatus.setZoom(zoom);
        }
    }

    @Override
    public void setMapType(int mapType, int mapLanguage) {
        // Only mapLanguage is checked: 2 selects the hybrid map and any other value the normal
        // one; mapType is not read.
        if(mapLanguage == 2) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void clearOverlays() {
        if(map != null) {
            // map.clear removes every marker and line, the compass marker too, so its reference is
            // dropped; the lookup maps are emptied even when map is null.
            map.clear();
        }
        compassMarker = null;
        overlayItems.clear();
        markerItems.clear();
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
        if(compassMarker != null) {
            compassMarker.setRotation(-arg0.bearing);
        }
        // Every camera change rebuilds the corners and centre from the visible region and pushes
        // the shared status object to statusListener.
        GeoCoordinate northEast = new GeoCoordinate(2, map.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, map.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
        GeoCoordinate southWest = new GeoCoordinate(2, map.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
        GeoCoordinate center = new GeoCoordinate(2, arg0.target.latitude, arg0.target.longitude);
        if (fmapStatus == null)
            fmapStatus = new MapStatus2();
        fmapStatus.setZoom(arg0.zoom);
        fmapStatus.setCenter(center);
        fmapStatus.setNorthEast(northEast);
        fmapStatus.setSouthWest(southWest);
        if(Application.isDebug) {
            Log.i("MapView", "GGMapView.OnFMapStatusChanged:" + fmapStatus.toString());
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(fmapStatus);
        }
    }

    @Override
    public void zoomToSpan(List<GeoCoordinate> item) {
        // At least two points are needed for bounds; the camera fits them with 100 px of padding.
        if(map != null && item.size() >= 2) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(int i=0; i<item.size(); i++) {
                builder.include(new LatLng(item.get(i).getGcj02Lat(), item.get(i).getGcj02Lon()));
            }
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    @Override
    public float getMaxZoomLevel() {
        // Both zoom limits read the map directly, so they need the map to be ready.
        return map.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return map.getMinZoomLevel();
    }

    @Override
    public void onMapLoaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the info window hides it, clears the selection and reports the tracked Marker2,
        // which is null for a marker not in markerItems, such as the compass.
        marker.hideInfoWindow();
        if(selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
        }
        selectedMarker = null;
        if (popClickListener != null) {

            popClickListener.onPopClick((Marker2) markerItems.get(marker));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Marker2 item = (Marker2) markerItems.get(marker);
        if(item != null && item.clickListener != null) {
            item.clickListener.onMarkerClick(item);
        }
        return false;
    }

    @Override
    public void selectMarker(Marker2 item) {
        // Looks up the stored entry by overlay id; a different marker that is already showing its
        // window is hidden first, so only one window is open.
        Overlay2 fmapItem = (Overlay2) overlayItems.get(item.getOverlayId());
        if (fmapItem != null && fmapItem.getInternalObject() != null && fmapItem.getInternalObject().getClass() == Marker.class) {
            Marker marker = (Marker) fmapItem.getInternalObject();
            if (selectedMarker != null && selectedMarker != marker) {
                selectedMarker.hideInfoWindow();
            }
            selectedMarker = marker;
            selectedMarker.showInfoWindow();
        }
    }

    private AddressListener geocodeListener;

    @Override
    public void setOnGeocodeListener(AddressListener listener) {
        geocodeListener = listener;
    }

    /**
     * heading takes the new azimuth only when it differs from the previous reading by more than 1
     * degree; for example, 10.4 then 11.8 sets heading to 11. lastAzimuth updates on every
     * reading, so a drift under 1 degree per event never changes heading.
     */
    private Double lastAzimuth = (double) 0;
    private int heading = 0;

    private SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] of the orientation sensor is the azimuth in degrees.
            double azimuth = event.values[0];

            if(Math.abs(azimuth - lastAzimuth) > 1) {
                heading = (int) azimuth;
            }
            lastAzimuth = azimuth;
        }
    };

    private SensorManager sensorManager;

    /**
     * 地图标点信息弹出框
     */
    class PopInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * A single view is reused for every marker; it is inflated when onMapReady creates the
         * adapter, so the activity must be attached at that point.
         */
        private final View popView;

        PopInfoWindowAdapter() {
            popView = LayoutInflater.from(GoogleMapView.this.getActivity()).inflate(R.layout.fmapview_pop_view, null);
        }

        @Override
        public View getInfoWindow(Marker arg0) {
            // Markers without a title get null, and since getInfoContents also returns null the
            // map falls back to its default info window.
            if (arg0.getTitle() != null && arg0.getTitle().length() > 0) {
                fillTitle(arg0, popView);
                return popView;
            } else {
                return null;
            }
        }

        @Override
        public View getInfoContents(Marker arg0) {
            return null;
        }

        private void fillTitle(Marker marker, View view) {
            TextView title = (TextView) view.findViewById(R.id.textcache);
            title.setText(marker.getTitle());
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Updates at 0,0, or within 1e-8 degrees of it on both axes, are dropped; for example,
        // latitude 0.000000005 with longitude 0.000000003 is ignored.
        if(location != null && (location.getLongitude() != 0 || location.getLatitude() != 0) && ((location.getLongitude() < 0.00000001D && location.getLatitude() < 0.00000001D
                && location.getLongitude() > -0.00000001D && location.getLatitude() > -0.00000001D) == false)) {
            if(compassEnabled) {
                // The compass marker is created on the first accepted update after it is enabled;
                // later updates move it, and it takes the same negative-bearing rotation as in
                // onCameraChange.
                if(compassMarker == null) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(location.getLatitude(), location.getLongitude()));
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_compass));
                    options.anchor(0.5f, 0.5f);
                    options.rotation(-map.getCameraPosition().bearing);
                    compassMarker = map.addMarker(options);
                } else {
                    compassMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                    compassMarker.setRotation(-map.getCameraPosition().bearing);
                }
            }
            if(locationListener != null) {
                // The location from the map's layer is passed on as a GeoCoordinate built with the
                // same first argument, 2, used for the camera values.
                GeoCoordinate geoCoordinate = new GeoCoordinate(2, location.getLatitude(), location.getLongitude());
                locationListener.onLocation(geoCoordinate);
            }

        }
    }

    /**
     * Measures with unspecified specs so the view takes its natural size, lays it out at that
     * size, then returns its drawing cache as the bitmap.
     */
    public static Bitmap viewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();

    }
}
