/*
 * Covers the fence list (DeviceZone) and the fence editor (DeviceZonePoint). It tests listing,
 * deletion after confirming, changing the radius with the on-map ring, and saving new fences,
 * including a save lost to the network. Each test chooses a map type with
 * MapViewFragment.saveMapType before any screen is built. The list opens the editor for a result,
 * so editorOpenedBy pulls that intent from the list's started activities and the test builds the
 * editor from it. Expected coordinates come from MapScreensTest.bd09 applied to the positions the
 * platform holds.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fw.gps.model.RingView;
import com.fw.gps.yiwenneutral.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.map.MapViewFragment;
import support.AppTest;

public class ZonesTest extends AppTest {
    /**
     * Returns the first RingView among the map container's direct children, or null; nested views
     * are not searched.
     */
    private static RingView ring(DeviceZonePoint editor) {
        android.view.ViewGroup map = editor.findViewById(R.id.relativeLayout_map);
        for (int i = 0; i < map.getChildCount(); i++)
            if (map.getChildAt(i) instanceof RingView)
                return (RingView) map.getChildAt(i);
        return null;
    }

    /** The editor the fence list opened for a result, past the screens opened before it. */
    private static Intent editorOpenedBy(DeviceZone zones) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            while ((next = shadowOf(zones).getNextStartedActivityForResult()) != null)
                if (next.intent.getComponent().getClassName().equals(DeviceZonePoint.class.getName()))
                    found[0] = next.intent;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void fencesListDeleteAfterConfirmingAndEditWithTheRing() throws Exception {
        signIn("fleet", "fleet2024", false);
        // The map type is saved before DeviceZone is built so the screens read it when created.
        // The marker checks below use baiduMarkers and BD-09 positions.
        MapViewFragment.saveMapType(1, 1);
        DeviceZone zones = Robolectric.buildActivity(DeviceZone.class).setup().get();
        ListView list = zones.findViewById(R.id.devicezone_listView);
        // Two fences are expected, with row 0's latitude shown in BD-09.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Port", row(list, 1, R.id.myzone_list_item_textView_name));
        double[] depot = MapScreensTest.bd09(22.5431, 114.0579);
        assertEquals(depot[0], Double.parseDouble(row(list, 0, R.id.myzone_list_item_textView_lat)), 1e-6);

        // A long press on row 1 opens an item dialog; item 1 leads to a confirmation whose
        // positive button deletes the fence. The list then drops to one row and the platform keeps
        // one fence.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, platform.data.getJSONArray("geofences").length());

        // Clicking the remaining row opens the editor for it; the radius travels as the string
        // "300".
        list.performItemClick(null, 0, 0);
        Intent edit = editorOpenedBy(zones);
        assertEquals("300", edit.getStringExtra("radius"));
        DeviceZonePoint editor = Robolectric.buildActivity(DeviceZonePoint.class, edit).setup().get();
        SeekBar radius = editor.findViewById(R.id.seekBar_Radius);
        // A 300 m radius appears as seek bar step 2.
        assertEquals(2, radius.getProgress());
        // The device marker comes from GetTracking, drawn in BD-09 on the Baidu map.
        waitFor(() -> MapScreensTest.baiduMarkers(editor).size() == 1);
        double[] truck = MapScreensTest.bd09(22.5478, 114.0851);
        assertEquals(truck[0], MapScreensTest.baiduMarkers(editor).get(0).getPosition().latitude, 1e-6);
        // Each increase click moves the radius up a step, first from 300 to 400 and then to 500.
        // The second click therefore scales the ring by 5/4, which matches the label.
        editor.findViewById(R.id.button_increase).performClick();
        double before = ring(editor).radius;
        editor.findViewById(R.id.button_increase).performClick();
        assertEquals(before * 5 / 4, ring(editor).radius, 1e-6);
        assertEquals("Radius 500 m", ((TextView) editor.findViewById(R.id.textView_radius)).getText().toString());
        editor.findViewById(R.id.button_save).performClick();
        waitFor(editor::isFinishing);
        // Result code 1 tells DeviceZone a fence was saved; the stored fence keeps the name
        // "Depot" with radius 500.
        assertEquals(1, shadowOf(editor).getResultCode());
        JSONObject saved = platform.data.getJSONArray("geofences").getJSONObject(0);
        assertEquals(500, saved.getInt("radius"));
        assertEquals("Depot", saved.getString("name"));
    }

    @Test
    public void aDeviceWithoutFencesOpensANewOne() throws Exception {
        signIn("fleet", "fleet2024", false);
        // Device 102 has no fences, so DeviceZone opens the editor for a new one by itself, with
        // "New" set to true.
        MapViewFragment.saveMapType(3, 1);
        store().setSelectedDevice(102);
        DeviceZone zones = Robolectric.buildActivity(DeviceZone.class).setup().get();
        Intent add = editorOpenedBy(zones);
        assertTrue(add.getBooleanExtra("New", false));
        DeviceZonePoint editor = Robolectric.buildActivity(DeviceZonePoint.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.editText_name)).setText("Yard");
        // A save the network loses says so, and the editor stays open.
        String path = store().getServerPath();
        // Pointing the server path at an unreachable port makes the first save fail. The editor
        // must stay open so the second save, after the path is restored, succeeds.
        store().setServerPath("http://127.0.0.1:1/gone.asmx");
        editor.findViewById(R.id.button_save).performClick();
        waitForToast("Save failed");
        store().setServerPath(path);
        editor.findViewById(R.id.button_save).performClick();
        waitFor(editor::isFinishing);
        JSONArray fences = platform.data.getJSONArray("geofences");
        assertEquals("Yard", fences.getJSONObject(fences.length() - 1).getString("name"));
        // The new fence is stored under device 102.
        assertEquals(102, fences.getJSONObject(fences.length() - 1).getInt("deviceId"));
    }
}
