/*
 * Checks the map screens across the three map SDKs: Monitoring on Baidu, DeviceTracking on AMap
 * with a phone fix, panoramas on Google and Baidu, Navigation's nearby search, and offline map
 * downloads. The helpers find an SDK fragment by class and read its markers or shapes. bd09
 * converts a WGS-84 point into the coordinates Baidu positions are compared against, always within
 * 1e-6 degrees. A phone fix is injected through the stubs.location system property, which noFix
 * clears after every test, and the map type saved before a screen is built decides which SDK it
 * draws on.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.coord.CoordTransform;
import app.map.MapViewFragment;
import support.AppTest;

public class MapScreensTest extends AppTest {
    @After
    public void noFix() {
        System.clearProperty("stubs.location");
    }

    /**
     * Searches the platform android.app FragmentManager and returns the first fragment of the
     * type, or null; fragments held by another manager are not seen.
     */
    static <T> T sdkFragment(Activity screen, Class<T> type) {
        for (Fragment fragment : screen.getFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    static List<com.baidu.mapapi.map.Marker> baiduMarkers(Activity screen) {
        List<com.baidu.mapapi.map.Marker> markers = new ArrayList<com.baidu.mapapi.map.Marker>();
        com.baidu.mapapi.map.MapFragment map = sdkFragment(screen, com.baidu.mapapi.map.MapFragment.class);
        // Either the fragment or its BaiduMap can still be absent while the screen loads; in both
        // cases the list is empty and a waiting test polls again.
        if (map != null && map.getBaiduMap() != null)
            for (com.baidu.mapapi.map.Overlay overlay : map.getBaiduMap().getOverlays())
                if (overlay instanceof com.baidu.mapapi.map.Marker)
                    markers.add((com.baidu.mapapi.map.Marker) overlay);
        return markers;
    }

    static <T> List<T> amapShapes(Activity screen, Class<T> type) {
        List<T> found = new ArrayList<T>();
        com.amap.api.maps.MapFragment map = sdkFragment(screen, com.amap.api.maps.MapFragment.class);
        // getShapes lists every drawn shape, markers and polylines alike, so the class filter
        // keeps only the kind asked for.
        if (map != null)
            for (Object shape : map.getMap().getShapes())
                if (type.isInstance(shape))
                    found.add(type.cast(shape));
        return found;
    }

    /** The BD-09 (lat, lng) of a WGS-84 point, worked out step by step. */
    static double[] bd09(double lat, double lng) {
        // CoordTransform takes longitude first and returns {lng, lat}, while bd09 takes and
        // returns latitude first, so it swaps on the way in and out: bd09(22.5478, 114.0851) calls
        // wgs84ToGcj02(114.0851, 22.5478) and returns {bd[1], bd[0]}.
        double[] gcj = CoordTransform.wgs84ToGcj02(lng, lat);
        double[] bd = CoordTransform.gcj02ToBd09(gcj[0], gcj[1]);
        return new double[] { bd[1], bd[0] };
    }

    @Test
    public void monitoringShowsEveryDeviceOnBaiduAndSelectsOnTap() throws Exception {
        signIn("fleet", "fleet2024", false);
        // Map type 1 puts Monitoring on Baidu, where three device markers are expected.
        MapViewFragment.saveMapType(1, 1);
        Monitoring screen = Robolectric.buildActivity(Monitoring.class).setup().get();
        waitFor(() -> baiduMarkers(screen).size() == 3);
        assertEquals(3, baiduMarkers(screen).size());
        // The truck's WGS-84 point is converted to BD-09, and a match on both axes shows it was
        // drawn at the converted spot.
        double[] truck = bd09(22.5478, 114.0851);
        com.baidu.mapapi.map.Marker van = null;
        boolean truckFound = false;
        for (com.baidu.mapapi.map.Marker marker : baiduMarkers(screen)) {
            if (Math.abs(marker.getPosition().latitude - truck[0]) < 1e-6 && Math.abs(marker.getPosition().longitude - truck[1]) < 1e-6)
                truckFound = true;
            // The van is picked by latitude alone, from its WGS-84 point 23.1352, 113.2801.
            if (Math.abs(marker.getPosition().latitude - bd09(23.1352, 113.2801)[0]) < 1e-6)
                van = marker;
        }
        assertTrue(truckFound);
        assertTrue(text(screen, R.id.textView_timeout).startsWith("Refresh in "));
        // Zooming in raises the map status zoom by one level, compared with a 0.01 tolerance.
        com.baidu.mapapi.map.BaiduMap sdk = sdkFragment(screen, com.baidu.mapapi.map.MapFragment.class).getBaiduMap();
        float zoom = sdk.getMapStatus().zoom;
        screen.findViewById(R.id.button_zoomin).performClick();
        assertEquals(zoom + 1, sdk.getMapStatus().zoom, 0.01);
        // Clicking the van's marker selects device 102 and shows the address bar, whose text is
        // filled in asynchronously.
        sdkFragment(screen, com.baidu.mapapi.map.MapFragment.class).getBaiduMap().clickMarker(van);
        assertEquals(102, store().getSelectedDevice());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_address).getVisibility());
        waitFor(() -> text(screen, R.id.textView_address).startsWith("Van 02:23."));
        assertTrue(text(screen, R.id.textView_address).startsWith("Van 02:23."));
    }

    @Test
    public void trackingOnAMapDrawsTheDeviceThePhoneAndTheLineBetween() throws Exception {
        // The stub gives the phone a fix at 22.5431, 114.0579; permissions and the location check
        // flag are set before the screen is built.
        System.setProperty("stubs.location", "22.5431,114.0579");
        signIn("fleet", "fleet2024", false);
        MapViewFragment.saveMapType(3, 1);
        store().setCheckLocationPermissions(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceTracking screen = Robolectric.buildActivity(DeviceTracking.class).setup().get();
        // A single polyline joins the device and the phone, so its appearance marks that both
        // positions are known.
        waitFor(() -> amapShapes(screen, com.amap.api.maps.model.Polyline.class).size() == 1);
        double[] gcj = CoordTransform.wgs84ToGcj02(114.0851, 22.5478);
        boolean deviceDrawn = false;
        for (com.amap.api.maps.model.Marker marker : amapShapes(screen, com.amap.api.maps.model.Marker.class))
            deviceDrawn |= Math.abs(marker.getPosition().latitude - gcj[1]) < 1e-6 && Math.abs(marker.getPosition().longitude - gcj[0]) < 1e-6;
        assertTrue(deviceDrawn);
        com.amap.api.maps.model.Polyline line = amapShapes(screen, com.amap.api.maps.model.Polyline.class).get(0);
        // The width of 5 and the color rgb(0, 255, 51) are read from the polyline's options.
        assertEquals(5f, line.options.width, 0);
        assertEquals(Color.rgb(0, 255, 51), line.options.color);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_distance).getVisibility());
        // The distance must be given in km; the text itself is the assertion's message, so a
        // failure shows what was displayed.
        assertTrue(text(screen, R.id.textView_distance), text(screen, R.id.textView_distance).contains("km"));
        // The navigation button only has to start some activity; its target is not checked.
        screen.findViewById(R.id.btn_nav).performClick();
        Intent navigation = shadowOf(screen).getNextStartedActivity();
        assertNotNull(navigation);
        // Refresh also asks the device to report its position now.
        screen.findViewById(R.id.button_refresh).performClick();
        // The refresh command reaches the platform asynchronously, and the first command stored
        // must be of type CR.
        waitFor(() -> platform.data.has("commands"));
        assertEquals("CR", platform.data.getJSONArray("commands").getJSONObject(0).getString("type"));
    }

    @Test
    public void panoramaFollowsTheMapTypeAndShowsTheDevice() throws Exception {
        signIn("fleet", "fleet2024", false);
        MapViewFragment.saveMapType(2, 1);
        DeviceTracking google = Robolectric.buildActivity(DeviceTracking.class).setup().get();
        google.findViewById(R.id.btn_panoview).performClick();
        // With map type 2 the panorama button opens PanoViewG, whose position must be the device
        // point in GCJ-02.
        assertEquals(PanoViewG.class.getName(), shadowOf(google).getNextStartedActivity().getComponent().getClassName());
        PanoViewG street = Robolectric.buildActivity(PanoViewG.class).setup().get();
        com.google.android.gms.maps.StreetViewPanorama[] panorama = new com.google.android.gms.maps.StreetViewPanorama[1];
        // The panorama arrives through a callback into a one-element array and gets its position
        // later still, so both are awaited.
        sdkFragment(street, com.google.android.gms.maps.StreetViewPanoramaFragment.class).getStreetViewPanoramaAsync(p -> panorama[0] = p);
        waitFor(() -> panorama[0] != null && panorama[0].getPosition() != null);
        double[] gcj = CoordTransform.wgs84ToGcj02(114.0851, 22.5478);
        assertEquals(gcj[1], panorama[0].getPosition().latitude, 1e-6);

        // With map type 1 the button opens PanoViewB, whose view latitude must become the device
        // point in BD-09.
        MapViewFragment.saveMapType(1, 1);
        DeviceTracking baidu = Robolectric.buildActivity(DeviceTracking.class).setup().get();
        baidu.findViewById(R.id.btn_panoview).performClick();
        assertEquals(PanoViewB.class.getName(), shadowOf(baidu).getNextStartedActivity().getComponent().getClassName());
        PanoViewB pano = Robolectric.buildActivity(PanoViewB.class).setup().get();
        com.baidu.lbsapi.panoramaview.PanoramaView view = pano.findViewById(R.id.panorama);
        // The view's latitude stays 0 until the panorama is placed.
        waitFor(() -> view.latitude != 0);
        assertEquals(bd09(22.5478, 114.0851)[0], view.latitude, 1e-6);
    }

    @Test
    public void nearbySearchOpensBaiduMapsFromOneFixOrTheWebSearch() throws Exception {
        System.setProperty("stubs.location", "22.5431,114.0579");
        signIn("fleet", "fleet2024", false);
        // In the store's numbering, 2 sends nearby search to the Baidu Maps app, while 1 further
        // down sends it to a web search shown in Web.
        store().setMapType(2);
        Navigation baidu = Robolectric.buildActivity(Navigation.class).setup().get();
        // Location is allowed only after the screen opened; the first search tap starts locating.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The first tap only starts locating; idling delivers the stub fix, and the second tap
        // launches the app.
        baidu.findViewById(R.id.button_hospital).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        baidu.findViewById(R.id.button_hospital).performClick();
        Intent app = shadowOf(baidu).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", app.getPackage());
        double[] here = bd09(22.5431, 114.0579);
        // The phone's BD-09 latitude is cut to six decimals with floor, e.g. 22.12345678 becomes
        // 22.123456, and must appear in the intent's data string.
        assertTrue(app.getDataString(), app.getDataString().contains("location=" + Math.floor(here[0] * 1e6) / 1e6));

        store().setMapType(1);
        org.robolectric.android.controller.ActivityController<Navigation> googleScreen = Robolectric.buildActivity(Navigation.class).setup();
        Navigation google = googleScreen.get();
        // The bank search opens Web with a /maps/search/ url, which Web then loads into its
        // WebView.
        google.findViewById(R.id.button_bank).performClick();
        Intent web = shadowOf(google).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/maps/search/"));
        Web page = Robolectric.buildActivity(Web.class, web).setup().get();
        assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // Location taken back in the settings, the screen still comes back.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // No assertion follows: pausing and resuming with location denied must simply not throw.
        googleScreen.pause().resume();
    }

    @Test
    public void offlineMapsDownloadPauseAndRemove() {
        OfflineMap screen = Robolectric.buildActivity(OfflineMap.class).setup().get();
        android.widget.ListView cities = screen.findViewById(R.id.allcitylist);
        // The offline list shows four cities; tapping the second row and confirming starts its
        // download.
        assertEquals(4, cities.getAdapter().getCount());
        cities.performItemClick(null, 1, 1);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ((android.widget.RadioButton) screen.findViewById(R.id.rbtn_down)).setChecked(true);
        android.widget.ListView local = screen.findViewById(R.id.localmaplist);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(450));
        assertEquals(1, local.getAdapter().getCount());
        View row = local.getAdapter().getView(0, null, local);
        assertEquals("20%", ((TextView) row.findViewById(R.id.ratio)).getText().toString());
        // The first start click pauses the download, so two seconds later it is still at 20%; a
        // second click resumes it, and it reaches 100%.
        row.findViewById(R.id.start).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("20%", ((TextView) local.getAdapter().getView(0, null, local).findViewById(R.id.ratio)).getText().toString());
        // A fresh row is built with getView after each wait, so the ratio shown reflects the
        // adapter's current data.
        local.getAdapter().getView(0, null, local).findViewById(R.id.start).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("100%", ((TextView) local.getAdapter().getView(0, null, local).findViewById(R.id.ratio)).getText().toString());
        // Remove drops the map from the local list at once, leaving it empty.
        local.getAdapter().getView(0, null, local).findViewById(R.id.remove).performClick();
        assertEquals(0, local.getAdapter().getCount());
    }
}
