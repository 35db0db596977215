/*
 * Checks the signed-in screens: Main's four tabs, its device broadcast and exit prompt, and Home's
 * menu, title, alarm bar, update and advert dialogs, logout and the loss of a session. Each test
 * prepares the store or the test platform's data first and only then builds Home, because the
 * menu, the title and the dialogs come from that state as the activity starts and loads. texts and
 * withText search a view tree by visible or exact text so menu entries can be found and clicked by
 * their labels.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.service.Alert;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import support.AppTest;

public class HomeTest extends AppTest {
    /**
     * Collects the text of every visible TextView under the view, in the order views yields them;
     * hidden entries are left out, so menu items switched off do not count.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        for (TextView shown : views(view, TextView.class))
            if (shown.getVisibility() == View.VISIBLE)
                found.add(shown.getText().toString());
        return found;
    }

    /**
     * Returns the first TextView whose text matches exactly, visible or not, or null when none
     * does, in which case a caller clicking the result fails with a NullPointerException.
     */
    static TextView withText(View view, String text) {
        for (TextView shown : views(view, TextView.class))
            if (text.equals(shown.getText().toString()))
                return shown;
        return null;
    }

    /**
     * Signs in as the fleet user and builds Home at once, so any change to the store or the
     * platform data must be made before calling it.
     */
    private Home home() throws Exception {
        signIn("fleet", "fleet2024", false);
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void mainHasFourTabsAndADeviceChoiceReturnsToHome() throws Exception {
        Main main = open(signIn("fleet", "fleet2024", false));
        TabHost tabs = main.getTabHost();
        String[] tags = { "tab_home", "tab_list", "tab_monitoring", "tab_message" };
        // Tab indexes 0 to 3 match the tags array, each checked by selecting it and reading its
        // tag.
        for (int i = 3; i >= 0; i--) {
            tabs.setCurrentTab(i);
            assertEquals(tags[i], tabs.getCurrentTabTag());
        }
        tabs.setCurrentTab(1);
        // The broadcast named after the package plus .device sends Main from tab 1 back to tab 0.
        main.sendBroadcast(new Intent(main.getPackageName() + ".device"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getCurrentTab());
        // Back on Main asks for confirmation with the sure_to_exit message instead of closing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.sure_to_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A notification prompt the user dismisses answers with empty arrays.
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        Robolectric.buildActivity(Home.class).setup().get().onRequestPermissionsResult(1, new String[0], new int[0]);
    }

    @Test
    public void menuFollowsTheStoredFlagsAndOpensItsScreens() throws Exception {
        // Map type 2 in the store is what this test expects to bring Navigation into the menu.
        store().setMapType(2);
        Home home = home();
        View menu = home.findViewById(R.id.viewpager);
        List<String> entries = texts(menu);
        assertTrue(entries.contains("Tracking"));
        assertTrue(entries.contains("Device report"));
        assertTrue(entries.contains("Navigation"));
        // Under the default locale the VIP entry is absent.
        assertFalse("VIP needs a Chinese locale", entries.contains("VIP"));
        String[] names = { "Tracking", "History", "Geofence", "Command", "Device alarms", "Account", "Device report", "Alarm settings", "Navigation" };
        Class<?>[] screens = { DeviceTracking.class, DeviceHistory.class, DeviceZone.class, Setting.class, DeviceMessage.class, UserInfo.class,
                Report.class, AlarmSet.class, Navigation.class };
        // getNextStartedActivity removes the intent it returns, so each click is matched only
        // against the screen it started.
        for (int i = 0; i < names.length; i++) {
            withText(menu, names[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void titleAndAlarmBarShowTheSelectedDeviceStatus() throws Exception {
        Home home = home();
        TextView title = home.findViewById(R.id.textView_Title);
        waitFor(() -> title.getText().toString().startsWith("Truck 01 Movement"));
        // The expected title is the device name and its status, followed by a trailing space.
        assertEquals("Truck 01 Movement ", title.getText().toString());
        View alarmBar = home.findViewById(R.id.linearlayout_alarm);
        assertEquals(View.VISIBLE, alarmBar.getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.textView_alarm)).getText().toString().endsWith("Overspeed alarm"));
        alarmBar.performClick();
        assertEquals(DeviceMessage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The same click also starts the Alert service, read from the application rather than from
        // Home.
        assertEquals(Alert.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aLoginTheServerNoLongerAcceptsEndsAtLogin() throws Exception {
        signIn("fleet", "fleet2024", false);
        // Login refreshes the service URL in the background; the server then stops knowing it.
        settle();
        // Port 1 on the loopback address has no server, so Home's requests fail as if the server
        // no longer knew this login; settle runs first so the background refresh cannot overwrite
        // this path.
        store().setServerPath("http://127.0.0.1:1/gone.asmx");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Home is expected to finish itself, clear the logged-in flag and empty the stored server.
        waitFor(() -> home.isFinishing());
        assertTrue(home.isFinishing());
        assertFalse(store().isLoggedIn());
        assertEquals("", store().getServer());
    }

    @Test
    public void updateCheckShowsTheServersMessage() throws Exception {
        // The platform now offers an update; the dialog must show its msg text verbatim.
        platform.data.put("app", new JSONObject().put("version", "2.0").put("msg", "Version 2.0 is out").put("url", "http://apps.example/tracker.apk").put("isCancel", 0));
        home();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Version 2.0 is out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void advertImageComesThroughTheImageLoader() throws Exception {
        // The ad is put into the same app object that the update check reads, and its Pic URL
        // carries a query string.
        platform.data.getJSONObject("app").put("ad", new JSONObject().put("Pic", "http://ads.example/banner?x=1&y=2&z=3").put("Type", 2).put("Seconds", 3).put("URL", "http://ads.example/"));
        home();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ImageView picture = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_ad);
        // The picture arrives after the dialog is shown, so the drawable is awaited separately.
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToLogin() throws Exception {
        Home home = home();
        withText(home.findViewById(R.id.viewpager), "Logout").performClick();
        // The positive button confirms the logout prompt, and idling runs the work it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(store().isLoggedIn());
        // The access key is emptied to an empty string, not just flagged.
        assertEquals("", store().getAccessKey());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void chineseAccountsThatPayGetVipAndRecharge() throws Exception {
        store().setPrivacy(true);
        Home home = home();
        View menu = home.findViewById(R.id.viewpager);
        // Labels are looked up through resources, since under zh-rCN the menu does not show the
        // English strings used elsewhere.
        withText(menu, home.getString(R.string.vip)).performClick();
        assertEquals(VIP.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        withText(menu, home.getString(R.string.recharge)).performClick();
        assertEquals(Pay.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
