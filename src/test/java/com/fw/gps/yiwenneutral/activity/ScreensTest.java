/*
 * Opens every listed activity once after signing in, runs its queued main-thread work and takes it
 * through pause, stop and destroy. Failures are collected instead of stopping the run at the first
 * one. Each intent carries an empty "reports" extra. Application.historyReply is filled again
 * before every screen, since leaving the history screen clears it. A failure is reported as the
 * screen name, its innermost cause and the first stack frame from the app's own packages. The
 * single assertion prints all failures together.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.ConfigStore;
import com.fw.gps.util.Application;
import support.AppTest;

public class ScreensTest extends AppTest {
    @Test
    public void everyScreenOpens() {
        // A new screen is covered by appending its class here; it then gets the same extras and
        // lifecycle as all the others.
        Class<?>[] screens = { Loading.class, Login.class, Main.class, Home.class, DeviceList.class, Monitoring.class, Message.class,
                DeviceTracking.class, DeviceHistory.class, DeviceHistoryView.class, DeviceHistoryView2.class, DeviceZone.class,
                DeviceZonePoint.class, Setting.class, SettingRecord.class, DeviceInfo.class, DeviceMessage.class, Password.class,
                UserInfo.class, BindPhoneAct.class, AlarmSet.class, Navigation.class, Report.class, ReportView.class,
                CalendarView.class, SearchDevice.class, UserList.class, Audio.class, PanoViewB.class, PanoViewG.class, VIP.class,
                VIPSet.class, Pay.class, Web.class, OfflineMap.class, MonitoringG.class, DeviceTrackingG.class,
                DeviceHistoryViewG.class, DeviceZonePointG.class, com.fw.gps.yiwenneutral.wxapi.WXPayEntryActivity.class };
        signIn("fleet", "fleet2024", false);
        List<String> failed = new ArrayList<String>();
        for (Class<?> screen : screens) {
            try {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
                // What the callers hand on: Report its reply, the history query its track.
                intent.putExtra("reports", "{\"reports\":[]}");
                // Set inside the loop so that each screen sees the one-fix track, whatever an
                // earlier screen did with it.
                Application.historyReply = "{\"state\":0,\"devices\":[{\"pt\":\"2026/12/01 08:00:00\",\"lat\":\"22.54\",\"lng\":\"114.05\",\"c\":\"90\",\"s\":\"30\",\"stop\":0,\"g\":1,\"stm\":\"0\"}]}";
                org.robolectric.android.controller.ActivityController<Activity> opened = Robolectric.buildActivity((Class<Activity>) screen, intent).setup();
                // Runs the work posted during setup so that its errors are charged to this screen
                // rather than the next.
                shadowOf(Looper.getMainLooper()).idle();
                opened.pause().stop().destroy();
            } catch (Throwable e) {
                // Wrapped exceptions are unwound to the innermost cause, which usually names the
                // real failure.
                Throwable root = e;
                while (root.getCause() != null) root = root.getCause();
                StackTraceElement at = null;
                // Keeps the first frame from the com.fw, app. or device packages; at stays null
                // when none match, and "null" is printed.
                for (StackTraceElement el : root.getStackTrace()) if (el.getClassName().startsWith("com.fw") || el.getClassName().startsWith("app.") || el.getClassName().startsWith("device")) { at = el; break; }
                failed.add(screen.getSimpleName() + ": " + root + " @ " + at);
            }
        }
        // The message lists each failure on its own line and is shown only when the list is not
        // empty.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
