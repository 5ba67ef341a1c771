/*
 * Runs the alarm-driven background check end to end under Robolectric: the receiver's started
 * Intent is replayed into SpeedIntentService, which measures against the server freshApp starts,
 * and the resulting notification 1 is inflated so its text, channel, toast and buttons can be
 * checked. setUp puts the upload sample on disk first, and both tests begin with
 * alarmNotification.
 */
package com.zennolin.speedtest;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.models.AlarmReceiver;
import com.zennolin.speedtest.services.SpeedIntentService;
import com.zennolin.speedtest.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in alarmNotification and read later to find the channel of the service's foreground
     * notification.
     */
    private SpeedIntentService service;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // The folder must exist before copyAssets writes the sample into it.
        Utility.MakeFolder();
        Utility.copyAssets(app);
    }

    /** Alarm, then the service it starts, run for real; returns notification 1's view (mb* icon: loopback is fast). */
    private View alarmNotification() throws Exception {
        new AlarmReceiver().onReceive(app, new Intent());
        // Robolectric records started services instead of running them, so the test takes the
        // Intent and drives the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SpeedIntentService.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getStringExtra("refresh"));
        // handleIntent runs onHandleIntent on the test thread, so the measurement happens here.
        service = Robolectric.buildIntentService(SpeedIntentService.class, started).create().handleIntent().get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Pumps the main looper until notification 1 exists with a custom content view, or fails
        // after 20 seconds.
        AppTestSupport.idleUntil(() -> nm.getNotification(1) != null && nm.getNotification(1).contentView != null);
        Notification n = nm.getNotification(1);
        String icon = app.getResources().getResourceEntryName(n.getSmallIcon().getResId());
        assertTrue(icon, icon.startsWith("mb"));
        // Inflates the RemoteViews into a throwaway parent so its views can be read and clicked.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void alarmMeasuresOverTheServerAndNotifiesInMbps() throws Exception {
        View content = alarmNotification();
        assertEquals("Download/Upload", ((TextView) content.findViewById(R.id.title)).getText().toString());
        // Matches, for example, "12.5/3 Mbps": two numbers with optional fractions, in
        // Download/Upload order.
        assertTrue(((TextView) content.findViewById(R.id.text)).getText().toString()
                .matches("\\d+(\\.\\d+)?/\\d+(\\.\\d+)? Mbps"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted on Android O or later needs a registered channel, so the channel
        // of the foreground notification must exist.
        assertNotNull(nm.getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.updatedsuccessfully)));
    }

    @Test
    public void refreshButtonRunsANewCheckAndSettingsButtonOpensTheSettingTab() throws Exception {
        View content = alarmNotification();

        // Clicking a RemoteViews view fires its pending intent; refresh must restart the service
        // with the refresh extra and toast the updating message.
        content.findViewById(R.id.ivRefresh).performClick();
        AppTestSupport.idle();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(SpeedIntentService.class.getName(), again.getComponent().getClassName());
        assertNotNull(again.getStringExtra("refresh"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.updating_internetspeed)));

        content.findViewById(R.id.ivSetting).performClick();
        // tab_index travels as the string "2", and PageActivity must turn it into pager item 2.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("2", settings.getStringExtra("tab_index"));
        AppTestSupport.grantLocation();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, settings).setup().get();
        AppTestSupport.idle();
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
    }
}
