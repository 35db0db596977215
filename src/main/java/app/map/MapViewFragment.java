/*
 * Hosts one map provider fragment inside the fMapView container and forwards the MapView2 calls to
 * it: type 1 gets BaiduMapFragment, type 2 GoogleMapView, and types 3 to 5 GdMapView. The fragment
 * keeps its own copy of the overlays, the camera status, the selected marker and the location and
 * compass flags. Each provider's load callback replays that state onto the new map, so setMapType
 * can swap providers without losing markers or lines. Provider events are relayed to the listeners
 * set here. The static cachedMapType, read once from the config preferences, picks the datum used
 * by createCoordinate.
 */
package app.map;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import app.util.ConfigStore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 地图视图。<br>
 * <b>注意：</b>调用接口时，如果有涉及地理坐标的地方，需要使用 {@linkplain #createCoordinate(double, double) } 来创建地图服务坐标对象，而不能直接使用GPS原始经纬度。
 */
public class MapViewFragment extends BaseFragment implements MapView2 {

    /**
     * Static copy of the saved FMapView.MapType, shared by all instances; zero means it has not
     * been read yet. Only saveMapType and the lazy reads below change it.
     */
    private static int cachedMapType = 0;
    /**
     * The active provider, one of the three fields below. It is null until setMapType first runs
     * from onActivityCreated, and most forwarding methods do nothing while it is null.
     */
    private MapView2 mapView;
    private GdMapView tileMapView;
    private GoogleMapView googleMapView;
    private BaiduMapFragment baiduMapView;

    /**
     * Last known camera state, replayed onto a provider when it loads. Provider status callbacks
     * replace it with the object they report.
     */
    private MapStatus2 mapStatus;
    /**
     * Shared by all providers, so mapLoadedListener fires on the first load only and not after a
     * later provider swap.
     */
    private boolean firstLoad = true;
    private int mapType;
    private int tileType;
    private boolean myLocationEnabled;
    private boolean compassEnabled;
    private String providersChangedAction = "android.location.PROVIDERS_CHANGED";
    private Context context;
    /**
     * Every marker and polyline added, keyed by overlay id, so they can be drawn again on a new or
     * reloaded provider.
     */
    private ConcurrentMap<String, Overlay2> overlays;
    private MapLoadedListener mapLoadedListener;
    private StatusListener statusChangedListener;
    private LocationListener2 myLocationListener;
    private PopClickListener popClickListener;
    private AddressListener geocodeListener;
    private GpsStatusReceiver gpsStatusReceiver;
    private SharedPreferences prefs;
    /**
     * The marker last passed to selectMarker. syncOverlays selects it again after a load, and
     * hideInfoWindow clears it.
     */
    private Marker2 locationMarker;

    public MapViewFragment() {
        // The application context exists before the fragment is attached, so preferences can be
        // read here in the constructor.
        context = Application.getInstance();
        overlays = new ConcurrentHashMap<>();
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        // 默认缩放级别及位置
        mapStatus = new MapStatus2();
        // Default camera of zoom 2.8 around 27.4545, 104.011, given as WGS84. The first provider
        // is given this camera unless setMapStatus replaces it earlier.
        mapStatus.setZoom(2.8f);
        mapStatus.setCenter(new GeoCoordinate(1, 27.4545, 104.011));

        // Both types default to 1 when nothing is saved. This instance field is separate from the
        // static cachedMapType.
        mapType = prefs.getInt("FMapView.MapType", 1);
        tileType = prefs.getInt("FMapView.TileType", 1);
    }

    /**
     * Returns true only when location permission is held and either the GPS or the network
     * provider is on. With showTips set, a disabled provider shows a toast, but a missing
     * permission returns false without one.
     */
    private boolean checkGpsEnabled(boolean showTips) {
        if (!hasLocationPermission()) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!(isGpsProviderOn || isNetworkProviderOn)) {
            if (showTips) {
                Toast.makeText(context, R.string.checkGPS_PS, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    private boolean hasLocationPermission() {
        // Below API 23 the flag kept in ConfigStore decides. From API 23 both fine and coarse
        // location must be granted.
        if (Build.VERSION.SDK_INT < 23) {
            return ConfigStore.getInstance(context).isLocationPermissions();
        }
        int locationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        return locationPermission == PackageManager.PERMISSION_GRANTED && coarsePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取地图提供者配置中的名称
     *
     * @return 地图提供商名称
     */
    public static String getMapTypeName() {
        // Types 2, 3 and 4 share the name Google. Any type outside 1 to 5 yields the empty string.
        String mapTypeName = "";
        if (cachedMapType == 0) {
            // The preference is read only once. After that only saveMapType changes the cached
            // value, so edits to the preference made elsewhere are not seen.
            cachedMapType = Application.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("FMapView.MapType", 1);
        }
        switch (cachedMapType) {
            case 1:
                mapTypeName = "BaiDu";
                break;
            case 2:
            case 3:
            case 4:
                mapTypeName = "Google";
                break;
            case 5:
                mapTypeName = "TDT";
                break;
            default:
                break;
        }
        return mapTypeName;
    }

    /**
     * 根据当前地图类型来创建地图坐标。
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 地图坐标对象，未知地图类型时为 null
     */
    public static GeoCoordinate createCoordinate(double lat, double lng) {
        if (cachedMapType == 0) {
            cachedMapType = Application.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("FMapView.MapType", 1);
        }

        // The saved type decides the datum of the input: type 1 expects BD09, type 5 expects WGS84
        // and types 2 to 4 expect GCJ02. An unsaved type is 1, the map the fragment then shows.
        // Unknown types return null, so callers must check the result.
        switch (cachedMapType) {
            case 1:
                // For example, with type 1 the input (22.54, 114.06) is kept as BD09, and the
                // constructor converts it back to GCJ02 and WGS84.
                return new GeoCoordinate(3, lat, lng);

            case 5:
                return new GeoCoordinate(1, lat, lng);

            case 2:
            case 3:
            case 4:
                return new GeoCoordinate(2, lat, lng);
            default:
                return null;
        }
    }

    /**
     * 获取地图缓存中保存的地图类型
     *
     * @return 获取地图提供者ID
     */
    public static int getSavedMapType() {
        if (cachedMapType == 0) {
            // Falls back to 1 when nothing is saved, the same default the constructor uses.
            cachedMapType = Application.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("FMapView.MapType", 1);
        }
        return cachedMapType;
    }

    /**
     * Builds the provider fragment for mapType, wires its callbacks to this fragment and queues it
     * into fMapView on the given transaction, which the caller commits. A type outside 1 to 5
     * creates nothing and leaves mapView unchanged.
     */
    private void createMapFragment(int mapType, FragmentTransaction transaction) {
        switch (mapType) {
            case 2: {
                googleMapView = GoogleMapView.create();
                googleMapView.clearOverlays();
                googleMapView.setOnFMapStatusChangedListener(new StatusListener() {
                    @Override
                    public void onStatusChanged(MapStatus2 status) {
                        // Keeping the reported status lets a later reload or provider swap restore
                        // the same camera.
                        mapStatus = status;
                        if (statusChangedListener != null) {
                            statusChangedListener.onStatusChanged(status);
                        }
                    }
                });
                googleMapView.setOnFMapLoadedListener(new MapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        // On every load, not only the first, the stored camera, the map type and
                        // the location flags are replayed, and then all stored overlays.
                        if (mapStatus != null) {
                            googleMapView.setMapStatus(mapStatus);
                        }
                        // mapType here is this method's parameter, captured by the callback, while
                        // tileType is the field as it stands when the load happens.
                        googleMapView.setMapType(mapType, tileType);
                        // Location and compass are applied only when permission and a location
                        // provider allow it. GpsStatusReceiver applies location again when the
                        // providers change.
                        if (checkGpsEnabled(false)) {
                            googleMapView.setMyLocationEnabled(myLocationEnabled);
                            googleMapView.setCompassEnabled(compassEnabled);
                        }
                        syncOverlays();

                        // After a provider swap firstLoad is already false, so the outer listener
                        // is not called a second time.
                        if (firstLoad) {
                            firstLoad = false;
                            if (mapLoadedListener != null) {
                                mapLoadedListener.onMapLoaded();
                            }
                        }
                    }
                });
                googleMapView.setOnFMyLocationListener(new LocationListener2() {
                    @Override
                    public void onLocation(GeoCoordinate location) {
                        if (myLocationListener != null) {
                            myLocationListener.onLocation(location);
                        }
                    }
                });
                googleMapView.setOnPopClickListener(new PopClickListener() {
                    @Override
                    public void onPopClick(Marker2 marker) {
                        if (popClickListener != null) {
                            popClickListener.onPopClick(marker);
                        }
                    }
                });
                googleMapView.setOnGeocodeListener(new AddressListener() {
                    @Override
                    public void onAddress(String address) {
                        if (geocodeListener != null) {
                            geocodeListener.onAddress(address);
                        }
                    }
                });

                // Add map.
                transaction.add(R.id.fMapView, googleMapView, googleMapView.toString());
                // The status is pushed as soon as the fragment is queued, and the load callback
                // sets it again.
                googleMapView.setMapStatus(mapStatus);
                mapView = googleMapView;
                break;
            }

            // Same wiring as the Google case, using BaiduMapFragment for type 1.
            case 1: {
                baiduMapView = BaiduMapFragment.newInstance();
                baiduMapView.clearOverlays();
                baiduMapView.setOnFMapStatusChangedListener(new StatusListener() {
                    @Override
                    public void onStatusChanged(MapStatus2 status) {
                        mapStatus = status;
                        if (statusChangedListener != null) {
                            statusChangedListener.onStatusChanged(status);
                        }
                    }
                });
                baiduMapView.setOnFMapLoadedListener(new MapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        if (mapStatus != null) {
                            baiduMapView.setMapStatus(mapStatus);
                        }
                        baiduMapView.setMapType(mapType, tileType);
                        if (checkGpsEnabled(false)) {
                            baiduMapView.setMyLocationEnabled(myLocationEnabled);
                            baiduMapView.setCompassEnabled(compassEnabled);
                        }
                        syncOverlays();

                        if (firstLoad) {
                            firstLoad = false;
                            if (mapLoadedListener != null) {
                                mapLoadedListener.onMapLoaded();
                            }
                        }
                    }
                });
                baiduMapView.setOnFMyLocationListener(new LocationListener2() {
                    @Override
                    public void onLocation(GeoCoordinate location) {
                        if (myLocationListener != null) {
                            myLocationListener.onLocation(location);
                        }
                    }
                });
                baiduMapView.setOnPopClickListener(new PopClickListener() {
                    @Override
                    public void onPopClick(Marker2 marker) {
                        if (popClickListener != null) {
                            popClickListener.onPopClick(marker);
                        }
                    }
                });
                baiduMapView.setOnGeocodeListener(new AddressListener() {
                    @Override
                    public void onAddress(String address) {
                        if (geocodeListener != null) {
                            geocodeListener.onAddress(address);
                        }
                    }
                });

                // Add map.
                transaction.add(R.id.fMapView, baiduMapView, baiduMapView.toString());
                baiduMapView.setMapStatus(mapStatus);
                mapView = baiduMapView;
                break;
            }

            // Types 3 to 5 share GdMapView; the map and tile types passed to setMapType decide
            // what it draws.
            case 3:
            case 4:
            case 5: {
                tileMapView = GdMapView.create();
                tileMapView.clearOverlays();
                tileMapView.setOnFMapStatusChangedListener(new StatusListener() {
                    @Override
                    public void onStatusChanged(MapStatus2 status) {
                        mapStatus = status;
                        if (statusChangedListener != null) {
                            statusChangedListener.onStatusChanged(status);
                        }
                    }
                });
                tileMapView.setOnFMapLoadedListener(new MapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        // Unlike the other two providers, the tile view receives its map type
                        // before the camera.
                        tileMapView.setMapType(mapType, tileType);
                        if (mapStatus != null) {
                            tileMapView.setMapStatus(mapStatus);
                        }

                        if (checkGpsEnabled(false)) {
                            tileMapView.setMyLocationEnabled(myLocationEnabled);
                            tileMapView.setCompassEnabled(compassEnabled);
                        }
                        syncOverlays();

                        if (firstLoad) {
                            firstLoad = false;
                            if (mapLoadedListener != null) {
                                mapLoadedListener.onMapLoaded();
                            }
                        }
                    }
                });
                tileMapView.setOnFMyLocationListener(new LocationListener2() {
                    @Override
                    public void onLocation(GeoCoordinate location) {
                        if (myLocationListener != null) {
                            myLocationListener.onLocation(location);
                        }
                    }
                });
                tileMapView.setOnPopClickListener(new PopClickListener() {
                    @Override
                    public void onPopClick(Marker2 marker) {
                        if (popClickListener != null) {
                            popClickListener.onPopClick(marker);
                        }
                    }
                });
                tileMapView.setOnGeocodeListener(new AddressListener() {
                    @Override
                    public void onAddress(String address) {
                        if (geocodeListener != null) {
                            geocodeListener.onAddress(address);
                        }
                    }
                });

                // Add map.
                transaction.add(R.id.fMapView, tileMapView, tileMapView.toString());
                tileMapView.setMapStatus(mapStatus);
                mapView = tileMapView;
                break;
            }
        }
    }

    /**
     * 创建一个地图视图实例。
     *
     * @return 地图视图实例
     */
    public static MapViewFragment newInstance() {
        return new MapViewFragment();
    }

    /**
     * Replays the stored overlays onto the active provider, then selects locationMarker again.
     * Classes are matched exactly, so an instance of a subclass of Marker2 or Polyline2 is
     * skipped. Markers go through addOrUpdateMarker, while polylines are added with addPolyline.
     */
    private void syncOverlays() {
        if (mapView != null) {
            Iterator<Map.Entry<String, Overlay2>> it = overlays.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Overlay2> mapEntry = it.next();
                if (mapEntry.getValue().getClass() == Marker2.class) {
                    mapView.addOrUpdateMarker((Marker2) mapEntry.getValue());
                } else if (mapEntry.getValue().getClass() == Polyline2.class) {
                    mapView.addPolyline((Polyline2) mapEntry.getValue());
                }
            }

            if (locationMarker != null) {
                mapView.selectMarker(locationMarker);
            }
        }
    }

    /**
     * 保存当前地图类型设置。
     *
     * @param mapType  地图类型
     * @param tileType 地图子类型
     */
    public static void saveMapType(int mapType, int tileType) {
        // Writes both types and updates cachedMapType, so createCoordinate and getMapTypeName
        // follow the new type at once. The map shown by an existing fragment changes only through
        // setMapType.
        SharedPreferences prefs = Application.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Each value is written with its own edit and a synchronous commit.
        prefs.edit().putInt("FMapView.MapType", mapType).commit();
        prefs.edit().putInt("FMapView.TileType", tileType).commit();
        cachedMapType = mapType;
    }

    /**
     * 获取当前地图类型ID。
     *
     * @return 地图类型
     */
    public int getMapType() {
        // The type of this instance, which can differ from the static saved type until saveMapType
        // is called.
        return mapType;
    }

    @Override
    public void reverseGeocode(GeoCoordinate coord) {
        if (mapView != null && coord != null) {
            mapView.reverseGeocode(coord);
        }
    }

    /**
     * Merges the request with the stored status in both directions and changes the argument in
     * place; status must not be null. A missing center or a zoom of zero or less is filled in from
     * mapStatus, and given values are copied into it. For example, a status with zoom 0 and a new
     * center gets the stored zoom, 2.8 by default, and the new center is stored. A new zoom clears
     * the stored corners.
     */
    @Override
    public void setMapStatus(MapStatus2 status) {
        if (status.getCenter() == null) {
            status.setCenter(mapStatus.getCenter());
        } else {
            mapStatus.setCenter(status.getCenter());
        }

        if (status.getZoom() <= 0) {
            status.setZoom(mapStatus.getZoom());
        } else {
            mapStatus.setZoom(status.getZoom());
            mapStatus.setSouthWest(null);
            mapStatus.setNorthEast(null);
        }

        if (Application.isDebug) {
            Log.i("MapView", "FMapView.setMapStatus:" + status.toString());
        }
        // Before a provider exists only the stored status changes, and the load callback applies
        // it later.
        if (mapView != null) {
            mapView.setMapStatus(status);
        }
    }

    @Override
    public void setZoom(float zoom) {
        // The zoom is not stored here; it reaches mapStatus only through the provider's status
        // callback.
        if (mapView != null) {
            mapView.setZoom(zoom);
        }
    }

    @Override
    public void clearOverlays() {
        // The provider is cleared before the stored overlays, so a later load restores none of
        // them.
        if (mapView != null) {
            mapView.clearOverlays();
        }
        overlays.clear();
    }

    @Override
    public void addPolyline(Polyline2 polyline) {
        // The polyline is stored under its overlay id first, so one added before the provider
        // exists is drawn by syncOverlays on load. An entry with the same id is replaced.
        overlays.put(polyline.getOverlayId(), polyline);
        if (mapView != null) {
            mapView.addPolyline(polyline);
        }
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        // The flag is kept for reloads even without a provider. Unlike setMyLocationEnabled, it is
        // passed on without a permission check.
        this.compassEnabled = enabled;
        if (mapView != null) {
            mapView.setCompassEnabled(enabled);
        }
    }

    @Override
    public void zoomToSpan(List geoCoords) {
        // Nothing is stored, so a span requested before the provider exists is lost.
        if (mapView != null) {
            mapView.zoomToSpan(geoCoords);
        }
    }

    @Override
    public MapStatus2 getMapStatus() {
        // Prefers the provider's live status; the stored copy is returned only before a provider
        // exists.
        if (mapView != null) {
            return mapView.getMapStatus();
        }
        return mapStatus;
    }

    @Override
    public float getMaxZoomLevel() {
        if (mapView != null) {
            return mapView.getMaxZoomLevel();
        }
        // Minus one means no provider is attached yet; getMinZoomLevel does the same.
        return -1;
    }

    @Override
    public float getMinZoomLevel() {
        if (mapView != null) {
            return mapView.getMinZoomLevel();
        }
        return -1;
    }

    @Override
    public void selectMarker(Marker2 marker) {
        if (mapView != null) {
            mapView.selectMarker(marker);
        }
        // The marker is remembered even without a provider, so syncOverlays can select it after a
        // load. It does not have to be in overlays.
        locationMarker = marker;
    }

    @Override
    public void addOrUpdateMarker(Marker2 marker) {
        // A marker with the same id replaces the stored one, so the map keeps one entry per id.
        overlays.put(marker.getOverlayId(), marker);
        if (mapView != null) {
            mapView.addOrUpdateMarker(marker);
        }
    }

    @Override
    public void removeMarker(Marker2 marker) {
        // Lookup is by id. A marker that was never stored is ignored and not passed to the
        // provider, and the entry is removed after the provider call.
        Overlay2 deletedOverlay = overlays.get(marker.getOverlayId());
        if (deletedOverlay != null) {
            if (mapView != null) {
                mapView.removeMarker(marker);
            }
            overlays.remove(marker.getOverlayId());
        }
    }

    @Override
    public void hideInfoWindow() {
        if (mapView != null) {
            mapView.hideInfoWindow();
        }
        // Clearing locationMarker stops syncOverlays from selecting it again after a reload.
        locationMarker = null;
    }

    @Override
    public void setMapType(int type, int tileType) {
        // getFragmentManager is used at once, so the fragment must already be attached;
        // onActivityCreated is the first caller.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction tran = manager.beginTransaction();

        if (mapView != null) {
            // A different type removes the current provider and builds a new one in the same
            // transaction. The same type is only passed on, so the existing provider changes its
            // tiles.
            if (mapType != type) {
                tran.remove((Fragment) mapView);

                // Update cached internal object
                mapView.clearOverlays();
                Iterator<Map.Entry<String, Overlay2>> it = overlays.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Overlay2> mapEntry = it.next();
                    // The provider objects held by the overlays belong to the removed map, so they
                    // are cleared before the new provider draws the overlays.
                    mapEntry.getValue().setInternalObject(null);
                }

                createMapFragment(type, tran);
            } else {
                mapView.setMapType(type, tileType);
            }
        } else {
            // First call: no provider exists yet, so one is created for the saved type.
            createMapFragment(type, tran);
        }
        tran.commit();

        // The fields are updated even when the type is unknown and no provider was built.
        mapType = type;
        this.tileType = tileType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setMapStatus runs before any provider exists, so it only merges and logs. setMapType
        // then creates the provider, and its load callback applies the status.
        setMapStatus(mapStatus);
        setMapType(mapType, tileType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain the fMapView container that createMapFragment adds the provider
        // into.
        return inflater.inflate(R.layout.fmapview, container, false);
    }

    @Override
    public void onDestroy() {
        // Exceptions from the superclass or from the provider teardown are printed and swallowed,
        // so destroying the fragment does not throw.
        try {
            super.onDestroy();

            if (mapView != null) {
                mapView.clearOverlays();
                mapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
        // The receiver is forgotten after it is unregistered, so the next onResume registers a
        // fresh one.
        if (gpsStatusReceiver != null) {
            this.context.unregisterReceiver(gpsStatusReceiver);
            gpsStatusReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(providersChangedAction);
        // Screens also call onPause and onResume themselves, so a receiver is registered only when
        // none is, and onPause unregisters it.
        if (gpsStatusReceiver == null) {
            gpsStatusReceiver = new GpsStatusReceiver();
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                this.context.registerReceiver(gpsStatusReceiver, intentFilter, android.content.Context.RECEIVER_EXPORTED);
            } else {
                this.context.registerReceiver(gpsStatusReceiver, intentFilter);
            }
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // The flag is stored first, so reloads and GpsStatusReceiver use it even while location is
        // off. The true argument makes the check show a toast when every location provider is off.
        myLocationEnabled = enabled;
        if (checkGpsEnabled(true) && mapView != null) {
            mapView.setMyLocationEnabled(myLocationEnabled);
        }
    }

    /**
     * 设置地图首次加载完成监听器。
     *
     * @param listener 地图加载完成监听器
     */
    @Override
    public void setOnFMapLoadedListener(MapLoadedListener listener) {
        // Fires once, on the first provider load, so a listener set after that load is never
        // called.
        mapLoadedListener = listener;
    }

    @Override
    public void setOnFMapStatusChangedListener(StatusListener listener) {
        statusChangedListener = listener;
    }

    @Override
    public void setOnFMyLocationListener(LocationListener2 listener) {
        myLocationListener = listener;
    }

    @Override
    public void setOnGeocodeListener(AddressListener listener) {
        geocodeListener = listener;
    }

    @Override
    public void setOnPopClickListener(PopClickListener listener) {
        popClickListener = listener;
    }

    /**
     * Applies the location layer again when the location providers change: the saved flag while a
     * provider is on and permission is held, and off otherwise.
     */
    class GpsStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // matches treats the stored action as a regular expression, so each dot in it matches
            // any character.
            if (action.matches(providersChangedAction) && mapView != null) {
                if (checkGpsEnabled(false)) {
                    mapView.setMyLocationEnabled(myLocationEnabled);
                } else {
                    mapView.setMyLocationEnabled(false);
                }
            }
        }
    }

}
