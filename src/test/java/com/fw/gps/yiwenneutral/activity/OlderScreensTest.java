/*
 * Drives the Google Maps variants of the monitoring, tracking, history and geofence screens
 * against the signed-in platform. It checks what they draw by reading shapes back from the map
 * fragment. Each test signs in, builds its activity through Robolectric and waits for the
 * asynchronous loads with waitFor. It then inspects markers and polylines through shapes and
 * drawnAt. Expected positions are given in WGS-84 and matched against markers in GCJ-02. The
 * history test also depends on Application.historyReply being set before the screen is built and
 * being cleared once the screen is left.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.coord.CoordTransform;
import support.AppTest;

/** The Google-only screens of the older version, opened as their callers would open them. */
public class OlderScreensTest extends AppTest {
    /**
     * Collects every shape of the requested type from the map in the fragment with id R.id.map;
     * the screen must host a SupportMapFragment there or the cast fails. The result keeps the
     * order of map.getShapes, so get(0) in callers is the first matching shape.
     */
    static <T> List<T> shapes(android.support.v4.app.FragmentActivity screen, Class<T> type) {
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<T> found = new ArrayList<T>();
        for (Object shape : map.getShapes())
            if (type.isInstance(shape))
                found.add(type.cast(shape));
        return found;
    }

    /**
     * Converts the expected WGS-84 point to GCJ-02 and reports whether any marker lies within 1e-6
     * degrees of it on both axes. wgs84ToGcj02 takes longitude first and returns {lng, lat}, which
     * is why gcj[1] is compared with latitude and gcj[0] with longitude.
     */
    private static boolean drawnAt(List<Marker> markers, double wgsLat, double wgsLng) {
        double[] gcj = CoordTransform.wgs84ToGcj02(wgsLng, wgsLat);
        for (Marker marker : markers)
            if (Math.abs(marker.getPosition().latitude - gcj[1]) < 1e-6 && Math.abs(marker.getPosition().longitude - gcj[0]) < 1e-6)
                return true;
        return false;
    }

    @Test
    public void monitoringShowsTheDevices() {
        signIn("fleet", "fleet2024", false);
        MonitoringG screen = Robolectric.buildActivity(MonitoringG.class).setup().get();
        // Waits for at least three markers; only two of them are then checked by position.
        waitFor(() -> shapes(screen, Marker.class).size() >= 3);
        assertTrue(drawnAt(shapes(screen, Marker.class), 22.5478, 114.0851));
        assertTrue(drawnAt(shapes(screen, Marker.class), 23.1352, 113.2801));
    }

    @Test
    public void trackingShowsTheDeviceAndRefreshAsksForAPosition() throws Exception {
        signIn("fleet", "fleet2024", false);
        DeviceTrackingG screen = Robolectric.buildActivity(DeviceTrackingG.class).setup().get();
        waitFor(() -> drawnAt(shapes(screen, Marker.class), 22.5478, 114.0851));
        assertTrue(drawnAt(shapes(screen, Marker.class), 22.5478, 114.0851));
        // The countdown label must read "Refresh in N s" with N a whole number of seconds.
        assertTrue(text(screen, R.id.textView_timeout).matches("Refresh in \\d+ s"));
        screen.findViewById(R.id.button_refresh).performClick();
        // The refresh click must leave a command on the platform, and the first stored one must
        // have type "CR".
        waitFor(() -> platform.data.has("commands"));
        assertEquals("CR", platform.data.getJSONArray("commands").getJSONObject(0).getString("type"));
    }

    @Test
    public void historyPlaysTheReplyTheQueryHandsOver() throws Exception {
        signIn("fleet", "fleet2024", false);
        // Set before the screen is built, since the screen is expected to draw from it. Three
        // fixes give one polyline of three points and at least three markers.
        Application.historyReply = "{\"state\":0,\"devices\":[{\"pt\":\"2026/12/01 08:00:00\",\"lat\":\"22.531\",\"lng\":\"113.944\",\"c\":\"0\",\"s\":\"0\",\"stop\":1,\"g\":1,\"stm\":\"30\"},"
                + "{\"pt\":\"2026/12/01 08:30:00\",\"lat\":\"22.5362\",\"lng\":\"113.9801\",\"c\":\"80\",\"s\":\"42\",\"stop\":0,\"g\":1,\"stm\":\"0\"},"
                + "{\"pt\":\"2026/12/01 09:00:00\",\"lat\":\"22.5401\",\"lng\":\"114.022\",\"c\":\"85\",\"s\":\"55\",\"stop\":0,\"g\":1,\"stm\":\"0\"}]}";
        org.robolectric.android.controller.ActivityController<DeviceHistoryViewG> controller = Robolectric.buildActivity(DeviceHistoryViewG.class).setup();
        DeviceHistoryViewG screen = controller.get();
        waitFor(() -> shapes(screen, Polyline.class).size() == 1);
        assertEquals(3, shapes(screen, Polyline.class).get(0).options.points.size());
        assertTrue(shapes(screen, Marker.class).size() >= 3);
        // Turned, the screen is made again and shows the same reply; left, it drops it.
        DeviceHistoryViewG turned = controller.recreate().get();
        waitFor(() -> shapes(turned, Polyline.class).size() == 1);
        assertEquals(3, shapes(turned, Polyline.class).get(0).options.points.size());
        // Finishing before destroy makes this a real exit rather than a configuration change, and
        // only then is the reply expected to be cleared to null.
        turned.finish();
        controller.pause().stop().destroy();
        assertEquals(null, Application.historyReply);
    }

    @Test
    public void geofenceEditorSavesAtTheDevice() throws Exception {
        signIn("fleet", "fleet2024", false);
        // The "New" extra set to true opens the editor for a new fence rather than an existing
        // one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceZonePointG.class).putExtra("New", true);
        DeviceZonePointG editor = Robolectric.buildActivity(DeviceZonePointG.class, intent).setup().get();
        // Waits for the device marker so the editor has its position before the save.
        waitFor(() -> drawnAt(shapes(editor, Marker.class), 22.5478, 114.0851));
        ((EditText) editor.findViewById(R.id.editText_name)).setText("Gate");
        editor.findViewById(R.id.button_save).performClick();
        waitFor(editor::isFinishing);
        // The new fence is the last one in the platform's list; its latitude matches the device's
        // within 1e-4, so it was placed at the device.
        JSONArray fences = platform.data.getJSONArray("geofences");
        assertEquals("Gate", fences.getJSONObject(fences.length() - 1).getString("name"));
        assertEquals(22.5478, fences.getJSONObject(fences.length() - 1).getDouble("lat"), 1e-4);
    }
}
