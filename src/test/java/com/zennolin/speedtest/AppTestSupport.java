package com.zennolin.speedtest;

import android.Manifest;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zennolin.speedtest.activities.PageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import speedtestserver.SpeedTestServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a clean app state, the stand-in server, the permissions and waiting.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Clears the app's static state and preferences and brings up the stand-in server. */
    static void freshApp() throws Exception {
        SpeedTestServer.start();
        PageActivity.isBeginTest = true;
        PageActivity.object = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** PageActivity as a user with the location permissions granted sees it. */
    static PageActivity startPage() {
        grantLocation();
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        idle();
        return page;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("timed out waiting", done.getAsBoolean());
    }
}
