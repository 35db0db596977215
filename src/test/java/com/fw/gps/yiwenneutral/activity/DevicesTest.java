/*
 * Robolectric tests of the device list, device search, the sub-account tree and the device detail
 * screen. Picking a device, whether from the list or from search, must store it as selected and
 * send the package's ".device" broadcast. The list screen reloads on a refresh click and on resume
 * when the static Application.deviceListDirty flag is set. Changes are made to the platform's
 * device JSON between steps to tell a reload from stale data.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import support.AppTest;

public class DevicesTest extends AppTest {
    /**
     * The action of the latest broadcast the app sent, or null if none was sent.
     */
    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void deviceListFiltersByStatusPicksAndReloads() throws Exception {
        platform.device(102).put("VIPAddress", "");
        signIn("fleet", "fleet2024", false);
        ActivityController<DeviceList> controller = Robolectric.buildActivity(DeviceList.class).setup();
        DeviceList screen = controller.get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // The filter labels carry the counts: 4 devices in all, 1 online, 3 offline.
        assertEquals("All(4)", ((RadioButton) screen.findViewById(R.id.rbtn_all)).getText().toString());
        assertEquals("Online(1)", ((RadioButton) screen.findViewById(R.id.rbtn_online)).getText().toString());
        assertEquals("Offline(3)", ((RadioButton) screen.findViewById(R.id.rbtn_offline)).getText().toString());
        ((RadioButton) screen.findViewById(R.id.rbtn_offline)).setChecked(true);
        // The offline filter applies to the list at once, without a new request.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Van 02", row(list, 0, R.id.devicelist_item_textView_name));
        list.performItemClick(null, 0, 0);
        // Choosing the first offline row selects device 102 and announces it with the package's
        // ".device" broadcast.
        assertEquals(102, store().getSelectedDevice());
        assertEquals(screen.getPackageName() + ".device", lastBroadcast());

        // The list the screen asked for on opening is in before the server's data changes.
        settle();
        platform.device(102).put("name", "Van 02 renamed");
        screen.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> row(list, 0, R.id.devicelist_item_textView_name).equals("Van 02 renamed"));
        assertEquals("Van 02 renamed", row(list, 0, R.id.devicelist_item_textView_name));

        // A VIP or payment change marks the list for reloading on return.
        platform.device(102).put("name", "Van 02 VIP");
        // Pausing, setting the static dirty flag and resuming makes the screen load the list again
        // when it comes back.
        controller.pause();
        Application.deviceListDirty = true;
        controller.resume();
        waitFor(() -> row(list, 0, R.id.devicelist_item_textView_name).equals("Van 02 VIP"));
        assertEquals("Van 02 VIP", row(list, 0, R.id.devicelist_item_textView_name));
    }

    @Test
    public void searchFindsByNameOrNumberAndSelectsLikeTheList() {
        signIn("fleet", "fleet2024", false);
        SearchDevice screen = Robolectric.buildActivity(SearchDevice.class).setup().get();
        ListView list = screen.findViewById(R.id.lv);
        ((EditText) screen.findViewById(R.id.et_search)).setText("0201");
        screen.findViewById(R.id.btn_search).performClick();
        // "0201" matches one device by number.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.et_search)).setText("van");
        screen.findViewById(R.id.btn_search).performClick();
        // A lowercase "van" finds one device by name, and choosing it selects 102 as the list
        // does.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(102, store().getSelectedDevice());
        assertEquals(screen.getPackageName() + ".device", lastBroadcast());
    }

    @Test
    public void subAccountsExpandCollapseAndSwitchTheUser() throws Exception {
        signIn("fleet", "fleet2024", false);
        UserList screen = Robolectric.buildActivity(UserList.class).setup().get();
        ListView list = screen.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Branch Office", row(list, 1, R.id.tv_name));
        // Tapping row 1 expands it, adding its child "Depot Team" as row 2; tapping again
        // collapses it back to 2 rows.
        list.performItemClick(null, 1, 1);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Depot Team", row(list, 2, R.id.tv_name));
        list.performItemClick(null, 1, 1);
        assertEquals(2, list.getAdapter().getCount());
        // A long-press switches the signed-in user to id 2, and the cached array then holds that
        // user's 2 entries.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        waitFor(() -> store().getUserId() == 2);
        assertEquals(2, store().getUserId());
        assertEquals(2, Application.getCachedArray().length());
    }

    @Test
    public void deviceInfoShowsAndSavesTheDetails() throws Exception {
        signIn("fleet", "fleet2024", false);
        DeviceInfo screen = Robolectric.buildActivity(DeviceInfo.class).setup().get();
        TextView plate = screen.findViewById(R.id.textView_devicecarno);
        waitFor(() -> plate.getText().length() > 0);
        assertEquals("YUE-B-10101", plate.getText().toString());
        // Saving the loaded values first; then another device's plate is refused with the "already
        // exists" toast.
        screen.findViewById(R.id.button_save).performClick();
        ((EditText) screen.findViewById(R.id.editText_devicecarno)).setText("YUE-B-10202");
        screen.findViewById(R.id.button_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This plate number already exists", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editText_devicecarno)).setText("YUE-B-99999");
        ((EditText) screen.findViewById(R.id.editText_desc)).setText("Night shift");
        screen.findViewById(R.id.button_save).performClick();
        waitForToast("Saved");
        JSONObject saved = platform.device(101);
        assertEquals("YUE-B-99999", saved.getString("carNum"));
        // A new unique plate and a description are saved to device 101 on the platform.
        assertEquals("Night shift", saved.getString("desc"));
        screen.findViewById(R.id.rl_gaPhone).performClick();
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindPhoneAct.class.getName(), bind.getComponent().getClassName());
        // The phone row opens BindPhoneAct with TypeID 1, where the account screen uses 0.
        assertEquals(1, bind.getIntExtra("TypeID", 0));
    }
}
