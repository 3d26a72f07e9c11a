/*
 * Checks how the app starts. The test reads the launcher activity from the manifest, starts it
 * with the launch intent, and moves the main looper clock to pin down when the timed handoff to
 * SplashActivity happens.
 */
package io.soft.videovoicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.soft.videovoicechanger.Splash_Exit.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the manifest's launcher activity, as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenOpensSplashActivityTwoSecondsAfterNoAd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Found through the package manager, so the test follows whatever activity the manifest
        // names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // At 1.9 s nothing has been started and the splash is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // After 200 ms more, 2.1 s in all, the handoff has happened, so its delay lies between 1.9
        // and 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The extra marks this start as coming from the launcher splash.
        assertTrue(next.getBooleanExtra("fromSplash", false));
        assertTrue(splash.isFinishing());
    }
}
