package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fw.gps.util.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.map.MapViewFragment;
import app.util.ConfigStore;
import app.util.WebServiceClient;
import platform.TrackingPlatform;

/**
 * Each test is a new process: the app's static caches are dropped (Robolectric keeps loaded
 * classes between tests) and a fresh stand-in platform runs, its service URL stored as Login
 * stores what getapp.aspx answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected TrackingPlatform platform;

    @Before
    public void newProcess() throws Exception {
        clearStatic(ConfigStore.class, "instance");
        clearStatic(Application.class, "cachedArray");
        Field mapType = MapViewFragment.class.getDeclaredField("cachedMapType");
        mapType.setAccessible(true);
        mapType.setInt(null, 0);
        platform = new TrackingPlatform(0).start();
        store().setServer("127.0.0.1:" + platform.getPort());
        store().setServerPath(platform.getServiceUrl());
    }

    @After
    public void stopPlatform() {
        platform.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static ConfigStore store() {
        return ConfigStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Sends one request the way the screens do and waits for the listener on the main thread. */
    protected static String call(String method, Map<String, Object> params) {
        final String[] reply = { "pending" };
        WebServiceClient client = new WebServiceClient(RuntimeEnvironment.getApplication(), 0, false, method);
        client.addListener((name, id, response) -> reply[0] = response);
        client.requestAsync(params);
        waitFor(() -> !"pending".equals(reply[0]));
        return reply[0];
    }

    protected static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2)
            params.put((String) pairs[i], pairs[i + 1]);
        return params;
    }
}
