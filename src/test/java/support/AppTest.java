/*
 * Base class for Robolectric tests that drive the app's screens against a local TrackingPlatform.
 * newProcess resets the app's static state and points ConfigStore at the platform; stopPlatform
 * closes leftover screens and stops the platform. In between, subclasses move through screens with
 * signIn, nextScreen and open, send requests with call, and use waitFor, settle and waitForToast
 * to let the main looper and background threads catch up. openScreens is filled by lifecycle
 * callbacks and read at teardown, so every screen a test opens is closed afterwards, however it
 * was started.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.activity.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
    /**
     * Created and started in newProcess and stopped in stopPlatform; its port is read again by
     * signIn.
     */
    protected TrackingPlatform platform;
    /** Screens the test opened and left open, with whether each is still resumed. */
    private final Map<Activity, Boolean> openScreens = new java.util.LinkedHashMap<Activity, Boolean>();

    @Before
    public void newProcess() throws Exception {
        // Nulled before store() is first called below, so the server settings are written after
        // the reset rather than lost to it.
        clearStatic(ConfigStore.class, "instance");
        clearStatic(Application.class, "cachedArray");
        Application.userTree = new java.util.ArrayList();
        Application.usersById = new HashMap();
        Application.deviceListDirty = false;
        // The pay answers are static, so a value one test sets would otherwise carry into the
        // next.
        com.tencent.mm.opensdk.openapi.WXAPIFactory.setPayAnswerForTest(-2);
        com.alipay.sdk.app.PayTask.setResultStatusForTest("6001");
        // The static map is cleared in place, so the class keeps the same map object but no
        // entries from the last test.
        Field commanders = device.DeviceCommander.class.getDeclaredField("instances");
        commanders.setAccessible(true);
        ((Map) commanders.get(null)).clear();
        // The field is a primitive int, so it is reset with setInt; clearStatic's set(null, null)
        // would throw IllegalArgumentException on it.
        Field mapType = MapViewFragment.class.getDeclaredField("cachedMapType");
        mapType.setAccessible(true);
        mapType.setInt(null, 0);
        // Registered before any screen starts, so every activity is recorded. Created and paused
        // mark it not resumed, resumed marks it resumed, and destroyed drops it. Started and
        // stopped change nothing, because teardown only needs to know whether to pause.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, android.os.Bundle state) {
                openScreens.put(activity, false);
            }

            public void onActivityResumed(Activity activity) {
                openScreens.put(activity, true);
            }

            public void onActivityPaused(Activity activity) {
                openScreens.put(activity, false);
            }

            public void onActivityDestroyed(Activity activity) {
                openScreens.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {
            }
        });
        // The server address can only be stored after start, because the port is read from the
        // running platform.
        platform = new TrackingPlatform(0).start();
        platform.routeFixedUrls();
        // Same host:port that signIn types into the Login server field.
        store().setServer("127.0.0.1:" + platform.getPort());
        store().setServerPath(platform.getServiceUrl());
    }

    /**
     * Walks a copy, because callActivityOnDestroy runs onActivityDestroyed, which removes the
     * entry from openScreens during the loop. Only resumed screens are paused first, so each
     * screen goes through pause and then destroy.
     */
    @After
    public void stopPlatform() {
        // Screens left open would keep polling into the next test, as they would in one process.
        for (Map.Entry<Activity, Boolean> screen : new java.util.ArrayList<Map.Entry<Activity, Boolean>>(openScreens.entrySet())) {
            try {
                if (screen.getValue())
                    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen.getKey());
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen.getKey());
            } catch (RuntimeException e) {
                // a screen that cannot close cleanly here is left as it is
            }
        }
        // Login stores consent, which installs the app's crash handler; the next test starts clean.
        Thread.setDefaultUncaughtExceptionHandler(null);
        platform.stop();
        // Proxy settings are JVM-wide system properties, so they would otherwise reach the next
        // test's connections.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Sets a static reference field to null through reflection. It throws NoSuchFieldException if
     * the field is renamed, and it suits only non-primitive fields.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Calls getInstance every time instead of caching, so it always follows the reset done in
     * newProcess.
     */
    protected static ConfigStore store() {
        return ConfigStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Returns quietly on timeout or interrupt, so callers must check or assert the condition
        // themselves. Each round idles the looper, then sleeps 20 ms so background threads can
        // post their results.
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

    /** Lets background work the last step started (a request, Login's path refresh) finish. */
    protected static void settle() {
        // A fixed one-second pause, then a single idle. Work that takes longer, or that posts
        // again after that idle, is not waited for.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one request the way the screens do and waits for the listener on the main thread. */
    protected static String call(String method, Map<String, Object> params) {
        // A one-element array lets the lambda write the reply. "pending" means no answer yet, so a
        // timeout after ten seconds, or a reply that is exactly "pending", returns "pending".
        final String[] reply = { "pending" };
        WebServiceClient client = new WebServiceClient(RuntimeEnvironment.getApplication(), 0, false, method);
        client.addListener((name, id, response) -> reply[0] = response);
        client.requestAsync(params);
        waitFor(() -> !"pending".equals(reply[0]));
        return reply[0];
    }

    /** Signs in on the Login screen as a user would and returns the screen it opens. */
    protected Intent signIn(String account, String password, boolean byDevice) {
        // setup() takes the screen through create, start and resume, so the lifecycle callbacks
        // record it and stopPlatform closes it.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // byDevice picks tab 1, otherwise tab 0.
        login.getTabHost().setCurrentTab(byDevice ? 1 : 0);
        ((EditText) login.findViewById(R.id.editText_Server)).setText("127.0.0.1:" + platform.getPort());
        ((EditText) login.findViewById(R.id.editText_UserName)).setText(account);
        ((EditText) login.findViewById(R.id.editText_Password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return nextScreen();
    }

    /** Waits for the next screen the app starts. */
    protected static Intent nextScreen() {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each intent is returned once.
        // If none arrives within ten seconds, null is returned.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen an intent names, as the system would. */
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component: an implicit intent has none, and getComponent would
        // return null here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of a view in one row of a list, as its adapter draws it. */
    protected static String row(android.widget.ListView list, int position, int id) {
        // Asks the adapter for a fresh row with no view to reuse, so the text comes from the
        // adapter's data even for rows that are not on screen.
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitForToast(text, 10);
    }

    /**
     * waitFor stops after ten seconds, so the outer loop repeats it until this deadline; 30
     * seconds means up to three rounds. The final assertEquals fails showing both the expected
     * text and the latest toast.
     */
    protected static void waitForToast(String text, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end)
            waitFor(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        org.junit.Assert.assertEquals(text, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Every view of a type in a view tree, each before the views it holds. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth-first: a matching group comes before its children, and children come in index
        // order.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * Keys and values alternate, so params("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key keeps its last value.
     */
    protected static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2)
            params.put((String) pairs[i], pairs[i + 1]);
        return params;
    }
}
