/*
 * Robolectric tests of alarm lists, alarm switches and the Alert polling service. Alarms are
 * appended to the platform's JSON before or during a test, and the screens and the service then
 * read them back through the app. The list tests drive paging by calling the scroll listener
 * directly and deletes by long-press plus dialog confirmation. The service tests advance the main
 * looper's clock so that polls run, and they read the service's private lastAlarmId and the
 * notifications recorded by Robolectric.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.service.Alert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import support.AppTest;

public class AlarmsTest extends AppTest {
    /**
     * Appends count alarms for one device; each id is 100 plus the array's length at that moment,
     * so with 3 entries already present the next id is 103 and ids keep rising. Texts run
     * "Geofence exit 0" up to count - 1.
     */
    private void addAlarms(int deviceId, int count) throws Exception {
        JSONArray alarms = platform.data.getJSONArray("alarms");
        for (int i = 0; i < count; i++)
            alarms.put(new JSONObject().put("id", 100 + alarms.length()).put("deviceId", deviceId).put("minutesAgo", 1).put("warn", "Geofence exit " + i));
    }

    /**
     * Builds a fresh row view from the adapter and reads its status text, so no layout pass is
     * needed to see what a position would show.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_textView_Status)).getText().toString();
    }

    @Test
    public void accountAlarmsPageOnScrollRefreshAndDelete() throws Exception {
        addAlarms(102, 30);
        signIn("fleet", "fleet2024", false);
        Message screen = Robolectric.buildActivity(Message.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 30);
        // The last alarm added comes first in the list.
        assertEquals("Geofence exit 29", name(list, 0));
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First visible 20 plus 10 visible equals the 30 loaded, so the list is at its end; the
        // idle state that follows asks for the next page, which brings the account's other 4
        // alarms.
        scroll.onScroll(list, 20, 10, 30);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 34);
        assertEquals(34, list.getAdapter().getCount());

        // Long-pressing row 0 and confirming deletes it on the server; the row count drops only
        // after that succeeds.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 33);
        screen.findViewById(R.id.button_refresh).performClick();
        // The emptied list is told at once, before the first page is back.
        assertEquals(0, list.getCount());
        waitFor(() -> list.getAdapter().getCount() == 30);
        // After the refresh the top row is "Geofence exit 28", because 29 was deleted.
        assertEquals("Geofence exit 28", name(list, 0));

        // A delete the server refuses leaves the row.
        platform.data.put("alarms", new JSONArray());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the refused delete finish, so the count below is taken after the reply and not
        // before it.
        settle();
        assertEquals(30, list.getAdapter().getCount());
    }

    @Test
    public void deviceAlarmsListOneDevice() throws Exception {
        signIn("fleet", "fleet2024", false);
        // The DeviceID extra limits the list to one device's alarms, here the two already held for
        // device 101.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMessage.class).putExtra("DeviceID", 101);
        DeviceMessage screen = Robolectric.buildActivity(DeviceMessage.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Overspeed alarm", name(list, 0));
        assertEquals("Low battery", name(list, 1));
    }

    @Test
    public void alarmSwitchesAreSentAndStored() throws Exception {
        signIn("fleet", "fleet2024", false);
        // Defaults after sign-in: the alarm alert is on and vibration is off.
        assertTrue(store().isAlarmAlert());
        assertFalse(store().isAlertVibration());
        AlarmSet screen = Robolectric.buildActivity(AlarmSet.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.checkBox_alertVibration)).setChecked(true);
        waitFor(() -> store().isAlertVibration());
        // Enabling vibration is sent to the server; the user's stored warnStr then begins
        // "1-1-1-".
        assertTrue(platform.data.getJSONArray("users").getJSONObject(0).getString("warnStr").startsWith("1-1-1-"));
        ((CheckBox) screen.findViewById(R.id.checkBox_alarmAlert)).setChecked(false);
        waitFor(() -> !store().isAlarmAlert());
        // Turning the main alarm switch off also clears the sound switch, and warnStr begins
        // "0-0-0-".
        assertFalse(store().isAlertSound());
        assertTrue(platform.data.getJSONArray("users").getJSONObject(0).getString("warnStr").startsWith("0-0-0-"));
    }

    /**
     * Reads the service's private lastAlarmId by reflection; a missing or renamed field fails the
     * test through an AssertionError instead of an exception the test would have to declare.
     */
    private static int lastSeen(Alert alert) {
        try {
            java.lang.reflect.Field seen = Alert.class.getDeclaredField("lastAlarmId");
            seen.setAccessible(true);
            return seen.getInt(alert);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Every notification posted through the app's NotificationManager, as recorded by Robolectric.
     */
    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void alertServicePostsNewAlarmsAsTheSwitchesAllow() throws Exception {
        signIn("fleet", "fleet2024", false);
        Alert alert = Robolectric.buildService(Alert.class).create().startCommand(0, 1).get();
        // The first poll only notes the alarms already there.
        waitFor(() -> lastSeen(alert) >= 0);
        // Only the service's own notification is there at this point; no alarm has been posted.
        assertEquals(1, posted().size());
        addAlarms(101, 1);
        // Moves the main looper's clock forward 30 seconds so the next poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> posted().size() == 2);
        // The order of the two notifications is not fixed, so the alarm is whichever one is not on
        // the "Notification" channel.
        Notification alarm = posted().get(0).getChannelId().equals("Notification") ? posted().get(1) : posted().get(0);
        assertEquals("Truck 01", shadowOf(alarm).getContentTitle().toString());
        assertEquals("Geofence exit 0", shadowOf(alarm).getContentText().toString());
        // With the default switches the alarm goes to the Notification_Sound channel.
        assertEquals("Notification_Sound", alarm.getChannelId());

        store().setAlarmAlert(false);
        addAlarms(101, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // With the alarm alert off, the poll still moves lastAlarmId past the new alarm, but
        // nothing more is posted.
        waitFor(() -> lastSeen(alert) > 104);
        assertEquals(2, posted().size());
    }

    @Test
    public void logoutStopsTheAlertService() throws Exception {
        signIn("fleet", "fleet2024", false);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ((Application) home.getApplication()).logout(home);
        // Logging out must stop the Alert service, seen as the next stopped service.
        assertEquals(Alert.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
