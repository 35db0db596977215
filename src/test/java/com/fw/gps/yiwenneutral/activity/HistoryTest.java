/*
 * Drives the device history flow end to end under Robolectric. askFor fills the history form
 * through its real date and time dialogs and submits it, and each test then checks the screen it
 * leads to or the warning it raises. Playback is checked on Google Maps through DeviceHistoryView
 * and on AMap through DeviceHistoryView2, with markers read back from the map fragments. Every
 * test signs in and saves a map type before asking, because the saved type decides which map the
 * markers are later read from, and the span checks also depend on the stored VIP flag.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.coord.CoordTransform;
import app.map.MapViewFragment;
import support.AppTest;

public class HistoryTest extends AppTest {
    /** Picks a date and a time on the form as a user would, through its two dialogs. */
    private static void pick(DeviceHistory form, int dateField, int timeField, Calendar at) {
        // Clicking the date field opens a new dialog, so getLatestDialog returns it; the time
        // dialog is found the same way right after its field is clicked.
        form.findViewById(dateField).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months and DatePicker months are both zero-based, so the month passes through
        // unchanged.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(timeField).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive buttons posted to the main thread before the next field is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DeviceHistory askFor(int startHoursAgo, int endHoursAgo) {
        DeviceHistory form = Robolectric.buildActivity(DeviceHistory.class).setup().get();
        form.findViewById(R.id.radioButton_customer).performClick();
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        // Both ends count back from now, so askFor(4, 0) asks for a start four hours ago and an
        // end at the current time.
        start.add(Calendar.HOUR_OF_DAY, -startHoursAgo);
        end.add(Calendar.HOUR_OF_DAY, -endHoursAgo);
        // The time dialog keeps only hours and minutes, so the end loses its seconds; the extra
        // minute keeps the picked end from falling before the moment asked for, e.g. 10:15:40 is
        // picked as 10:16.
        end.add(Calendar.MINUTE, 1);
        pick(form, R.id.mychildhistory_editText_startdate, R.id.mychildhistory_editText_starttime, start);
        pick(form, R.id.mychildhistory_editText_enddate, R.id.mychildhistory_editText_endtime, end);
        form.findViewById(R.id.mychildhistory_button).performClick();
        return form;
    }

    /**
     * Returns the Google map's markers, or an empty list while no MapFragment is attached, so a
     * waitFor around it simply polls again.
     */
    static List<com.google.android.gms.maps.model.Marker> googleMarkers(android.app.Activity screen) {
        List<com.google.android.gms.maps.model.Marker> found = new ArrayList<com.google.android.gms.maps.model.Marker>();
        com.google.android.gms.maps.MapFragment map = MapScreensTest.sdkFragment(screen, com.google.android.gms.maps.MapFragment.class);
        // A one-element array lets the callback hand the map out, since a lambda can only capture
        // effectively final locals.
        final com.google.android.gms.maps.GoogleMap[] sdk = new com.google.android.gms.maps.GoogleMap[1];
        if (map == null)
            return found;
        map.getMapAsync(googleMap -> sdk[0] = googleMap);
        // Runs the queued getMapAsync callback so sdk[0] is filled before getShapes is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Object shape : sdk[0].getShapes())
            if (shape instanceof com.google.android.gms.maps.model.Marker)
                found.add((com.google.android.gms.maps.model.Marker) shape);
        return found;
    }

    @Test
    public void historyOfTheLastHoursPlaysOnGoogle() throws Exception {
        signIn("fleet", "fleet2024", false);
        // Map type 2 is the setting under which this test expects DeviceHistoryView and Google
        // markers.
        MapViewFragment.saveMapType(2, 1);
        DeviceHistory form = askFor(4, 0);
        Intent next = nextScreen();
        assertEquals(DeviceHistoryView.class.getName(), next.getComponent().getClassName());
        // The history reply is kept on Application and must carry a devices entry before the
        // playback screen is opened.
        assertTrue(Application.historyReply.contains("\"devices\""));
        DeviceHistoryView view = open(next);
        // Two parking points, the end point and the playback cursor.
        waitFor(() -> googleMarkers(view).size() == 4);
        assertEquals(4, googleMarkers(view).size());
        // wgs84ToGcj02 takes longitude first and returns {lng, lat}, so firstStop[1] is compared
        // with latitude and firstStop[0] with longitude, each within 1e-6 degrees.
        double[] firstStop = CoordTransform.wgs84ToGcj02(113.9440, 22.5310);
        boolean drawn = false;
        for (com.google.android.gms.maps.model.Marker marker : googleMarkers(view))
            drawn |= Math.abs(marker.getPosition().latitude - firstStop[1]) < 1e-6 && Math.abs(marker.getPosition().longitude - firstStop[0]) < 1e-6;
        assertTrue(drawn);
        SeekBar position = view.findViewById(R.id.seekBar_play);
        // With the test data the playback bar's maximum is 4; ticking checkBox_play must then move
        // its progress off 0.
        assertEquals(4, position.getMax());
        ((android.widget.CheckBox) view.findViewById(R.id.checkBox_play)).setChecked(true);
        waitFor(() -> position.getProgress() > 0);
        assertTrue(position.getProgress() > 0);
    }

    @Test
    public void spansAreCheckedBeforeAsking() throws Exception {
        signIn("fleet", "fleet2024", false);
        MapViewFragment.saveMapType(2, 1);
        // Without VIP, a span of 30 hours and one minute is refused with the waring_time message.
        store().setVip(false);
        askFor(30, 0);
        AlertDialog tooLong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.waring_time), shadowOf(tooLong).getMessage().toString());
        // A start at now and an end just under three hours ago put the start after the end.
        askFor(0, 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.waring_start_time_is_after_end),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A five-hour window twenty days back, from 485 to 480 hours ago, passes both checks, and
        // the reply ends in the No result toast.
        askFor(24 * 20 + 5, 24 * 20);
        waitForToast("No result");
    }

    @Test
    public void interpolatedPlaybackShowsTheSameReply() throws Exception {
        signIn("fleet", "fleet2024", false);
        // Map type 3 draws on AMap, where markers and polylines are read through
        // MapScreensTest.amapShapes.
        MapViewFragment.saveMapType(3, 1);
        askFor(4, 0);
        Intent next = nextScreen();
        // The controller is kept so the same activity can later be recreated with the same intent.
        org.robolectric.android.controller.ActivityController<DeviceHistoryView2> screen = Robolectric.buildActivity(DeviceHistoryView2.class, next).setup();
        DeviceHistoryView2 view = screen.get();
        waitFor(() -> MapScreensTest.amapShapes(view, com.amap.api.maps.model.Marker.class).size() >= 3);
        assertTrue(MapScreensTest.amapShapes(view, com.amap.api.maps.model.Marker.class).size() >= 3);
        // The whole route is drawn as a single polyline, next to at least three markers.
        assertEquals(1, MapScreensTest.amapShapes(view, com.amap.api.maps.model.Polyline.class).size());
        // Turned, the screen is made again and draws the same route.
        DeviceHistoryView2 turned = screen.recreate().get();
        waitFor(() -> MapScreensTest.amapShapes(turned, com.amap.api.maps.model.Polyline.class).size() == 1);
        assertEquals(1, MapScreensTest.amapShapes(turned, com.amap.api.maps.model.Polyline.class).size());
    }
}
