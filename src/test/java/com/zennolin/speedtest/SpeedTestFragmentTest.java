/*
 * Runs the speed-test screen of PageActivity end to end under Robolectric. Tapping begin is
 * expected to store one row with positive download and upload, save the download speed and a ping,
 * and open CallPlayerComplete, whose result moves the pager to the Result tab. Other tests cover
 * no connection, Kbps display on wifi, leaving the page mid-test, a failed download against a
 * one-shot local socket, the meter's limit, the city from a shadowed Geocoder, and the
 * location-settings dialog. CallPlayerComplete.DOWNLOAD and SpeedTestServer.lastUploadBytes are
 * static values shared across tests, reset where a test depends on a fresh value.
 */
package com.zennolin.speedtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolin.speedtest.activities.CallPlayerComplete;
import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.database.SpeedTestDBAdapter;
import com.zennolin.speedtest.fragments.SpeedTestFragment;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.models.SpeedDataItem;
import com.zennolin.speedtest.utils.AppUtil;
import com.zennolin.speedtest.utils.SpeedMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import speedtestserver.SpeedTestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @Test
    public void beginRunsTheTestStoresItAndOpensTheResultPage() throws Exception {
        PageActivity page = AppTestSupport.startPage();
        // Cleared so the later check sees only this run's upload, which is expected to be exactly
        // 1024 * 1024 bytes.
        SpeedTestServer.lastUploadBytes = 0;
        page.findViewById(R.id.ivSpeedTestBegin).performClick();
        ShadowActivity shadowPage = shadowOf(page);
        // The test completes asynchronously, and the wait ends once the page starts an activity
        // for result.
        AppTestSupport.idleUntil(() -> shadowPage.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult started = shadowPage.getNextStartedActivityForResult();
        assertEquals(CallPlayerComplete.class.getName(), started.intent.getComponent().getClassName());
        List<SpeedDataItem> rows = new SpeedTestDBAdapter(page).getSpeedList();
        assertEquals(1, rows.size());
        assertTrue(AppUtil.convertToDouble(rows.get(0).getDownloadSpeed()) > 0);
        assertTrue(AppUtil.convertToDouble(rows.get(0).getUploadSpeed()) > 0);
        // The stored row's download text and the saved download preference must match exactly.
        assertEquals(rows.get(0).getDownloadSpeed(), SharedPreferenceManager.getDownloadSpeed(page));
        assertFalse(SharedPreferenceManager.getPingSpeed(page).isEmpty());
        assertTrue(CallPlayerComplete.DOWNLOAD.endsWith(" MBPS"));
        assertEquals(1024 * 1024, SpeedTestServer.lastUploadBytes);

        // CallPlayerComplete is built from the page's own intent, and its OK button finishes it.
        // Its result code and intent are fed back to the page, which then shows pager item 1.
        Activity complete = Robolectric.buildActivity(CallPlayerComplete.class, started.intent).setup().get();
        assertEquals(CallPlayerComplete.DOWNLOAD, ((TextView) complete.findViewById(R.id.tvCompleteDownload)).getText().toString());
        complete.findViewById(R.id.btnCompleteOk).performClick();
        assertTrue(complete.isFinishing());
        shadowPage.receiveResult(started.intent, shadowOf(complete).getResultCode(), shadowOf(complete).getResultIntent());
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void withoutAConnectionNoTestStarts() {
        PageActivity page = AppTestSupport.startPage();
        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, begin shows a toast and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.findViewById(R.id.ivSpeedTestBegin).performClick();
        AppTestSupport.idle();
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void onWifiTheStoredDownloadIsTheOneShownInKbps() throws Exception {
        SharedPreferenceManager.setSpeedUnit("Kbps", RuntimeEnvironment.getApplication());
        PageActivity page = AppTestSupport.startPage();
        // Wifi network info is installed after setup and before begin is tapped.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page.findViewById(R.id.ivSpeedTestBegin).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null);

        double shownKbps = AppUtil.convertToDouble(((TextView) page.findViewById(R.id.tvSpeedTestDownloalValue)).getText().toString());
        // The stored download is in Mbps while the label shows Kbps, so the shown value divided by
        // 1024 must match it within 0.01. For example, a label of 2048 means 2 stored.
        assertEquals(shownKbps / 1024, AppUtil.convertToDouble(SharedPreferenceManager.getDownloadSpeed(page)), 0.01);
    }

    @Test
    public void leavingThePageMidTestKeepsTheResultInTheUnitItWasShownIn() throws Exception {
        SharedPreferenceManager.setSpeedUnit("Kbps", RuntimeEnvironment.getApplication());
        AppTestSupport.grantLocation();
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class).setup();
        PageActivity page = controller.get();
        AppTestSupport.idle();
        // Cleared so the value checked below can only come from this run.
        CallPlayerComplete.DOWNLOAD = null;
        page.findViewById(R.id.ivSpeedTestBegin).performClick();
        // The unit changes to Mbps after the test has started, and the page is then destroyed. The
        // finished test must still record its download in KBPS, the unit it was shown in, and
        // start no activity.
        SharedPreferenceManager.setSpeedUnit("Mbps", page);
        controller.pause().stop().destroy();

        SpeedTestDBAdapter db = new SpeedTestDBAdapter(RuntimeEnvironment.getApplication());
        // The test keeps running after destroy, and the wait ends when its row reaches the
        // database.
        AppTestSupport.idleUntil(() -> !db.getSpeedList().isEmpty());
        assertTrue(CallPlayerComplete.DOWNLOAD, CallPlayerComplete.DOWNLOAD.endsWith(" KBPS"));
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedDownloadEndsTheTestWithAToastAndSavesNothing() throws Exception {
        // answers the ping, then closes, so the download that follows is refused
        ServerSocket once = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The server accepts one connection only, and closing the server socket right after that
        // makes any later connection be refused. It reads request lines up to the blank line that
        // ends the headers, then answers with an empty 200.
        new Thread(() -> {
            try (ServerSocket server = once; Socket socket = server.accept()) {
                server.close();
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) { }
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            } catch (IOException ignored) {
            }
        }).start();
        PageActivity page = AppTestSupport.startPage();
        // downloadURL is replaced by reflection on the SpeedTestFragment so the download goes to
        // the one-shot server's port.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments())
            if (fragment instanceof SpeedTestFragment)
                ReflectionHelpers.setField(fragment, "downloadURL", "http://speedtest-host.example:" + once.getLocalPort() + "/speedtest/once.txt");
        // Counting toasts first lets the wait end on the toast this run shows, not on an earlier
        // one.
        int toasts = ShadowToast.shownToastCount();
        page.findViewById(R.id.ivSpeedTestBegin).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1);

        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        // After the failure the try-again button is visible, and no row or result activity exists.
        assertEquals(View.VISIBLE, page.findViewById(R.id.buttonTestAgain).getVisibility());
        assertTrue(new SpeedTestDBAdapter(page).getSpeedList().isEmpty());
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void meterNeedleStaysAtTheDialsEndAbove100() {
        PageActivity page = AppTestSupport.startPage();
        ViewGroup holder = page.findViewById(R.id.llSpeedTestMeter);
        // The meter is taken as the last child of its holder.
        SpeedMeter meter = (SpeedMeter) holder.getChildAt(holder.getChildCount() - 1);
        // Readings of 50 and then 150 are passed as the speed times 1024 with their labels. Above
        // 100, angle_of_deviation, read by reflection, is expected to stay at 220.
        meter.calculateAngleOfDeviation(50 * 1024, "50");
        meter.calculateAngleOfDeviation(150 * 1024, "150");
        assertEquals(220f, (float) ReflectionHelpers.getField(meter, "angle_of_deviation"), 0.01f);
    }

    /** A Geocoder that knows one city, as the device's geocoding service would answer. */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setLocality(latitude == 48.85 && longitude == 2.35 ? "Paris" : "Elsewhere");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ParisGeocoder.class)
    public void showsTheCityOfTheLastNetworkLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        // The network provider is enabled with a last known location at those coordinates. The
        // city label fills later, so the test waits for Paris.
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        PageActivity page = AppTestSupport.startPage();
        TextView city = page.findViewById(R.id.tvSpeedTestCity);
        AppTestSupport.idleUntil(() -> "Paris".contentEquals(city.getText()));
    }

    @Test
    public void withNoLocationAndGpsOffTheSettingsDialogOffersToStopAsking() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled and no network location, setup is expected to show the SETTINGS
        // dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);

        PageActivity page = AppTestSupport.startPage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SETTINGS", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The positive button opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle();
        // The neutral button sets the stored dialog flag to false. After reset clears recorded
        // dialogs, a page set up afresh shows no alert dialog.
        assertFalse(SharedPreferenceManager.getIsDialogOpen(page));
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(PageActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
