package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.fw.gps.util.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import platform.TrackingPlatform;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {
    private TrackingPlatform platform;

    @Before
    public void startPlatform() throws Exception {
        platform = new TrackingPlatform(0).start();
        // What Login does with the typed server: the first line of getapp.aspx is the service URL.
        BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("http://127.0.0.1:" + platform.getPort() + "/getapp.aspx").openStream()));
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).setServerPath(in.readLine());
        in.close();
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    /** Sends one request the way the screens do and waits for the listener on the main thread. */
    static String call(String method, Map<String, Object> params) {
        final String[] reply = { "pending" };
        WebServiceClient client = new WebServiceClient(RuntimeEnvironment.getApplication(), 0, false, method);
        client.addListener((name, id, response) -> reply[0] = response);
        client.requestAsync(params);
        long end = System.currentTimeMillis() + 10000;
        while ("pending".equals(reply[0]) && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    static Map<String, Object> login(String name, String pass, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Name", name);
        params.put("Pass", pass);
        params.put("LoginType", type);
        params.put("GMT", "8:00");
        params.put("LoginAPP", Application.tag);
        return params;
    }

    @Test
    public void loginReachesThePlatformThroughTheServiceUrl() throws Exception {
        JSONObject reply = new JSONObject(call("Login", login("fleet", "fleet2024", 0)));
        assertEquals(0, reply.getInt("state"));
        assertEquals(1, new JSONObject(reply.getString("userInfo")).getInt("userID"));
    }

    @Test
    public void wrongPasswordAndUnknownMethodAreRefused() throws Exception {
        assertEquals(1002, new JSONObject(call("Login", login("fleet", "wrong", 0))).getInt("state"));
        assertNull(call("NoSuchMethod", new HashMap<String, Object>()));
    }

    @Test
    public void cachedDeviceListSurvivesARestart() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ID", 1);
        params.put("PageNo", 1);
        params.put("PageCount", 999999);
        params.put("TypeID", 0);
        params.put("IsAll", true);
        params.put("Language", "en_US");
        String reply = call("GetDeviceList", params);
        Application.getInstance().cacheArray(new JSONObject(reply).getJSONArray("arr"), reply);

        // A new process keeps the stored settings but not the static cache.
        Field cached = Application.class.getDeclaredField("cachedArray");
        cached.setAccessible(true);
        cached.set(null, null);
        JSONArray devices = Application.getCachedArray();
        assertEquals(2, devices.length());
        assertEquals("Truck 01", devices.getJSONObject(0).getString("name"));
    }
}
