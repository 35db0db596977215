/*
 * Exercises the renewal (Pay), VIP plan (VIP) and VIP settings (VIPSet) screens through to the
 * payment result page. It checks both what is shown and what the platform recorded. renewal and
 * vip sign in, select a device and wait for the screen's first data before a test clicks anything.
 * Payment SDK answers are steered by the test hooks on PayTask and WXAPIFactory, which are set
 * before the screen opens. resultPage skips earlier started screens until the WXPayEntryActivity
 * intent turns up. Device 101 is the VIP device with a fixed expiry; device 102 is not VIP, is
 * refused renewal and is refused VIP settings.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import support.AppTest;

public class PaymentTest extends AppTest {
    /** The payment result page the app opens next, past the screens opened before. */
    private static WXPayEntryActivity resultPage() throws Exception {
        Intent next;
        do
            next = nextScreen();
        while (!next.getComponent().getClassName().equals(WXPayEntryActivity.class.getName()));
        return open(next);
    }

    /**
     * The device is selected before Pay is built because the screen loads that device's number and
     * expiry during setup. Waiting for tv_device_num ensures that load finished before a test
     * clicks confirm.
     */
    private Pay renewal(int deviceId) {
        signIn("fleet", "fleet2024", false);
        store().setSelectedDevice(deviceId);
        Pay pay = Robolectric.buildActivity(Pay.class).setup().get();
        waitFor(() -> text(pay, R.id.tv_device_num).length() > 0);
        return pay;
    }

    @Test
    public void renewalOrderIsPlacedAndTheCancelledPaymentShown() throws Exception {
        Pay pay = renewal(101);
        assertEquals("353000000000101", text(pay, R.id.tv_device_num));
        assertEquals("2027-06-30", text(pay, R.id.tv_hireexpiredate));
        // With no SDK answer preset, the payment ends as "Payment failed". The order is still
        // placed with fee 6000 and left unpaid, and the expiry is not changed.
        pay.findViewById(R.id.button_confrim).performClick();
        WXPayEntryActivity result = resultPage();
        assertEquals("Payment failed", text(result, R.id.textView_status));
        JSONObject order = platform.data.getJSONArray("orders").getJSONObject(0);
        assertEquals(6000, order.getInt("fee"));
        assertFalse(order.getBoolean("paid"));
        assertEquals("2027-06-30", platform.device(101).getString("hireExpireTime"));

        // Pay renumbers its channel buttons: 1 WeChat, 2 Alipay.
        pay.findViewById(2).performClick();
        pay.findViewById(R.id.button_confrim).performClick();
        assertEquals("Payment failed", text(resultPage(), R.id.textView_status));
        assertEquals(2, platform.data.getJSONArray("orders").length());
    }

    @Test
    public void aLifetimeDeviceIsNotRenewed() throws Exception {
        Pay pay = renewal(102);
        pay.findViewById(R.id.button_confrim).performClick();
        // The toast text must match exactly, and no order may reach the platform at all.
        assertEquals("已续费终身,无需再进行续费", ShadowToast.getTextOfLatestToast());
        assertFalse(platform.data.has("orders"));
    }

    @Test
    public void alipaySuccessSetByATestShowsItsPage() throws Exception {
        // Must be set before the payment runs; the hook hands "9000" back, and the flow then shows
        // the success page.
        PayTask.setResultStatusForTest("9000");
        Pay pay = renewal(101);
        // Pay renumbers its channel buttons: 1 WeChat, 2 Alipay.
        pay.findViewById(2).performClick();
        pay.findViewById(R.id.button_confrim).performClick();
        assertEquals("Payment succeeded", text(resultPage(), R.id.textView_status));
        // The app only shows what the server says: the service time is unchanged.
        waitFor(() -> text(pay, R.id.tv_hireexpiredate).equals("2027-06-30"));
        assertEquals("2027-06-30", text(pay, R.id.tv_hireexpiredate));
    }

    /**
     * Same set-up as renewal, but it waits for the first plan price, which shows that the plan
     * list has arrived.
     */
    private VIP vip(int deviceId) {
        signIn("fleet", "fleet2024", false);
        store().setSelectedDevice(deviceId);
        VIP vip = Robolectric.buildActivity(VIP.class).setup().get();
        waitFor(() -> text(vip, R.id.tv_year1).length() > 0);
        return vip;
    }

    @Test
    public void vipShowsPlansAndItsSettingsOnlyForVipDevices() {
        VIP member = vip(101);
        // Device 101 shows the one-year plan at "30", two rights rows and the settings row; device
        // 102 hides the settings row.
        assertEquals("30", text(member, R.id.tv_year1));
        assertEquals("VIP plans", text(member, R.id.tv_type_desc));
        assertEquals(2, ((android.view.ViewGroup) member.findViewById(R.id.ll_rights)).getChildCount());
        assertEquals(View.VISIBLE, member.findViewById(R.id.ll_set).getVisibility());
        VIP other = vip(102);
        assertEquals(View.GONE, other.findViewById(R.id.ll_set).getVisibility());
    }

    @Test
    public void aPaidVipOrderOpensTheSettingsButTheServerKeepsTheState() throws Exception {
        // The WeChat hook hands back 0, and the flow then shows the success page.
        WXAPIFactory.setPayAnswerForTest(0);
        VIP vip = vip(102);
        // ll_vip2 selects the plan recorded in the order with fee 5000.
        vip.findViewById(R.id.ll_vip2).performClick();
        vip.findViewById(R.id.btn_pay).performClick();
        WXPayEntryActivity result = resultPage();
        assertEquals("Payment succeeded", text(result, R.id.textView_status));
        assertEquals(5000, platform.data.getJSONArray("orders").getJSONObject(0).getInt("fee"));
        // The result page opens VIPSet after a delay; idling the main looper for three seconds
        // lets that delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(VIPSet.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // The device list is marked for reload, yet the platform still reports IsVIP "0". The app
        // therefore has to take the VIP state from the server rather than assume the upgrade.
        assertTrue(Application.deviceListDirty);
        assertEquals("0", platform.device(102).getString("IsVIP"));
    }

    @Test
    public void aRefusedOrderLetsThePayButtonBeUsedAgain() throws Exception {
        VIP vip = vip(102);
        // Raising the platform's Year3 price after the screen has loaded makes the order amount
        // disagree with it. The refusal must re-enable the pay button so the order can be tried
        // again.
        platform.data.getJSONObject("vip").put("Year3", "75");
        vip.findViewById(R.id.btn_pay).performClick();
        waitForToast("The amount does not match the price");
        assertTrue(vip.findViewById(R.id.btn_pay).isEnabled());
    }

    @Test
    public void vipSettingsAreSavedForVipDevicesOnly() throws Exception {
        signIn("fleet", "fleet2024", false);
        // The DeviceID extra chooses whose settings load; device 101 is VIP.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIPSet.class).putExtra("DeviceID", 101);
        VIPSet settings = Robolectric.buildActivity(VIPSet.class, intent).setup().get();
        waitFor(() -> text(settings, R.id.tv_vip_desc).length() > 0);
        settings.findViewById(R.id.rl_call).performClick();
        android.app.AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens prefilled with the stored VIP phone.
        assertEquals("13800000001", ((EditText) call.findViewById(R.id.et_phoneNumber)).getText().toString());
        ((EditText) call.findViewById(R.id.et_phoneNumber)).setText("13700000000");
        ((CheckBox) call.findViewById(R.id.cb7)).setChecked(true);
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Saved");
        assertEquals("13700000000", platform.device(101).getString("VIPPhone"));
        assertEquals("1-1-0-0-0-0-0-1", platform.device(101).getString("VIPWarnSet"));

        // The same steps for device 102 must be refused: the toast reads "Save failed" and
        // VIPPhone stays empty.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), VIPSet.class).putExtra("DeviceID", 102);
        VIPSet refused = Robolectric.buildActivity(VIPSet.class, other).setup().get();
        refused.findViewById(R.id.rl_call).performClick();
        android.app.AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) second.findViewById(R.id.et_phoneNumber)).setText("13700000000");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Save failed");
        assertEquals("", platform.device(102).getString("VIPPhone"));
    }
}
