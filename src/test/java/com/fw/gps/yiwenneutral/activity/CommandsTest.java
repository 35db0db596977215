/*
 * Robolectric tests of the device command menu, its dialogs, command sending and the command
 * history. A device is chosen by storing it as the selected device before the Setting screen is
 * built, and menu entries are picked by their labels. Values the device reported are checked
 * through the static instances map of DeviceCommander, read by reflection. Results are seen as
 * toasts and as entries in the platform's commands array.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import support.AppTest;

public class CommandsTest extends AppTest {
    /**
     * Labels of every row, built through the adapter, so the list need not be laid out.
     */
    private static List<String> entries(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView_name)).getText().toString());
        return names;
    }

    /**
     * The screen reads the selected device when it is created, so the store is set first.
     */
    private static Setting commandsFor(int deviceId) {
        store().setSelectedDevice(deviceId);
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    /**
     * Clicks the row whose label matches, by its position in the list of labels.
     */
    private static void choose(Setting screen, String entry) {
        ListView list = screen.findViewById(R.id.listView);
        list.performItemClick(null, entries(list).indexOf(entry), 0);
    }

    /**
     * The first EditText under the view, found through the shared views helper.
     */
    private static EditText firstEdit(View view) {
        return views(view, EditText.class).get(0);
    }

    /**
     * Looks up the static instances map, takes the entry for the device id (boxed to Integer for
     * the lookup) and reads the named private field from it; reflection failures become an
     * AssertionError.
     */
    private static Object setting(int deviceId, String field) {
        try {
            java.lang.reflect.Field instances = device.DeviceCommander.class.getDeclaredField("instances");
            instances.setAccessible(true);
            java.lang.reflect.Field value = device.DeviceCommander.class.getDeclaredField(field);
            value.setAccessible(true);
            return value.get(((java.util.Map) instances.get(null)).get(deviceId));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void wakeUpModesExcludeTimingOnly() {
        signIn("fleet", "fleet2024", false);
        choose(commandsFor(101), "Back wake up set");
        List<android.widget.CheckBox> modes = views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.widget.CheckBox.class);
        // The dialog's first three checkboxes are taken in order as clock, week and timing.
        android.widget.CheckBox clock = modes.get(0), week = modes.get(1), timing = modes.get(2);
        clock.performClick();
        week.performClick();
        // Clock and week can be on together.
        assertTrue(clock.isChecked() && week.isChecked());
        timing.performClick();
        // Timing is exclusive: checking it clears both others, and checking clock again clears
        // timing.
        assertTrue(timing.isChecked() && !clock.isChecked() && !week.isChecked());
        clock.performClick();
        assertTrue(clock.isChecked() && !timing.isChecked());
    }

    @Test
    public void anUnreportedValueLeavesTheFieldEmpty() throws Exception {
        // Device 102 gets model 116, one track point a minute old and two reported settings,
        // 808SOS "111" and 808SCJG "30".
        platform.device(102).put("model", 116).put("track", new JSONArray().put(new JSONObject().put("minutesAgo", 1)
                .put("lat", 23.13).put("lng", 113.28).put("speed", 0).put("course", 0)))
                .put("settings", new JSONObject().put("808SOS", "111").put("808SCJG", "30"));
        signIn("fleet", "fleet2024", false);
        Setting screen = commandsFor(102);
        // One SOS number is read as the first, and the settings after it are read too.
        waitFor(() -> Integer.valueOf(30).equals(setting(102, "gpsUploadInterval")));
        assertEquals("111", setting(102, "sosNumber1"));
        assertEquals(30, setting(102, "gpsUploadInterval"));
        choose(screen, "Time mode set");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // No time mode value was reported, so the dialog's field starts empty.
        assertEquals("", firstEdit(first.getWindow().getDecorView()).getText().toString());
        confirm();
        // Empty input asks again rather than sending.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
        firstEdit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("600");
        confirm();
        waitForToast("Command sent", 10);
        // The sent value is stored for the device as the string "600".
        waitFor(() -> "600".equals(setting(102, "timeModeValue")));
        assertEquals("600", setting(102, "timeModeValue"));
    }

    /**
     * Clicks the positive button and runs the main looper, so the dialog's handlers have finished
     * before the test goes on.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuFollowsTheModelAndFlags() {
        signIn("fleet", "fleet2024", false);
        List<String> truck = entries(commandsFor(101).findViewById(R.id.listView));
        // Device 101's menu in its exact order.
        assertEquals(List.of("Cut off oil", "Restore oil", "Set geofence", "Remove geofence", "Back wake up set", "Long audio",
                "Device info", "Change password"), truck);
        List<String> van = entries(commandsFor(102).findViewById(R.id.listView));
        // Device 102 shows entries missing from 101's menu.
        assertTrue(van.contains("Instant positioning"));
        assertTrue(van.contains("Restart device"));
    }

    @Test
    public void aCommandIsAnsweredByAnOnlineDevice() throws Exception {
        signIn("fleet", "fleet2024", false);
        Setting screen = commandsFor(101);
        choose(screen, "Cut off oil");
        confirm();
        waitForToast("Command sent", 10);
        JSONObject sent = platform.data.getJSONArray("commands").getJSONObject(0);
        // "Cut off oil" goes out as type DY for device 101.
        assertEquals("DY", sent.getString("type"));
        assertEquals(101, sent.getInt("deviceId"));
    }

    @Test
    public void anOfflineDeviceIsRefusedWithItsCode() throws Exception {
        signIn("fleet", "fleet2024", false);
        Setting screen = commandsFor(102);
        choose(screen, "Center number");
        firstEdit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("13912345678");
        confirm();
        // Device 102 is offline, so the command is refused with the "Device offline" toast.
        waitForToast("Device offline", 10);
    }

    @Test
    public void anUnansweredCommandTimesOutAfterItsRetries() throws Exception {
        signIn("fleet", "fleet2024", false);
        Setting screen = commandsFor(201);
        // The dialog is prefilled from the settings the device reported.
        waitFor(() -> "13800000002".equals(setting(201, "centerPhone")));
        choose(screen, "Center number");
        EditText number = firstEdit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertEquals("13800000002", number.getText().toString());
        number.setText("13911112222");
        confirm();
        // Device 201 never answers, so after its retries the timeout toast shows; the longer wait
        // covers those retries.
        waitForToast("The device did not answer in time", 30);
        JSONObject sent = platform.data.getJSONArray("commands").getJSONObject(0);
        assertEquals("CENTER", sent.getString("type"));
        // The command still reached the platform as CENTER with the typed number as param.
        assertEquals("13911112222", sent.getString("param"));
    }

    @Test
    public void commandHistoryListsWhatWasSent() throws Exception {
        signIn("fleet", "fleet2024", false);
        // Replaces the platform's commands with 35 for device 101, param 0 to 34; every other one
        // has an answer time.
        JSONArray commands = new JSONArray();
        for (int i = 0; i < 35; i++)
            commands.put(new JSONObject().put("id", i + 1).put("deviceId", 101).put("type", "UPLOAD").put("param", String.valueOf(i))
                    .put("sent", System.currentTimeMillis()).put("answered", i % 2 == 0 ? System.currentTimeMillis() : 0L));
        platform.data.put("commands", commands);
        store().setSelectedDevice(101);
        SettingRecord screen = Robolectric.buildActivity(SettingRecord.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 30);
        // Newest first, so row 0 is param 34.
        assertEquals("UPLOAD 34", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_textView_Name)).getText().toString());
        android.widget.AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // 20 plus 10 visible reaches the 30 loaded, so the list is at its end.
        scroll.onScroll(list, 20, 10, 30);
        // A next page lost to the network is asked for again on the next scroll.
        String path = store().getServerPath();
        // An unreachable address makes the next-page request fail; settle lets that failure finish
        // before the path is put back.
        store().setServerPath("http://127.0.0.1:1/gone.asmx");
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        store().setServerPath(path);
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The retried page brings the last 5 commands, giving 35.
        waitFor(() -> list.getAdapter().getCount() == 35);
        assertEquals(35, list.getAdapter().getCount());
    }
}
