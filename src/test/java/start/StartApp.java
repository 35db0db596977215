/*
 * Launches the app by hand against a local TrackingPlatform on the port from the platform.port
 * system property, or 0 when it is unset. It builds Loading and idles the main looper for two
 * seconds so the splash can start its next screen. It then builds that screen from the started
 * intent and prints its class and visible texts. The platform is stopped at the end.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.activity.Loading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import platform.TrackingPlatform;

/**
 * The README's start command: starts the stand-in platform, launches the LAUNCHER activity as the
 * host would, lets the splash pass and prints the screen it reaches with its visible texts.
 * Excluded from the test run; started by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // getPort reports the port the platform actually uses, and that port is printed so it can
        // be entered as the server.
        TrackingPlatform platform = new TrackingPlatform(Integer.getInteger("platform.port", 0)).start();
        System.out.println("Tracking platform stand-in: type 127.0.0.1:" + platform.getPort() + " as the server");
        Robolectric.buildActivity(Loading.class).setup();
        // Two seconds of looper time let the splash's delayed start run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent's class is loaded by name and built with that same intent, so its
        // extras reach the screen.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs the work posted during setup so that loaded texts are present before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        platform.stop();
    }

    /**
     * Prints visible text depth-first, and a hidden view hides its whole subtree. An EditText
     * prints as its text in brackets followed by its hint, or nothing when there is no hint. Other
     * TextViews print only when non-empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText)
            System.out.println("  [" + ((EditText) view).getText() + "] " + (((EditText) view).getHint() == null ? "" : ((EditText) view).getHint()));
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
