/*
 * Wraps an AMap map fragment behind the MapView2 interface: it turns the program's GeoCoordinate
 * markers and polylines into AMap overlays, and it reports camera, location and address changes
 * back through listeners. The coordType field, set by setMapType, decides whether each coordinate
 * is drawn from its WGS84 or its GCJ02 values, and which tag reported coordinates carry. itemsById
 * and itemsByMarker hold the drawn overlays that add, update, select, remove and click handling
 * share; clearOverlays empties both. aMap stays null until onActivityCreated, so several methods
 * return early before then, and only state kept in fields (status, location flag) is replayed
 * later. Location fixes come from a Baidu LocationClient that activate starts and that deactivate,
 * onPause and onDestroy stop.
 */
package app.map;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GdMapView extends BaseFragment implements MapView2,AMap.OnCameraChangeListener,
        LocationSource,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener{

    /**
     * Last known camera state. setMapStatus, setZoom, getMapStatus and onCameraChangeFinish write
     * it, and the status listener receives it.
     */
    private MapStatus2 mapStatus;
    private Context context;
    /**
     * Kept so that onActivityCreated and onResume can apply the flag again once the map exists.
     */
    private boolean myLocationEnabled;
    /**
     * Read on every location fix to decide whether compassMarker is created or moved.
     */
    private boolean compassVisible;
    private int mapMode;
    // 1: coordinates are used as WGS84, otherwise as GCJ02
    private int coordType;
    /**
     * Null until onActivityCreated fetches the map from the nested MapFragment.
     */
    private AMap aMap;
    /**
     * A single whole-world polygon, built the first time type 4 or 5 is chosen and then only shown
     * or hidden.
     */
    private Polygon maskPolygon;

    /**
     * Each tile overlay is created on the first selection that needs it and later only toggled
     * visible, and base and label overlays are built in pairs.
     */
    private TileOverlay standardTiles;
    private TileOverlay satelliteTiles;
    private TileOverlay tdtVectorTiles;
    private TileOverlay tdtSatelliteTiles;
    private TileOverlay tdtVectorLabelTiles;
    private TileOverlay tdtSatelliteLabelTiles;
    private TileOverlay standardLabelTiles;
    private TileOverlay satelliteLabelTiles;

    /**
     * Supplied by AMap in activate and cleared in deactivate; every accepted fix is pushed to it.
     */
    private OnLocationChangedListener locationChangedListener;
    /**
     * Null whenever no client runs; activate starts a new client only in that case.
     */
    LocationClient locationClient;
    /**
     * Built once in activate. onResume resets it to null so that a later activate builds and
     * applies it again.
     */
    private MyLocationStyle myLocationStyle;
    /**
     * Drawn at the user's position while compassVisible is set; clearOverlays nulls it so that the
     * next fix creates it again.
     */
    private Marker compassMarker;
    /**
     * The pending debounce timer from onCameraChangeFinish, or null once it has fired.
     */
    private Timer cameraTimer;

    private AddressListener geocodeListener;
    /**
     * Overlay id to the Overlay2 item (Marker2 or Polyline2) last drawn for that id.
     */
    private ConcurrentMap itemsById;
    /**
     * AMap Marker to its Marker2 item, used by the click callbacks.
     */
    private ConcurrentMap itemsByMarker;
    private StatusListener statusChangedListener;
    private MapLoadedListener loadedListener;
    private LocationListener2 myLocationListener;
    /**
     * The marker whose info window is open. It is shown again on each camera change and after its
     * marker is updated.
     */
    private Marker infoMarker;
    private PopClickListener popClickListener;
    /**
     * Arrow texture shared by all geodesic polylines, loaded on first use and recycled in
     * onDestroy.
     */
    BitmapDescriptor roadArrowTexture;

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * fragment; the debounce timer thread posts to it. The message content is ignored and the
     * current mapStatus is sent.
     */
    private Handler statusHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(Application.isDebug) Log.i("MapView","GDMapView.OnFMapStatusChanged:"+ mapStatus.toString());
            if(statusChangedListener!=null) statusChangedListener.onStatusChanged(mapStatus);
        }
    };

    /**
     * Receives the address string from the geocoding worker thread; an exception thrown by the
     * listener is caught and printed here.
     */
    private Handler geocodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                super.handleMessage(msg);
                if(geocodeListener!=null) geocodeListener.onAddress((String)msg.obj);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Uses the application context, not an activity, for SDK setup and for the location client; a
     * RemoteException from initialisation is only printed.
     */
    public GdMapView(){
        context = Application.getInstance();
        try {
            MapsInitializer.initialize(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        itemsById = new ConcurrentHashMap();
        itemsByMarker = new ConcurrentHashMap();
    }

    /**
     * One inflated view is reused for every info window. getInfoWindow always returns a view, so
     * that view makes up the whole window and getInfoContents goes unused.
     */
    class MarkerInfoAdapter implements AMap.InfoWindowAdapter{
        private View cachedView;
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Inflated on first use and then refilled for each marker.
            if(cachedView==null){
                cachedView = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_pop_view,null);
            }
            fillTitle(marker,cachedView);
            return cachedView;
        }
        private void fillTitle(Marker marker,View v){
            TextView textCache = (TextView) v.findViewById(R.id.textcache);
            // A null or empty title leaves whatever text the shared view showed last.
            if(marker.getTitle()!=null&&marker.getTitle().length()>0){
                textCache.setText(marker.getTitle());
            }
        }
    }

    /**
     * Renders a drawable at its intrinsic size, so a 48 by 48 icon gives a 48 by 48 bitmap; the
     * drawable must report a positive width and height. Opaque drawables get RGB_565, which has no
     * alpha and uses two bytes per pixel, and all others get ARGB_8888.
     */
    static Bitmap drawableToBitmap(Drawable drawable){
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap.Config config = drawable.getOpacity()!= PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width,height,config);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would not know its area, and draw would not fill the bitmap.
        drawable.setBounds(0,0,width,height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static GdMapView create(){
        GdMapView mapView = new GdMapView();
        return mapView;
    }


    @Override
    public void reverseGeocode(final GeoCoordinate coordinate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context);
                try {
                    List<Address> list = geocoder.getFromLocation(coordinate.getGcj02Lat(),coordinate.getGcj02Lon(),5);
                    if(list.size()>0){
                        // Going through geocodeHandler delivers the listener call on the handler's
                        // thread instead of this worker.
                        Message msg = new Message();
                        msg.obj = list.get(0).getAddressLine(0);
                        geocodeHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        if(locationClient ==null){
            if(myLocationStyle ==null){
                myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationType(5);
                myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_gps_direction));
                myLocationStyle.interval(2000);
                myLocationStyle.showMyLocation(true);
                aMap.setMyLocationStyle(myLocationStyle);
            }
            try{
                // Set before the client is constructed, and any failure during setup is only
                // printed.
                LocationClient.setAgreePrivacy(true);
                locationClient = new LocationClient(context);
                locationClient.registerLocationListener(new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        // ignore missing fixes and fixes at (0, 0)
                        if (bdLocation != null && (bdLocation.getLongitude() != 0.0 || bdLocation.getLatitude() != 0.0)
                                && (!(bdLocation.getLongitude() < 1.0E-8D)
                                || !(bdLocation.getLatitude() < 1.0E-8D)
                                || !(bdLocation.getLongitude() > -1.0E-8D)
                                || !(bdLocation.getLatitude() > -1.0E-8D))) {
                            // Reaching here needs at least one coordinate outside plus or minus
                            // 1e-8. A fix at lat 5e-9, lon -3e-9 is dropped, while lat 22.5, lon 0
                            // passes. The fix is copied into a platform Location so that AMap can
                            // take it.
                            Location location = new Location(LocationManager.NETWORK_PROVIDER);
                            location.setLatitude(bdLocation.getLatitude());
                            location.setLongitude(bdLocation.getLongitude());
                            location.setAltitude(bdLocation.getAltitude());
                            // The timestamp is the time the callback ran, and accuracy, speed and
                            // bearing come from the fix's radius, speed and direction.
                            location.setTime(System.currentTimeMillis());
                            location.setAccuracy((float)bdLocation.getRadius());
                            location.setSpeed((float)bdLocation.getSpeed());
                            location.setBearing((float)bdLocation.getDirection());
                            // The client is asked for gcj02, so the fix is wrapped with tag 2 and
                            // read back as WGS84 when the map is drawing WGS84 coordinates.
                            if(coordType==1){
                                GeoCoordinate gc = new GeoCoordinate(2,location.getLatitude(),location.getLongitude());
                                location.setLatitude(gc.getWgs84Lat());
                                location.setLongitude(gc.getWgs84Lon());
                            }
                            // AMap draws its own location icon from this Location.
                            locationChangedListener.onLocationChanged(location);
                            // The compass marker is created on the first fix after enabling. It is
                            // centred on the position, rotated to the camera bearing, kept below
                            // polylines (100) and markers (200) at z-index 80, and made
                            // unclickable. Later fixes only move and rotate it.
                            if(compassVisible){
                                if (compassMarker == null) {
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(new LatLng(location.getLatitude(),
                                            location.getLongitude()));
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                            drawableToBitmap(context.getResources().getDrawable(R.drawable.map_compass))))
                                            .anchor(0.5f, 0.5f);
                                    markerOptions.zIndex(80);
                                    markerOptions.rotateAngle(aMap.getCameraPosition().bearing);
                                    compassMarker = aMap.addMarker(markerOptions);
                                    compassMarker.setClickable(false);
                                } else {
                                    compassMarker.setPosition(new LatLng(location.getLatitude(),
                                            location.getLongitude()));
                                    compassMarker.setRotateAngle(aMap.getCameraPosition().bearing);
                                }
                            }

                            if(myLocationListener!=null){
                                // The tag matches the values the Location now holds: 1 after the
                                // WGS84 conversion, otherwise 2.
                                GeoCoordinate gc = new GeoCoordinate(coordType==1?1:2,location.getLatitude(),location.getLongitude());
                                myLocationListener.onLocation(gc);
                            }
                        }
                    }
                });
                // GPS is allowed, coordinates come back as gcj02 to match the conversion above,
                // and a fix is requested every 10000 ms.
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("gcj02");
                option.setScanSpan(10000);
                locationClient.setLocOption(option);
                locationClient.start();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void setMapStatus(MapStatus2 mapStatus) {
        if(Application.isDebug) Log.i("MapView","GDMapView.setMapStatus:"+mapStatus.toString());
        this.mapStatus = mapStatus;
        if(aMap==null) return;
        aMap.setOnCameraChangeListener(null);
        // Each corner uses its WGS84 or GCJ02 values, according to coordType.
        if(mapStatus.getNorthEast()!=null && mapStatus.getSouthWest()!=null){
            LatLngBounds.Builder build = new LatLngBounds.Builder();
            build.include(new LatLng(coordType == 1?mapStatus.getNorthEast().getWgs84Lat():mapStatus.getNorthEast().getGcj02Lat()
                    ,coordType == 1?mapStatus.getNorthEast().getWgs84Lon():mapStatus.getNorthEast().getGcj02Lon()));
            build.include(new LatLng(coordType == 1?mapStatus.getSouthWest().getWgs84Lat():mapStatus.getSouthWest().getGcj02Lat()
                    ,coordType == 1?mapStatus.getSouthWest().getWgs84Lon():mapStatus.getSouthWest().getGcj02Lon()));
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(build.build(),0));
        }else  if(mapStatus.getCenter()!=null && mapStatus.getZoom()>0){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coordType == 1?mapStatus.getCenter().getWgs84Lat():mapStatus.getCenter().getGcj02Lat()
                    ,coordType == 1?mapStatus.getCenter().getWgs84Lon():mapStatus.getCenter().getGcj02Lon()),mapStatus.getZoom()));
        }else  if(mapStatus.getCenter()!=null){
            aMap.moveCamera(CameraUpdateFactory
                    .newLatLng(new LatLng(coordType == 1?mapStatus.getCenter().getWgs84Lat():mapStatus.getCenter().getGcj02Lat()
                            ,coordType == 1?mapStatus.getCenter().getWgs84Lon():mapStatus.getCenter().getGcj02Lon())));
        }else  if(mapStatus.getZoom()>0){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target,mapStatus.getZoom()));
        }
        aMap.setOnCameraChangeListener(this);
    }

    @Override
    public void setZoom(float zoom) {
        float max = aMap.getMaxZoomLevel();
        float min = aMap.getMinZoomLevel();
        if(zoom > max){
            zoom = aMap.getMaxZoomLevel();
        }else  if(zoom < min){
            zoom = aMap.getMinZoomLevel();
        }
        if(zoom!=aMap.getCameraPosition().zoom){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target,zoom));
            mapStatus.setZoom(zoom);
        }
    }

    @Override
    public void clearOverlays() {
        if(aMap!=null) aMap.clear();
        compassMarker = null;
        itemsById.clear();
        itemsByMarker.clear();
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if(locationClient !=null){
            locationClient.stop();
        }
        locationClient = null;
    }

    @Override
    public void addPolyline(Polyline2 item) {
        if(aMap!=null){
            Overlay2 drawn = (Polyline2) itemsById.get(item.getOverlayId());
            if(drawn!=null && drawn.getInternalObject()!=null){
                ((Polyline)drawn.getInternalObject()).remove();
            }
            PolylineOptions options = new PolylineOptions();
            // Every point must be a GeoCoordinate; coordType selects its WGS84 or GCJ02 values.
            for(int i = 0;i< item.getPoints().size();i++){
                options.add(new LatLng(coordType==1?((GeoCoordinate)item.getPoints().get(i)).getWgs84Lat():((GeoCoordinate)item.getPoints().get(i)).getGcj02Lat()
                        ,coordType==1?((GeoCoordinate)item.getPoints().get(i)).getWgs84Lon():((GeoCoordinate)item.getPoints().get(i)).getGcj02Lon()));
            }
            // The geodesic flag draws a dotted line with the shared arrow texture at width 32 and
            // ignores the item's colour and width.
            if (item.isGeodesic()){
                if (roadArrowTexture == null){
                    roadArrowTexture = BitmapDescriptorFactory.fromResource(R.drawable.map_gd_road_green_arrow);
                }
                options.setDottedLine(true);
                options.setCustomTexture(roadArrowTexture);
                options.width(32);
            }else{
                options.color(item.getColor());
                options.width(item.getWidth());
            }
            // Z-index 100 puts lines above the tile overlays (60 at most) and the compass marker
            // (80), but below markers (200).
            options.zIndex(100);
            item.setInternalObject(aMap.addPolyline(options));
        }
        itemsById.put(item.getOverlayId(), item);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        compassVisible = enabled;
        if(!enabled && compassMarker!=null){
            compassMarker.remove();
            compassMarker = null;
        }
    }

    @Override
    public void zoomToSpan(List points) {
        if(aMap==null || points.size()<2) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < points.size(); i++) {
            builder.include(new LatLng(coordType ==1?((GeoCoordinate)points.get(i)).getWgs84Lat():((GeoCoordinate)points.get(i)).getGcj02Lat()
                    ,coordType ==1?((GeoCoordinate)points.get(i)).getWgs84Lon():((GeoCoordinate)points.get(i)).getGcj02Lon()));
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                builder.build(),100));
    }

    @Override
    public MapStatus2 getMapStatus() {
        if(aMap!=null && (mapStatus==null || mapStatus.getCenter()==null || mapStatus.getNorthEast()==null || mapStatus.getSouthWest()==null)){
            GeoCoordinate northeast = new GeoCoordinate(coordType==1?1:2,aMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude,aMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
            GeoCoordinate southwest = new GeoCoordinate(coordType==1?1:2,aMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude,aMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
            GeoCoordinate center = new GeoCoordinate(coordType==1?1:2,aMap.getCameraPosition().target.latitude,aMap.getCameraPosition().target.longitude);
            if(mapStatus==null) mapStatus = new MapStatus2();
            mapStatus.setZoom(aMap.getCameraPosition().zoom);
            mapStatus.setCenter(center);
            mapStatus.setNorthEast(northeast);
            mapStatus.setSouthWest(southwest);
        }
        return mapStatus;
    }

    @Override
    public float getMaxZoomLevel() {
        return aMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return aMap.getMinZoomLevel();
    }

    @Override
    public void selectMarker(Marker2 item) {
        Overlay2 overlay = (Overlay2) itemsById.get( item.getOverlayId());
        if (overlay == null || overlay.getInternalObject() == null || overlay.getInternalObject().getClass() != Marker.class)
                return;
        Marker marker = (Marker)overlay.getInternalObject();
        if (infoMarker!=null && infoMarker != marker){
            infoMarker.hideInfoWindow();
        }
        infoMarker = marker;
        infoMarker.showInfoWindow();
    }

    @Override
    public void addOrUpdateMarker(Marker2 item) {
        if(aMap==null) return;
        Marker2 drawn = (Marker2)itemsById.get(item.getOverlayId());
        if(drawn==null || drawn.getInternalObject()==null){
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(coordType==1?item.getPosition().getWgs84Lat():item.getPosition().getGcj02Lat()
                    ,coordType==1?item.getPosition().getWgs84Lon():item.getPosition().getGcj02Lon()));
            if(item.getType()==Overlay2.OVERLAY_TYPE_ICON_CENTER){
                // The anchor 0.5, 0.5 centres the icon on the position; the next type uses 0.5, 1
                // to stand its bottom centre on it.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        drawableToBitmap(this.getResources().getDrawable(item.getIconRes())))).anchor(0.5f, 0.5f);
                if(item.getRotation()!=-1){
                    // A value of -1 means no rotation. Otherwise the angle is mirrored into
                    // 0..359; for example rotation 90 gives 270 and rotation 0 gives (360 - 0) % 360 =
                    // 0.
                    markerOptions.rotateAngle((360- item.getRotation())%360);
                }
            }else if(item.getType()==Overlay2.OVERLAY_TYPE_ICON_BOTTOM){
                // Stands the icon's bottom centre on the position; this type gets no rotation on
                // creation.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        drawableToBitmap(this.getResources().getDrawable(item.getIconRes())))).anchor(0.5f, 1f);
            }else if(item.getType()==Overlay2.OVERLAY_TYPE_LABEL_CENTER){
                View view;
                // Builds a view with the icon and the title, and keeps it on the item so that
                // later updates can swap its image.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_google_marker,null);
                TextView textView = (TextView)view.findViewById(R.id.textView_map_item);
                ImageView imageView = (ImageView)view.findViewById(R.id.imageView_map_item);
                Drawable drawable = context.getResources().getDrawable(item.getIconRes());
                imageView.setImageDrawable(drawable);
                textView.setText(item.getTitle());
                item.setMarkerView(view);
                // Measuring gives the view a size before getMeasuredWidth and fromView use it.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // The x anchor is half the icon width over the whole view width, so the icon's
                // centre, not the label's, sits on the position. A 40 px icon in a 200 px view
                // gives 20 / 200 = 0.1.
                markerOptions.icon(BitmapDescriptorFactory.fromView(view)).anchor((float)((float)drawable.getIntrinsicWidth()/2.0/(float)view.getMeasuredWidth()),0.5f);
            }else if(item.getType()==Overlay2.OVERLAY_TYPE_LABEL_BOTTOM){
                View view;
                view = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_google_marker,null);
                TextView textView = (TextView)view.findViewById(R.id.textView_map_item);
                ImageView imageView = (ImageView)view.findViewById(R.id.imageView_map_item);
                Drawable drawable = context.getResources().getDrawable(item.getIconRes());
                imageView.setImageDrawable(drawable);
                textView.setText(item.getTitle());
                item.setMarkerView(view);
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Same x anchor as the centred label, with y at 1 so the bottom edge rests on the
                // position.
                markerOptions.icon(BitmapDescriptorFactory.fromView(view)).anchor((float)((float)drawable.getIntrinsicWidth()/2.0/(float)view.getMeasuredWidth()),1f);
                // The x offset is half the icon width minus half the view width, giving 20 - 100 =
                // -80 for a 40 px icon in a 200 px view.
                markerOptions.setInfoWindowOffset(drawable.getIntrinsicWidth()/2-view.getMeasuredWidth()/2,0);
            }
            // The snippet becomes the marker title that MarkerInfoAdapter shows; an empty snippet
            // leaves the title unset.
            if(item.getSnippet()!=null && item.getSnippet().length()>0){
                markerOptions.title(item.getSnippet());
            }

            // Z-index 200 keeps markers above polylines (100) and the compass marker (80).
            markerOptions.zIndex(200);
            Marker marker = aMap.addMarker(markerOptions);
            // Both registries are needed: itemsByMarker for click callbacks, itemsById (below) for
            // updates, selection and removal.
            itemsByMarker.put(marker, item);
            item.setInternalObject(marker);
        }else{
            // The earlier item's internal object is reused. The new item may be a different object
            // with the same id, so it takes over the marker.
            Marker marker = (Marker) drawn.getInternalObject();
            if (item.getType() == Overlay2.OVERLAY_TYPE_ICON_CENTER || item.getType() == Overlay2.OVERLAY_TYPE_ICON_BOTTOM) {
                // The bitmap is rebuilt only when the icon resource has changed.
                if (item.getIconRes() != drawn.getDrawnIconRes()) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            drawableToBitmap(this.getResources().getDrawable(
                                    item.getIconRes()))));
                }
                // A rotation of -1 leaves the angle applied earlier.
                if (item.getRotation()!=-1) {
                    marker.setRotateAngle((360 - item.getRotation()) % 360);
                }
            } else if (item.getType() == Overlay2.OVERLAY_TYPE_LABEL_CENTER || item.getType() == Overlay2.OVERLAY_TYPE_LABEL_BOTTOM) {
                if (item.getIconRes() != drawn.getDrawnIconRes()) {
                    // Reuses the view stored on the earlier item, swaps only its image and
                    // rebuilds the descriptor from it.
                    View view = (View) drawn.getMarkerView();
                    ((ImageView)view.findViewById(R.id.imageView_map_item)).setImageResource(item.getIconRes());
                    marker.setIcon( BitmapDescriptorFactory
                            .fromView(view));
                }
                // The view is passed on so that the next update of this id can still find it.
                item.setMarkerView(drawn.getMarkerView());
            }
            if(item.getSnippet()!=null && item.getSnippet().length()>0){
                marker.setTitle(item.getSnippet());
            }
            marker.setPosition(new LatLng(coordType==1?item.getPosition().getWgs84Lat():item.getPosition().getGcj02Lat()
                    ,coordType==1?item.getPosition().getWgs84Lon():item.getPosition().getGcj02Lon()));
            // The new item object takes over the marker in both registries.
            itemsByMarker.put(marker, item);
            item.setInternalObject(marker);
        }
        // Recorded so that the next call rebuilds the icon only if the resource changes.
        item.setDrawnIconRes(item.getIconRes());
        itemsById.put(item.getOverlayId(),item);
        // If this marker's info window was open, it is shown again after the update.
        if(infoMarker == item.getInternalObject()){
            selectMarker(item);
        }
    }

    @Override
    public void removeMarker(Marker2 item) {
        Overlay2 overlay = (Overlay2) itemsById.get( item.getOverlayId());

        if (overlay == null || overlay.getInternalObject() == null || overlay.getInternalObject().getClass() != Marker.class)
            return;
        Marker marker = (Marker)overlay.getInternalObject();
        marker.remove();
        itemsByMarker.remove(marker);
        itemsById.remove(item.getOverlayId());
    }

    @Override
    public void hideInfoWindow() {
        // Nulling the field stops onCameraChange from showing the window again.
        if(infoMarker!=null)  infoMarker.hideInfoWindow();
        infoMarker = null;
    }

    @Override
    public void setMapType(int type, int mapTile) {
        mapMode = type;
        if(aMap==null) return;
        if(type == 3){
            coordType = 2;
            aMap.getUiSettings().setLogoBottomMargin(0);
            aMap.showBuildings(true);
            aMap.showIndoorMap(false);
            aMap.showMapText(true);

            if(maskPolygon!=null){
                maskPolygon.setVisible(false);
            }
            if(standardTiles!=null){
                standardTiles.setVisible(false);
                // Label overlays are created together with their base overlay, so a non-null base
                // means its label is non-null too.
                standardLabelTiles.setVisible(false);
            }
            if(satelliteTiles!=null){satelliteTiles.setVisible(false);
                satelliteLabelTiles.setVisible(false);}
            if(tdtVectorTiles!=null) tdtVectorTiles.setVisible(false);
            if(tdtVectorLabelTiles!=null) tdtVectorLabelTiles.setVisible(false);
            if(tdtSatelliteTiles!=null) tdtSatelliteTiles.setVisible(false);
            if(tdtSatelliteLabelTiles!=null) tdtSatelliteLabelTiles.setVisible(false);

            if(mapTile== 1){
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }else if(mapTile== 2){
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
        }else if(type == 4){
            coordType = 2;
            // opaque polygon over the whole world hides the base map under the tile overlays
            if(maskPolygon==null){
                // Four corners at plus or minus 90 and plus or minus 180 cover the whole world,
                // with an opaque fill and no stroke, at z-index 1, above AMap's own map and below
                // every tile overlay.
                PolygonOptions options = new PolygonOptions().zIndex(1).visible(false).fillColor(0xFFFBF8F3).strokeWidth(0)
                        .add(new LatLng(-90,-180,false)).add(new LatLng(-90,180,false)).add(new LatLng(90,180,false)).add(new LatLng(90,-180,false));
                maskPolygon = aMap.addPolygon(options);
            }
            maskPolygon.setVisible(true);
            aMap.getUiSettings().setLogoBottomMargin(-50);
            aMap.showBuildings(false);
            aMap.showIndoorMap(false);
            // Map text is hidden because onActivityCreated puts it at z-index 3, above the mask at
            // 1.
            aMap.showMapText(false);
            aMap.setMapType(AMap.MAP_TYPE_NAVI);

            if(tdtVectorTiles!=null) tdtVectorTiles.setVisible(false);
            if(tdtVectorLabelTiles!=null) tdtVectorLabelTiles.setVisible(false);
            if(tdtSatelliteTiles!=null) tdtSatelliteTiles.setVisible(false);
            if(tdtSatelliteLabelTiles!=null) tdtSatelliteLabelTiles.setVisible(false);

            // Each pair is built on the first selection and then only toggled. Label tiles go in
            // at z-index 40 and base tiles at 50.
            if(mapTile== 1){
                if(satelliteTiles!=null) {satelliteTiles.setVisible(false);
                    satelliteLabelTiles.setVisible(false);}
                if(standardTiles!=null){
                    standardTiles.setVisible(true);
                    standardLabelTiles.setVisible(true);
                }else{
                    // Compares the lower-cased default locale string, so "zh_CN" takes the first
                    // URL and "en_US" or "zh_TW" take the other.
                    if(Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")){
                        standardLabelTiles = aMap.addTileOverlay(new TileOverlayOptions().zIndex(40).tileProvider(new CustomTileProvider(context,"googlestandard","http://map.tiles.example/api/Tile?lyrs=m&x=%d&y=%d&z=%d&scale=2",4,true)));
                    }else{
                        standardLabelTiles = aMap.addTileOverlay(new TileOverlayOptions().zIndex(40).tileProvider(new CustomTileProvider(context,"googlestandard",MapView2.NORMAL_TILE_URL,4,true)));
                    }

                    TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                    tileOverlayOptions.zIndex(50);
                    if(Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")){
                        tileOverlayOptions.tileProvider(new CustomTileProvider(context,"googlestandard","http://map.tiles.example/api/Tile?lyrs=m&x=%d&y=%d&z=%d&scale=2",4,false));
                    }else{
                        tileOverlayOptions.tileProvider(new CustomTileProvider(context,"googlestandard",MapView2.NORMAL_TILE_URL,4,false));
                    }
                    standardTiles = aMap.addTileOverlay(tileOverlayOptions);

                }
            }else if(mapTile== 2){
                if(standardTiles!=null) {standardTiles.setVisible(false);
                    standardLabelTiles.setVisible(false);}
                if(satelliteTiles!=null){
                    satelliteTiles.setVisible(true);
                    satelliteLabelTiles.setVisible(true);
                }else{
                    if(Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")){
                        satelliteLabelTiles = aMap.addTileOverlay(new TileOverlayOptions().zIndex(40).tileProvider(new CustomTileProvider(context,"googlesatelite","http://map.tiles.example/api/Tile?lyrs=s,m&x=%d&y=%d&z=%d&scale=2",4,true)));
                    }else{
                        satelliteLabelTiles = aMap.addTileOverlay(new TileOverlayOptions().zIndex(40).tileProvider(new CustomTileProvider(context,"googlesatelite",MapView2.HYBRID_TILE_URL,4,true)));
                    }
                    TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                    tileOverlayOptions.zIndex(50);
                    if(Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")){
                        tileOverlayOptions.tileProvider(new CustomTileProvider(context,"googlesatelite","http://map.tiles.example/api/Tile?lyrs=s,m&x=%d&y=%d&z=%d&scale=2",4,false));
                    }else{
                        tileOverlayOptions.tileProvider(new CustomTileProvider(context,"googlesatelite",MapView2.HYBRID_TILE_URL,4,false));
                    }
                    satelliteTiles = aMap.addTileOverlay(tileOverlayOptions);
                }
            }
        }else if(type == 5){
            coordType = 1;
            if(maskPolygon==null){
                PolygonOptions options = new PolygonOptions().zIndex(1).visible(false).fillColor(0xFFFBF8F3).strokeWidth(0)
                        .add(new LatLng(-90,-180,false)).add(new LatLng(-90,180,false)).add(new LatLng(90,180,false)).add(new LatLng(90,-180,false));
                maskPolygon = aMap.addPolygon(options);
            }
            maskPolygon.setVisible(true);

            aMap.getUiSettings().setLogoBottomMargin(-50);
            aMap.showBuildings(false);
            aMap.showIndoorMap(false);
            aMap.showMapText(false);
            aMap.setMapType(AMap.MAP_TYPE_NAVI);

            if(standardTiles!=null){
                standardTiles.setVisible(false);
                standardLabelTiles.setVisible(false);
            }
            if(satelliteTiles!=null){
                satelliteTiles.setVisible(false);
                satelliteLabelTiles.setVisible(false);
            }

            // These pairs sit at z-index 50 for the base and 60 for the labels, and they are
            // reused only when both overlays of the pair exist.
            if(mapTile== 1){
                if(tdtSatelliteTiles!=null) tdtSatelliteTiles.setVisible(false);
                if(tdtSatelliteLabelTiles!=null) tdtSatelliteLabelTiles.setVisible(false);
                if(tdtVectorTiles!=null && tdtVectorLabelTiles!=null){
                    tdtVectorTiles.setVisible(true);
                    tdtVectorLabelTiles.setVisible(true);
                }else{
                    TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                    tileOverlayOptions.zIndex(50);
                    tileOverlayOptions.tileProvider(new CustomTileProvider(
                            context,"tdtstandardbase","https://t{$s}.tianditu.gov.cn/vec_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=vec&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",8,false));
                    tdtVectorTiles = aMap.addTileOverlay(tileOverlayOptions);
                    TileOverlayOptions labelOptions = new TileOverlayOptions();
                    labelOptions.zIndex(60);
                    labelOptions.tileProvider(new CustomTileProvider(
                            context,"tdtstandardmark","https://t{$s}.tianditu.gov.cn/cva_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",8,false));
                    tdtVectorLabelTiles = aMap.addTileOverlay(labelOptions);
                }
            }else if(mapTile== 2){
                if(tdtVectorTiles!=null) tdtVectorTiles.setVisible(false);
                if(tdtVectorLabelTiles!=null) tdtVectorLabelTiles.setVisible(false);
                if(tdtSatelliteTiles!=null && tdtSatelliteLabelTiles!=null){
                    tdtSatelliteTiles.setVisible(true);
                    tdtSatelliteLabelTiles.setVisible(true);
                }else{
                    TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                    tileOverlayOptions.zIndex(50);

                    tileOverlayOptions.tileProvider(new CustomTileProvider(
                            context,"tdtsatelitebase","https://t{$s}.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",8,false));
                    tdtSatelliteTiles = aMap.addTileOverlay(tileOverlayOptions);
                    TileOverlayOptions labelOptions = new TileOverlayOptions();
                    labelOptions.zIndex(60);
                    labelOptions.tileProvider(new CustomTileProvider(
                            context,"tdtsatelitemark","https://t{$s}.tianditu.gov.cn/cia_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cia&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",8,false));
                    tdtSatelliteLabelTiles = aMap.addTileOverlay(labelOptions);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MapFragment fragment = new MapFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.gdMapView,fragment);
        transaction.commit();
        aMap = fragment.getMap();
        aMap.setInfoWindowAdapter(new MarkerInfoAdapter());
        aMap.setOnCameraChangeListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        // Makes AMap call activate and deactivate as its location layer turns on and off.
        aMap.setLocationSource(this);
        aMap.setMapTextZIndex(3);

        // Replays values stored while aMap was null.
        setMyLocationEnabled(myLocationEnabled);
        if(mapStatus!=null) setMapStatus(mapStatus);
        if(loadedListener!=null)loadedListener.onMapLoaded();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraPosition.bearing != 0) {
            aMap.getUiSettings().setCompassEnabled(true);
        } else {
            aMap.getUiSettings().setCompassEnabled(false);
        }
        if (compassMarker != null) {
            compassMarker.setRotateAngle(cameraPosition.bearing);
        }
        if (infoMarker != null){
            infoMarker.showInfoWindow();
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        GeoCoordinate northeast = new GeoCoordinate(coordType==1?1:2,aMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude,aMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
        GeoCoordinate southwest = new GeoCoordinate(coordType==1?1:2,aMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude,aMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
        GeoCoordinate center = new GeoCoordinate(coordType==1?1:2,cameraPosition.target.latitude,cameraPosition.target.longitude);
        if(mapStatus==null) mapStatus = new MapStatus2();
        mapStatus.setZoom(cameraPosition.zoom);
        mapStatus.setCenter(center);
        mapStatus.setNorthEast(northeast);
        mapStatus.setSouthWest(southwest);
        // debounce: notify the listener once the camera has settled
        if(cameraTimer!=null){
            cameraTimer.cancel();
        }
        cameraTimer = new Timer();
        // The task cancels its own timer and clears the field only if no newer timer has replaced
        // it.
        final Timer timer = cameraTimer;
        cameraTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread posts to statusHandler, so the listener runs on that handler's
                // thread.
                statusHandler.sendEmptyMessage(0);
                timer.cancel();
                if(cameraTimer==timer) cameraTimer = null;
            }
        },100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmapview_gaode,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(locationClient!=null) locationClient.stop();
        if(roadArrowTexture!=null) roadArrowTexture.recycle();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
        if(infoMarker!=null){
            infoMarker.hideInfoWindow();
        }
        infoMarker = null;
        if(popClickListener!=null) popClickListener.onPopClick((Marker2) itemsByMarker.get(marker));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Marker2 item = (Marker2) itemsByMarker.get(marker);
        if(item!=null && item.clickListener!=null){
            item.clickListener.onMarkerClick(item);
            return false;
        }
        marker.setClickable(false);
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(aMap!=null) aMap.setMyLocationEnabled(false);
        deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        myLocationStyle = null;
        if(aMap!=null) aMap.setMyLocationEnabled(myLocationEnabled);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if(aMap==null) return;
        aMap.setMyLocationEnabled(enabled);
    }

    @Override
    public void setOnFMapLoadedListener(MapLoadedListener listener) {
        loadedListener = listener;
    }

    @Override
    public void setOnFMapStatusChangedListener(StatusListener listener) {
        statusChangedListener  = listener;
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
}
