/*
 * Exercises the Settings tab of PageActivity: the unit icons that store Kbps or Mbps, the external
 * and internal IP labels, the no-connection toast, and the auto-check switch with its interval
 * choice and AlarmManager alarm. Each test opens the page and selects tab 2 through
 * AppTestSupport. Results are read from preferences and from Robolectric's alarm, service, toast
 * and notification shadows.
 */
package com.zennolin.speedtest;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.models.AlarmReceiver;
import com.zennolin.speedtest.services.SpeedIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    /**
     * Returns the drawable resource id of the ImageView with the given id, used to tell selected
     * icons from unselected ones.
     */
    private static int icon(PageActivity page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(PageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void unitIconsStoreTheUnitAndResultPageFollows() {
        PageActivity page = AppTestSupport.startPage();
        AppTestSupport.selectTab(page, 2);

        // Each unit icon stores its unit and swaps both icons between the _s (selected) and _un
        // (unselected) drawables.
        page.findViewById(R.id.imageViewKmps).performClick();
        assertEquals("Kbps", SharedPreferenceManager.getSpeedUnit(page));
        assertEquals(R.drawable.kbps_s, icon(page, R.id.imageViewKmps));
        assertEquals(R.drawable.mbps_un, icon(page, R.id.imageViewMbps));
        page.findViewById(R.id.imageViewMbps).performClick();
        assertEquals("Mbps", SharedPreferenceManager.getSpeedUnit(page));
        assertEquals(R.drawable.mbps_s, icon(page, R.id.imageViewMbps));
        assertEquals(R.drawable.kbps_un, icon(page, R.id.imageViewKmps));

        // The Result tab, opened after the change, labels its headline in the stored unit.
        page.findViewById(R.id.imageViewKmps).performClick();
        AppTestSupport.selectTab(page, 1);
        assertEquals("KBPS", text(page, R.id.tvResultDownLoadMBPS));
    }

    @Test
    public void showsExternalAndInternalIp() throws Exception {
        PageActivity page = AppTestSupport.startPage();
        AppTestSupport.selectTab(page, 2);
        // The external IP label fills later, so the test idles until it reads 127.0.0.1.
        AppTestSupport.idleUntil(() -> text(page, R.id.tvSettingExternalIPValue).equals("127.0.0.1"));
        // Apart from the null case, the label must hold four dotted groups of one to three digits
        // that do not start with 127.
        String internal = text(page, R.id.tvSettingInternalIPValue);
        // "null" when the machine has no non-loopback IPv4 interface.
        assertTrue(internal, internal.equals("null")
                || internal.matches("\\d{1,3}(\\.\\d{1,3}){3}") && !internal.startsWith("127."));
    }

    @Test
    public void noConnectionShowsToast() {
        PageActivity page = AppTestSupport.startPage();
        // Network info is cleared before the Settings tab is opened, so the toast comes from
        // opening that tab.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppTestSupport.selectTab(page, 2);
        assertTrue(ShadowToast.showedToast("No network Connection!"));
    }

    @Test
    public void autoCheckSchedulesAndCancelsTheAlarm() {
        PageActivity page = AppTestSupport.startPage();
        AppTestSupport.selectTab(page, 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        Switch autoCheck = page.findViewById(R.id.switchSpeedCheck);
        // Auto-check starts on, with a repeating alarm every 30 minutes expressed in milliseconds.
        assertTrue(autoCheck.isChecked());
        assertEquals(30 * 60000L, alarms.peekNextScheduledAlarm().interval);

        autoCheck.setChecked(false);
        // Clearing started services makes the next service found come from turning the switch back
        // on.
        shadowOf(page.getApplication()).clearStartedServices();
        autoCheck.setChecked(true);
        assertEquals(SpeedIntentService.class.getName(),
                shadowOf(page.getApplication()).getNextStartedService().getComponent().getClassName());
        page.findViewById(R.id.radioBtn5min).performClick();
        AppTestSupport.idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Choosing 5 minutes replaces the alarm with a 5-minute interval whose PendingIntent
        // targets AlarmReceiver. It also stores 5 and shows the matching toast.
        assertEquals(5 * 60000L, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(5, SharedPreferenceManager.getInterval(page));
        assertEquals(page.getString(R.string.update_speed_in_every_5_minutes), ShadowToast.getTextOfLatestToast());

        // A notification with id 1 is posted so the test can see that switching auto-check off
        // removes it along with the alarm.
        nm.notify(1, new Notification.Builder(page, "speed").setSmallIcon(R.drawable.wifi).build());
        autoCheck.setChecked(false);
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(nm).getNotification(1));
    }
}
