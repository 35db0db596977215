package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fw.gps.util.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;

import support.AppTest;

public class WebServiceClientTest extends AppTest {
    private String login(String name, String pass) {
        return call("Login", params("Name", name, "Pass", pass, "LoginType", 0, "GMT", "8:00", "LoginAPP", Application.tag));
    }

    @Test
    public void loginReachesThePlatformThroughTheServiceUrlOfGetapp() throws Exception {
        store().setServerPath(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("http://" + store().getServer() + "/getapp.aspx").openStream()));
        store().setServerPath(in.readLine());
        in.close();
        JSONObject reply = new JSONObject(login("fleet", "fleet2024"));
        assertEquals(0, reply.getInt("state"));
        assertEquals(1, new JSONObject(reply.getString("userInfo")).getInt("userID"));
    }

    @Test
    public void wrongPasswordAndUnknownMethodAreRefused() throws Exception {
        assertEquals(1002, new JSONObject(login("fleet", "wrong")).getInt("state"));
        assertNull(call("NoSuchMethod", params()));
    }

    @Test
    public void cachedDeviceListSurvivesARestart() throws Exception {
        signIn("fleet", "fleet2024", false);

        // A new process keeps the stored settings but not the static cache.
        Field cached = Application.class.getDeclaredField("cachedArray");
        cached.setAccessible(true);
        cached.set(null, null);
        JSONArray devices = Application.getCachedArray();
        assertEquals(4, devices.length());
        assertEquals("Truck 01", devices.getJSONObject(0).getString("name"));
    }
}
