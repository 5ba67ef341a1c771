/*
 * Robolectric tests for the screens outside the main page flow: MainActivity, HomeActivity,
 * AboutUsActivity, AdPromptActivity, NativeAdsTest, a toast receiver and the two server list
 * adapters. Each test starts from freshApp with location granted and builds activities directly.
 * It drives them through clicks, key events and popup menus, using Robolectric shadows to read
 * started intents, dialogs and toasts. Small helpers open the overflow menu, read view text, check
 * ACTION_VIEW intents and press Back.
 */
package com.zennolin.speedtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennolin.speedtest.activities.AdPromptActivity;
import com.zennolin.speedtest.activities.CallPlayerComplete;
import com.zennolin.speedtest.activities.HomeActivity;
import com.zennolin.speedtest.activities.MainActivity;
import com.zennolin.speedtest.activities.NativeAdsTest;
import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.adapters.SpeedAdapter;
import com.zennolin.speedtest.adapters.SpeedTestAdapter;
import com.zennolin.speedtest.adapters.ViewPagerAdapter;
import com.zennolin.speedtest.fragments.ResultFragment;
import com.zennolin.speedtest.fragments.SettingFragment;
import com.zennolin.speedtest.fragments.SpeedTestFragment;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.models.SpeedTestDataItem;
import com.zennolin.speedtest.services.SettingBroadCastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.grantLocation();
    }

    /**
     * Runs the full setup lifecycle with a default Intent and no extras.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the overflow menu and picks the item id. */
    private static void menu(Activity activity, int id) {
        // The overflow button opens a PopupMenu; Robolectric tracks the latest one, whose item is
        // then fired by id without showing any UI.
        activity.findViewById(R.id.showOtherOption).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertView(Intent intent, String part) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Substring check only, for example "play.google.com" or "speedtest_pro"; the data string
        // serves as the failure message.
        assertTrue(intent.getDataString(), intent.getDataString().contains(part));
    }

    // 15
    @Test
    public void aboutUsFromMainMenuShowsVersionLabelPolicyAndCloses() {
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.action_aboutus);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // The started Intent is replayed into a fresh AboutUsActivity, since Robolectric only
        // records the launch.
        Activity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals("V1.0", text(root, R.id.appversion));
        assertEquals(app.getString(R.string.app_name), text(root, R.id.appPrivacyText));
        screen.findViewById(R.id.privacyClick).performClick();
        // The privacy link must open an http or https page in a viewer.
        assertView(shadowOf(screen).getNextStartedActivity(), "http");
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    // 16
    @Test
    public void mainActivitySwitchesAmongItsTabsAndRunsASpeedTest() throws Exception {
        // opened with an extra that is not tab_index
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("refresh", "")).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        FragmentManager fm = main.getSupportFragmentManager();
        // A banner child must already be attached after setup.
        assertTrue(((ViewGroup) main.findViewById(R.id.adsbanner)).getChildCount() > 0);
        // The overflow button is hidden at first; after the tab tour ending on tab_1 it must be
        // visible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.showOtherOption).getVisibility());

        // Visits result, then setting, then speed test, so the last selected tab is tab_1 and its
        // fragment is live for the click below.
        String[] tags = {"tab_2", "tab_3", "tab_1"};
        Class<?>[] types = {ResultFragment.class, SettingFragment.class, SpeedTestFragment.class};
        for (int i = 0; i < 3; i++) {
            tabs.setCurrentTabByTag(tags[i]);
            // Tab switches commit fragment transactions asynchronously; executing them lets
            // findFragmentByTag see the new fragment.
            fm.executePendingTransactions();
            assertTrue(types[i].isInstance(fm.findFragmentByTag(tags[i])));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.showOtherOption).getVisibility());

        fm.findFragmentByTag("tab_1").getView().findViewById(R.id.ivSpeedTestBegin).performClick();
        // The measurement finishes only after some looper turns, so the test waits up to 20
        // seconds for the result request.
        AppTestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Completion opens CallPlayerComplete for a result.
        assertEquals(CallPlayerComplete.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void mainActivityMenuOpensProStoreAndRestartsInFrench() {
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.action_remove_ads);
        assertView(shadowOf(main).getNextStartedActivity(), "speedtest_pro");

        menu(main, R.id.action_changeLang);
        // The language item opens a second popup; French is menu index 2, matching the LocaleUtils
        // order.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_french, 0);
        assertEquals(2, SharedPreferenceManager.getSelectedLang(app));
        // A language change starts a new MainActivity and finishes this one.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainActivityBackAsksToExitWithMoreAppsAndYes() {
        MainActivity main = start(MainActivity.class);
        AlertDialog prompt = back(main);
        assertEquals("Want to Exit from App?", shadowOf(prompt).getMessage().toString());
        // The positive button is the more-apps choice: it opens the store and keeps MainActivity
        // running, while the negative button is the one that exits.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertView(shadowOf(main).getNextStartedActivity(), "play.google.com");
        assertFalse(main.isFinishing());

        // A fresh Back press gives a new dialog, and its negative button finishes MainActivity.
        back(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertTrue(main.isFinishing());
    }

    private static AlertDialog back(Activity activity) {
        // Resetting first makes the latest dialog null unless this Back press opens one, which the
        // HomeActivity test relies on.
        ShadowAlertDialog.reset();
        // Both down and up are sent, since a real key press reaches onBackPressed only on key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // 17
    @Test
    public void homeActivityTabsPagerMenuLanguageAndPlainBack() {
        HomeActivity home = start(HomeActivity.class);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_3");
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab_3") instanceof SettingFragment);
        ViewPager pager = home.findViewById(R.id.pager);
        assertTrue(pager.getAdapter() instanceof ViewPagerAdapter);
        assertEquals(3, pager.getAdapter().getCount());

        home.findViewById(R.id.showOtherOption).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        popup.getMenu().performIdentifierAction(R.id.action_changeLang, 0);
        // Japanese is index 7 in the language order, and the restart goes to MainActivity rather
        // than HomeActivity.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_japanese, 0);
        assertEquals(7, SharedPreferenceManager.getSelectedLang(app));
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A fresh HomeActivity is used because the first one has already started a restart.
        HomeActivity other = start(HomeActivity.class);
        // HomeActivity shows no exit prompt: Back finishes it directly.
        assertNull(back(other));
        assertTrue(other.isFinishing());
    }

    // 18
    @Test
    public void adPromptShowsAdOpensMoreAppsAndCancelOrExitClose() {
        // PageActivity is started first because the exit button must finish it as well as the
        // prompt.
        PageActivity page = AppTestSupport.startPage();
        AdPromptActivity prompt = start(AdPromptActivity.class);
        prompt.findViewById(R.id.icon).performClick();
        assertView(shadowOf(prompt).getNextStartedActivity(), "play.google.com");
        ViewGroup bottom = prompt.findViewById(R.id.layoutBottom);
        // The bottom ad is added after a delay: no child right after setup, and one child once 500
        // ms of looper time passes.
        assertEquals(0, bottom.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, bottom.getChildCount());
        prompt.findViewById(R.id.Btn_Cancel).performClick();
        assertTrue(prompt.isFinishing());
        // Cancel closes only the prompt; Exit closes both the prompt and PageActivity.
        assertFalse(page.isFinishing());

        AdPromptActivity exit = start(AdPromptActivity.class);
        exit.findViewById(R.id.Btn_Exit).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(page.isFinishing());
    }

    // 19, 20, 21
    @Test
    public void nativeAdsTestOpensWithButtonsAndContainer() {
        View ads = start(NativeAdsTest.class).getWindow().getDecorView();
        assertEquals("Native Small", text(ads, R.id.native_small));
        assertEquals("Native Medium", text(ads, R.id.native_medium));
        assertEquals("Native Large", text(ads, R.id.native_large));
        assertNotNull(ads.findViewById(R.id.native_ads_view));
    }

    @Test
    public void settingBroadCastReceiverShowsItsToast() {
        new SettingBroadCastReceiver().onReceive(app, new Intent());
        assertEquals("Setting broad cast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverListAdaptersShowOneRowPerServer() {
        // Two servers, so the test can check the second row at position 1.
        List<SpeedTestDataItem> items = Arrays.asList(
                new SpeedTestDataItem("Paris", "Orange", "12"), new SpeedTestDataItem("Lyon", "Free", "40"));
        // Both adapters must bind the same row layout ids in the same way.
        for (BaseAdapter adapter : new BaseAdapter[]{new SpeedAdapter(app, items), new SpeedTestAdapter(app, items)}) {
            assertEquals(2, adapter.getCount());
            // A null convertView forces a new row to be inflated.
            View row = adapter.getView(1, null, null);
            assertEquals("Lyon", text(row, R.id.tvName));
            // The hoster gets a "Hosted By : " prefix, while name and distance are shown as
            // stored.
            assertEquals("Hosted By : Free", text(row, R.id.tvHoster));
            assertEquals("40", text(row, R.id.tvDistance));
        }
    }
}
