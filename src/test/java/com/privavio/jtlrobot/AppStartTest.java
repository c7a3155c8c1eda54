/*
 * Starts the app the way the launcher does and checks the splash timing under Robolectric. The
 * launcher screen must be LoadingActivity with its loading_bg animation running, and no other
 * screen may start before 4 seconds have passed. Once the main looper moves past that mark, the
 * next started intent must name MainActivity and the splash must be finishing.
 */
package com.privavio.jtlrobot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does: the splash runs its animation for 4 seconds, then the main menu shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashThenMainMenu() throws Exception {
        RobotHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the package's launch intent rather than naming
        // LoadingActivity, so a changed launcher entry fails here too.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Read before setup, so the 4-second limit is measured from the start of the splash and
        // not from the first looper idle.
        long started = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) splash.findViewById(R.id.loading_bg)).getBackground();
        System.out.println("Showing: " + splash.getClass().getSimpleName() + ", loadingbg running: " + animation.isRunning());
        assertEquals(LoadingActivity.class, splash.getClass());
        assertTrue(animation.isRunning());

        // Idles up to 3999 ms after start. For example, if setup had used 50 ms of uptime, it
        // idles 3949 ms, and nothing may have been started yet.
        ShadowLooper.idleMainLooper(started + 3999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Another 100 ms crosses the 4000 ms mark, by which the main menu intent must exist.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Showing: " + main.getClass().getSimpleName());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class, main.getClass());
    }
}
