/*
 * Drives MapperActivity through route, which launches it with one key extra and returns the Intent
 * it started next. The tests cover each key's destination, the rate key that keeps MapperActivity
 * open with a dialog, and the fallbacks for a missing settings screen and for a missing or unknown
 * key. They also check the three page keys, which set a preference flag that PageActivity
 * consumes.
 */
package com.zennolin.speedtest;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.managers.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import app.fcm.MapperUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapperActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last MapperActivity built by route, kept so a test can inspect it afterwards.
     */
    private MapperActivity mapper;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @Test
    public void eachKeyStartsItsScreenOrAction() {
        // The splash key is upper-cased here, so the lookup must ignore case.
        assertEquals(SplashActivityV3.class.getName(), route(MapperUtils.LAUNCH_SPLASH.toUpperCase()).getComponent().getClassName());
        assertEquals(PageActivity.class.getName(), route(MapperUtils.gcmAppLaunch).getComponent().getClassName());
        assertEquals(Intent.ACTION_SENDTO, route(MapperUtils.gcmFeedbackApp).getAction());
        assertEquals(Intent.ACTION_VIEW, route(MapperUtils.gcmMoreApp).getAction());
        assertEquals(Intent.ACTION_CHOOSER, route(MapperUtils.gcmShareApp).getAction());
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, route(MapperUtils.DL_OS_Update).getAction());
        // Remove-ads starts no activity; its prompt is detected only through the AHandler log
        // line.
        assertNull(route(MapperUtils.gcmRemoveAds));
        assertTrue(ShadowLog.getLogsForTag("AHandler").stream().anyMatch(l -> l.msg.equals("showRemoveAdsPrompt")));
    }

    @Test
    public void rateShowsPromptAndKeepsMapperOpen() {
        assertNull(route(MapperUtils.gcmRateApp));
        // The rate key shows a dialog instead of starting an activity, and MapperActivity stays
        // open to host it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(mapper.isFinishing());
    }

    @Test
    public void osUpdateWithoutSettingsScreenOpensPage() {
        // With activity checking on, Robolectric rejects intents that no activity resolves, so the
        // device-info settings intent cannot start and PageActivity is opened instead.
        shadowOf(app).checkActivities(true);
        assertEquals(PageActivity.class.getName(), route(MapperUtils.DL_OS_Update).getComponent().getClassName());
    }

    @Test
    public void noOrUnknownKeyOpensSplash() {
        assertEquals(SplashActivityV3.class.getName(), route(null).getComponent().getClassName());
        assertEquals(SplashActivityV3.class.getName(), route("no_such_key").getComponent().getClassName());
    }

    @Test
    public void pageKeysStoreFlagAndPageOpensOnThatPageAndClearsIt() {
        AppTestSupport.grantLocation();
        String[] keys = {MapperUtils.SPEED_TEST, MapperUtils.RESULT, MapperUtils.SETTING};
        // Flag readers in the same order as keys: index 0 is the speed test page, 1 the result
        // page, 2 the setting page.
        BooleanSupplier[] flags = {() -> SharedPreferenceManager.getFragment_1(app),
                () -> SharedPreferenceManager.getFragment_2(app), () -> SharedPreferenceManager.getFragment_3(app)};
        for (int page = 0; page < 3; page++) {
            Intent next = route(keys[page]);
            assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
            // Routing stores the page flag before PageActivity runs; opening PageActivity then
            // selects that pager item and clears the flag.
            assertTrue(keys[page], flags[page].getAsBoolean());
            PageActivity opened = Robolectric.buildActivity(PageActivity.class, next).setup().get();
            AppTestSupport.idle();
            assertEquals(keys[page], page, ((ViewPager) opened.findViewById(R.id.pager)).getCurrentItem());
            assertFalse(keys[page], flags[page].getAsBoolean());
        }
    }

    /** Starts MapperActivity with the key as its extra (none for null); returns the Intent it started, if any. */
    private Intent route(String key) {
        Intent intent = new Intent(app, MapperActivity.class);
        if (key != null)
            intent.putExtra(MapperUtils.keyValue, key);
        mapper = Robolectric.buildActivity(MapperActivity.class, intent).setup().get();
        AppTestSupport.idle();
        // Only the rate key keeps MapperActivity open, and every other key, null included, must
        // finish it; the key serves as the failure message.
        assertEquals(key, key != null && key.equals(MapperUtils.gcmRateApp), !mapper.isFinishing());
        // Null when MapperActivity started nothing.
        return shadowOf(app).getNextStartedActivity();
    }
}
