package com.zennolin.speedtest;

import android.Manifest;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.zennolin.speedtest.activities.PageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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

    /**
     * Taps tab index and lets the pager's scroll finish as the next frames would on a device
     * (Robolectric draws no frames), so pages beyond the offscreen limit are dropped.
     */
    static void selectTab(PageActivity page, int index) {
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = page.findViewById(R.id.pager);
        pager.computeScroll(); // scrolls to the end position
        pager.computeScroll(); // scroller finished: completes the scroll
        idle();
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
