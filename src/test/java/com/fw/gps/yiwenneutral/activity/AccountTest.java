/*
 * Robolectric tests of the account screens. Each test signs in through the shared helper, builds
 * one activity, types into its fields and clicks its buttons, then waits for a toast or for the
 * screen to finish. It then checks both the platform's JSON data and the local store, so a change
 * must reach the server side and the saved login alike.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class AccountTest extends AppTest {
    /**
     * Finds the view by id and casts it to EditText, so the id must name an EditText or the cast
     * throws.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void userInfoShowsTheAccountFromTheServer() {
        signIn("fleet", "fleet2024", false);
        UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
        // The account details fill in after setup returns, so asserting at once would read an
        // empty field; the wait ends when the name is non-empty.
        waitFor(() -> text(info, R.id.textView_customername).length() > 0);
        assertEquals("Fleet Owner", text(info, R.id.textView_customername));
        assertEquals("fleet", text(info, R.id.textView_username));
        assertEquals("owner@fleet.example", text(info, R.id.textView_email));
    }

    @Test
    public void passwordChangeSignsInAgainForANewKey() throws Exception {
        signIn("fleet", "fleet2024", false);
        String oldKey = store().getAccessKey();
        Password screen = Robolectric.buildActivity(Password.class).setup().get();
        // The first save uses a wrong current password and must be refused with a toast while the
        // screen stays open, which lets the same screen be reused for the correct attempt.
        type(screen, R.id.editText_password, "wrong");
        type(screen, R.id.editText_newpassword, "fleet2025");
        type(screen, R.id.editText_newpassword2, "fleet2025");
        screen.findViewById(R.id.button_save).performClick();
        waitForToast("Password change failed");
        type(screen, R.id.editText_password, "fleet2024");
        screen.findViewById(R.id.button_save).performClick();
        // Finishing is the screen's sign of success; the checks below would race the save without
        // this wait.
        waitFor(screen::isFinishing);
        assertEquals("fleet2025", platform.data.getJSONArray("users").getJSONObject(0).getString("pass"));
        assertEquals("fleet2025", store().getUserPass());
        // A successful change must leave a new access key in the store, not the one captured
        // before the change.
        assertNotEquals(oldKey, store().getAccessKey());
        // A later GetUserInfo call through the helper must still return state 0, showing the
        // session stored after the change is usable.
        assertEquals(0, new org.json.JSONObject(call("GetUserInfo", params("UserID", 1))).getInt("state"));
    }

    @Test
    public void devicePasswordChangesForADeviceLogin() throws Exception {
        // The true flag signs in with a device login, so the new password is written to the third
        // entry of the platform's devices array instead of to users.
        signIn("353000000000201", "car0303", true);
        Password screen = Robolectric.buildActivity(Password.class).setup().get();
        type(screen, R.id.editText_password, "car0303");
        type(screen, R.id.editText_newpassword, "car0404");
        type(screen, R.id.editText_newpassword2, "car0404");
        screen.findViewById(R.id.button_save).performClick();
        waitFor(screen::isFinishing);
        assertEquals("car0404", platform.data.getJSONArray("devices").getJSONObject(2).getString("pass"));
    }

    @Test
    public void phoneIsBoundWithTheTextedCode() throws Exception {
        signIn("branch", "branch2024", false);
        // ID 2 with TypeID 0 binds the phone to the user whose record is second in the users
        // array, which is the entry checked at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneAct.class).putExtra("ID", 2).putExtra("TypeID", 0);
        BindPhoneAct screen = Robolectric.buildActivity(BindPhoneAct.class, intent).setup().get();
        type(screen, R.id.et_phone, "1390000");
        screen.findViewById(R.id.bt_get_code).performClick();
        // A 7-digit number is refused before any code is requested.
        waitForToast("The phone number must have 11 digits");
        type(screen, R.id.et_phone, "13900000002");
        screen.findViewById(R.id.bt_get_code).performClick();
        waitForToast("Verification code sent");
        Button getCode = screen.findViewById(R.id.bt_get_code);
        // Once the code is sent, the button is disabled and its label starts with "Sent", so it
        // cannot be pressed again at once.
        waitFor(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("Sent"));
        // Picks a code that is sure to differ from the real one: "111111" if the platform stored
        // "000000", otherwise "000000".
        type(screen, R.id.et_verification_code, "000000".equals(code()) ? "111111" : "000000");
        screen.findViewById(R.id.bt_ok).performClick();
        waitForToast("Wrong verification code");
        type(screen, R.id.et_verification_code, code());
        screen.findViewById(R.id.bt_ok).performClick();
        waitFor(screen::isFinishing);
        assertEquals("13900000002", platform.data.getJSONArray("users").getJSONObject(1).getString("gaPhone"));
        // A successful bind removes the used code from smsCodes, so it cannot be used a second
        // time.
        assertFalse(platform.data.getJSONObject("smsCodes").has("13900000002"));
    }

    /**
     * Reads the code the platform recorded for the number typed above.
     */
    private String code() {
        return platform.data.optJSONObject("smsCodes").optString("13900000002");
    }
}
