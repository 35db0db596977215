/*
 * Exercises sign-in from the splash screen to the first screen after login, against the test
 * platform's server and the stored settings. Loading routes by the stored login flag and login
 * type. Login checks its fields, fetches the service URL and the device list, and then opens Main,
 * Home, Password or BindPhoneAct depending on the account and the reply. Several tests change
 * platform.data before signing in, because the server answers each request from it, and the store
 * is read back afterwards to see what login saved.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.map.MapViewFragment;
import support.AppTest;

public class LoginTest extends AppTest {
    @Test
    public void splashOpensLoginMainOrHomeByStoredLogin() throws Exception {
        Robolectric.buildActivity(Loading.class).setup();
        // Nothing starts during the first 900 ms and Login starts within the next 100 ms, so the
        // splash delay falls between 900 ms and one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Login.class.getName(), nextScreen().getComponent().getClassName());
        // With a stored login, type 0 leads to Main and type 1 to Home; each check builds a fresh
        // Loading.
        store().setLoggedIn(true);
        store().setLoginType(0);
        Robolectric.buildActivity(Loading.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Main.class.getName(), nextScreen().getComponent().getClassName());
        store().setLoginType(1);
        Robolectric.buildActivity(Loading.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Home.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void userLoginFetchesTheServiceUrlAndDevicesThenOpensMain() {
        // Both server fields are emptied so login has to fetch the service URL itself, and the
        // saved path is then compared with the platform's.
        store().setServer("");
        store().setServerPath("");
        Intent next = signIn("fleet", "fleet2024", false);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals(platform.getServiceUrl(), store().getServerPath());
        // The fleet user has id 1, and with no earlier choice device 101, Truck 01, becomes
        // selected; the cached device array holds four entries.
        assertEquals(1, store().getUserId());
        assertEquals(101, store().getSelectedDevice());
        assertEquals("Truck 01", store().getSelectedDeviceName());
        assertEquals(4, Application.getCachedArray().length());
    }

    @Test
    public void deviceLoginOpensHomeWithThatDevice() {
        // Passing true signs in with a device account, after which the store records login type 1,
        // device 201 and model 350.
        Intent next = signIn("353000000000201", "car0303", true);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(1, store().getLoginType());
        assertEquals(201, store().getSelectedDevice());
        assertEquals(350, store().getSelectedDeviceModel());
    }

    @Test
    public void previouslyChosenDeviceStaysSelected() {
        // The user id is stored as 1, the fleet user's id, together with device 102, and login
        // keeps 102 selected, naming it Van 02.
        store().setUserId(1);
        store().setSelectedDevice(102);
        signIn("fleet", "fleet2024", false);
        assertEquals(102, store().getSelectedDevice());
        assertEquals("Van 02", store().getSelectedDeviceName());
    }

    private Login typeAndClick(String server, String account, String password) {
        // A fresh Login for each attempt ties every toast to one attempt; the fields are filled
        // directly and the click submits them.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_Server)).setText(server);
        ((EditText) login.findViewById(R.id.editText_UserName)).setText(account);
        ((EditText) login.findViewById(R.id.editText_Password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    @Test
    public void emptyFieldsWrongPasswordAndRefusedAccountsAreShown() throws Exception {
        // The server field takes the host and port of the test platform.
        String server = "127.0.0.1:" + platform.getPort();
        // The empty-field toasts appear at once, checked in server, user name and password order;
        // a wrong password needs a server reply, so its toast is awaited.
        typeAndClick("", "fleet", "fleet2024");
        assertEquals("Server cannot be empty", ShadowToast.getTextOfLatestToast());
        typeAndClick(server, "", "fleet2024");
        assertEquals("User name cannot be empty", ShadowToast.getTextOfLatestToast());
        typeAndClick(server, "fleet", "");
        assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
        typeAndClick(server, "fleet", "wrong");
        waitForToast("Wrong user name or password");
        // A locked text on the first user makes the server refuse that account; the one-second
        // idle runs main-thread work left over from the previous attempt before trying again.
        platform.data.getJSONArray("users").getJSONObject(0).put("locked", "Account suspended");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        typeAndClick(server, "fleet", "fleet2024");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The refusal is shown in a dialog whose message is the locked text itself.
        assertEquals("Account suspended", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void mapChoiceIsSavedInBothNumberingsAndPasswordRemembered() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((Spinner) login.findViewById(R.id.spinner_mapType)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.CheckBox) login.findViewById(R.id.checkBox_Remember)).setChecked(true);
        ((EditText) login.findViewById(R.id.editText_Server)).setText("127.0.0.1:" + platform.getPort());
        ((EditText) login.findViewById(R.id.editText_UserName)).setText("fleet");
        ((EditText) login.findViewById(R.id.editText_Password)).setText("fleet2024");
        login.findViewById(R.id.button_login).performClick();
        nextScreen();
        assertEquals(3, store().getMapType());
        assertEquals(3, MapViewFragment.getSavedMapType());
        // A new Login restores the remembered password and the chosen spinner position.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("fleet2024", ((EditText) again.findViewById(R.id.editText_Password)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_mapType)).getSelectedItemPosition());
    }

    @Test
    public void weakPasswordLeadsToPasswordScreen() throws Exception {
        // The platform now accepts 123456 as the fleet user's password, and signing in with it
        // leads to Password instead of Main.
        platform.data.getJSONArray("users").getJSONObject(0).put("pass", "123456");
        Intent next = signIn("fleet", "123456", false);
        assertEquals(Password.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void chineseUsersAgreeToPrivacyFirstAndBindAPhone() {
        // Under zh-rCN, Login shows the privacy dialog at once, and accepting it stores the
        // privacy flag.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        android.app.AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        privacy.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store().isPrivacy());
        ((EditText) login.findViewById(R.id.editText_Server)).setText("127.0.0.1:" + platform.getPort());
        ((EditText) login.findViewById(R.id.editText_UserName)).setText("branch");
        ((EditText) login.findViewById(R.id.editText_Password)).setText("branch2024");
        login.findViewById(R.id.button_login).performClick();
        // The bind prompt is the first dialog after the privacy one, so the wait compares the
        // latest dialog by identity.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != privacy);
        android.app.AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.bind_mobile_phone_number_des), shadowOf(bind).getMessage().toString());
        bind.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextScreen();
        assertEquals(BindPhoneAct.class.getName(), next.getComponent().getClassName());
        // The bind screen receives an ID extra of 2 for the branch account.
        assertEquals(2, next.getIntExtra("ID", 0));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void privacyLineShowsWhole() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        android.widget.TextView privacy = login.findViewById(R.id.tv_privacy);
        // Exactly two lines, with the bottom inside the parent's height, means the privacy text is
        // not clipped.
        assertEquals(2, privacy.getLineCount());
        assertTrue(privacy.getBottom() <= ((android.view.View) privacy.getParent()).getHeight());
    }

    @Test
    public void serverListFillsFromTheAppService() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        com.fw.view.DropEditText server = login.findViewById(R.id.editText_Server);
        // An ACTION_UP two pixels in from the right edge and one pixel down is the touch that
        // opens the server list popup.
        server.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, server.getWidth() - 2, 1, 0));
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The list fills from the app service asynchronously; its first entry is the platform's
        // own address, and clicking it copies that address into the field.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("127.0.0.1:" + platform.getPort(), list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("127.0.0.1:" + platform.getPort(), server.getText().toString());
    }
}
