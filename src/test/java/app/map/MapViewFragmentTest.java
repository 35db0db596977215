package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.graphics.Color;

import com.fw.gps.yiwenneutral.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.coord.CoordTransform;
import support.AppTest;

public class MapViewFragmentTest extends AppTest {
    // A point in Shenzhen, in WGS-84.
    private static final double LAT = 22.543099, LNG = 114.057868;

    private Activity activity;
    private MapViewFragment map;
    private final Marker2[] clicked = new Marker2[1];

    private <T> T fragment(Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    /** Adds or updates device 101's marker, as a screen's poll does, and returns the item. */
    private Marker2 addDevice() {
        Marker2 marker = new Marker2();
        marker.setOverlayId("device_101");
        marker.setType(Overlay2.OVERLAY_TYPE_ICON_CENTER);
        marker.setIconRes(R.drawable.online_90);
        marker.setPosition(new GeoCoordinate(1, LAT, LNG));
        marker.setOnMarkerClickListener(item -> clicked[0] = item);
        map.addOrUpdateMarker(marker);
        return marker;
    }

    /** Opens a map of the saved type, as a screen does, and adds one marker and one line. */
    private Marker2 openWithMarker(int mapType) {
        MapViewFragment.saveMapType(mapType, 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = new MapViewFragment();
        final boolean[] loaded = { false };
        map.setOnFMapLoadedListener(() -> loaded[0] = true);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
        waitFor(() -> loaded[0]);
        assertTrue("map loaded", loaded[0]);

        Marker2 marker = addDevice();
        Polyline2 line = new Polyline2();
        line.setPoints(new ArrayList<GeoCoordinate>(Arrays.asList(new GeoCoordinate(1, LAT, LNG), new GeoCoordinate(1, LAT + 0.01, LNG + 0.01))));
        line.setColor(Color.GREEN);
        line.setWidth(5);
        map.addPolyline(line);
        return marker;
    }

    @Test
    public void baiduTypeDrawsInBd09AndReportsClicks() {
        Marker2 marker = openWithMarker(1);
        assertNotNull(fragment(BaiduMapFragment.class));
        com.baidu.mapapi.map.BaiduMap sdk = fragment(com.baidu.mapapi.map.MapFragment.class).getBaiduMap();
        double[] bd = CoordTransform.gcj02ToBd09(CoordTransform.wgs84ToGcj02(LNG, LAT)[0], CoordTransform.wgs84ToGcj02(LNG, LAT)[1]);
        com.baidu.mapapi.map.Marker drawn = null;
        com.baidu.mapapi.map.PolylineOptions route = null;
        for (com.baidu.mapapi.map.Overlay overlay : sdk.getOverlays()) {
            if (overlay instanceof com.baidu.mapapi.map.Marker)
                drawn = (com.baidu.mapapi.map.Marker) overlay;
            else if (overlay.options instanceof com.baidu.mapapi.map.PolylineOptions)
                route = (com.baidu.mapapi.map.PolylineOptions) overlay.options;
        }
        assertEquals(bd[1], drawn.getPosition().latitude, 1e-9);
        assertEquals(bd[0], drawn.getPosition().longitude, 1e-9);
        assertEquals(2, route.points.size());
        assertEquals(bd[1], route.points.get(0).latitude, 1e-9);
        sdk.clickMarker(drawn);
        assertSame(marker, clicked[0]);
    }

    @Test
    public void googleTypeDrawsInGcj02AndReportsClicks() {
        Marker2 marker = openWithMarker(2);
        assertNotNull(fragment(GoogleMapView.class));
        com.google.android.gms.maps.GoogleMap sdk = googleMap();
        double[] gcj = CoordTransform.wgs84ToGcj02(LNG, LAT);
        com.google.android.gms.maps.model.Marker drawn = null;
        com.google.android.gms.maps.model.Polyline route = null;
        for (Object shape : sdk.getShapes()) {
            if (shape instanceof com.google.android.gms.maps.model.Marker)
                drawn = (com.google.android.gms.maps.model.Marker) shape;
            else if (shape instanceof com.google.android.gms.maps.model.Polyline)
                route = (com.google.android.gms.maps.model.Polyline) shape;
        }
        assertEquals(gcj[1], drawn.getPosition().latitude, 1e-9);
        assertEquals(gcj[0], drawn.getPosition().longitude, 1e-9);
        assertEquals(gcj[1], route.options.points.get(0).latitude, 1e-9);
        sdk.clickMarker(drawn);
        assertSame(marker, clicked[0]);
        // The next poll hands in a new item for the same device; a click reports that one.
        Marker2 update = addDevice();
        sdk.clickMarker(drawn);
        assertSame(update, clicked[0]);
    }

    private com.google.android.gms.maps.GoogleMap googleMap() {
        final com.google.android.gms.maps.GoogleMap[] sdk = new com.google.android.gms.maps.GoogleMap[1];
        fragment(com.google.android.gms.maps.MapFragment.class).getMapAsync(googleMap -> sdk[0] = googleMap);
        waitFor(() -> sdk[0] != null);
        return sdk[0];
    }

    @Test
    public void amapTypeDrawsInGcj02AndReportsClicks() {
        Marker2 marker = openWithMarker(3);
        assertNotNull(fragment(GdMapView.class));
        com.amap.api.maps.AMap sdk = fragment(com.amap.api.maps.MapFragment.class).getMap();
        double[] gcj = CoordTransform.wgs84ToGcj02(LNG, LAT);
        com.amap.api.maps.model.Marker drawn = null;
        com.amap.api.maps.model.Polyline route = null;
        for (Object shape : sdk.getShapes()) {
            if (shape instanceof com.amap.api.maps.model.Marker)
                drawn = (com.amap.api.maps.model.Marker) shape;
            else if (shape instanceof com.amap.api.maps.model.Polyline)
                route = (com.amap.api.maps.model.Polyline) shape;
        }
        assertEquals(gcj[1], drawn.getPosition().latitude, 1e-9);
        assertEquals(gcj[0], drawn.getPosition().longitude, 1e-9);
        assertEquals(gcj[0], route.options.points.get(0).longitude, 1e-9);
        sdk.clickMarker(drawn);
        assertSame(marker, clicked[0]);
    }

    @Test
    public void googleTilesOnAMapComeThroughTheTileProvider() {
        openWithMarker(4);
        List<com.amap.api.maps.model.TileProvider> layers = new ArrayList<com.amap.api.maps.model.TileProvider>();
        for (Object shape : fragment(com.amap.api.maps.MapFragment.class).getMap().getShapes())
            if (shape instanceof com.amap.api.maps.model.TileOverlay)
                layers.add(((com.amap.api.maps.model.TileOverlay) shape).options.tileProvider);
        assertEquals(2, layers.size());
        // The cache-only layer has nothing until the other layer has fetched the tile.
        assertSame(com.amap.api.maps.model.Tile.NO_TILE, layers.get(0).getTile(3, 5, 4));
        com.amap.api.maps.model.Tile tile = layers.get(1).getTile(3, 5, 4);
        assertEquals(256, tile.width);
        assertTrue(tile.data.length > 0);
        assertNotNull(layers.get(0).getTile(3, 5, 4).data);
    }

    @Test
    public void zoomButtonsStepToTheLimitOnAMap() {
        openWithMarker(3);
        map.setZoom(map.getMaxZoomLevel() - 1);
        map.setZoom(map.getMapStatus().getZoom() + 1);
        assertEquals(map.getMaxZoomLevel(), map.getMapStatus().getZoom(), 0);
    }

    @Test
    public void aFreshInstallShowsBaiduAndBuildsItsCoordinates() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = new MapViewFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
        waitFor(() -> fragment(BaiduMapFragment.class) != null);
        assertEquals(LAT, MapViewFragment.createCoordinate(LAT, LNG).getBd09Lat(), 0);
    }

    @Test
    public void myLocationComesBackWithTheProvidersAfterAPause() {
        System.setProperty("stubs.location", "22.5431,114.0579");
        try {
            MapViewFragment.saveMapType(1, 1);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            activity = screen.get();
            map = new MapViewFragment();
            final int[] fixes = { 0 };
            map.setOnFMyLocationListener(location -> fixes[0]++);
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
            waitFor(() -> fragment(BaiduMapFragment.class) != null);
            map.setMyLocationEnabled(true);
            waitFor(() -> fixes[0] == 1);
            screen.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            int receivers = 0;
            for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
                if (wrapper.getBroadcastReceiver().getClass().getName().endsWith("GpsStatusReceiver"))
                    receivers++;
            assertEquals(1, receivers);
            int before = fixes[0];
            org.robolectric.shadows.ShadowLocationManager providers = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
            providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            providers.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            waitFor(() -> fixes[0] > before);
            assertTrue(fixes[0] > before);
        } finally {
            System.clearProperty("stubs.location");
        }
    }

    @Test
    public void coordinatesConvertInsideAndOutsideChina() {
        // Tiananmen: WGS-84 (39.908692, 116.397477) is GCJ-02 (39.910093, 116.403719).
        GeoCoordinate beijing = new GeoCoordinate(1, 39.908692, 116.397477);
        assertEquals(39.910093, beijing.getGcj02Lat(), 1e-5);
        assertEquals(116.403719, beijing.getGcj02Lon(), 1e-5);
        // BD-09 back to GCJ-02 and WGS-84 returns to the start within a metre or two.
        GeoCoordinate fromBaidu = new GeoCoordinate(3, beijing.getBd09Lat(), beijing.getBd09Lon());
        assertEquals(39.910093, fromBaidu.getGcj02Lat(), 1e-5);
        assertEquals(39.908692, fromBaidu.getWgs84Lat(), 2e-5);
        assertEquals(116.397477, fromBaidu.getWgs84Lon(), 2e-5);
        // Outside China WGS-84 and GCJ-02 are the same point.
        GeoCoordinate paris = new GeoCoordinate(1, 48.8584, 2.2945);
        assertEquals(48.8584, paris.getGcj02Lat(), 0);
        assertEquals(2.2945, paris.getGcj02Lon(), 0);
    }
}
