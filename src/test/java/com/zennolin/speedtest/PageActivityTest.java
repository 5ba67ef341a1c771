/*
 * Drives PageActivity under Robolectric through what a user can do with it: entering from the
 * splash screen, answering the location-permission request, switching tabs and the pager, pressing
 * the back key, and using the overflow and language menus. Each test starts from
 * AppTestSupport.freshApp(), and most tests open the page with AppTestSupport.startPage().
 * Permission, dialog, popup and intent effects are read through Robolectric shadows. The private
 * helpers at the end fire a popup item's listener, send a back key and build an expected icon
 * tint. The JVM default locale is restored after every test because the language test changes it.
 */
package com.zennolin.speedtest;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.database.SpeedTestDBAdapter;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Locale;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    /**
     * Coarse then fine location, the order that the grant-result arrays in the permission test
     * follow index for index.
     */
    private static final String[] PERMS = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    /**
     * Locale.setDefault changes the whole JVM, and the language test leaves it at French.
     * Resetting it to US keeps the English string assertions in later tests valid.
     */
    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void splashOpensPageWithTabsPagerBannerAndMenuButton() {
        // Location is granted before the splash runs, and the test then expects the splash to
        // start PageActivity directly.
        AppTestSupport.grantLocation();
        SplashActivityV3 splash = Robolectric.setupActivity(SplashActivityV3.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
        // The page is built from the splash's own intent, so it receives whatever extras the
        // splash put there.
        PageActivity page = Robolectric.buildActivity(PageActivity.class, next).setup().get();
        AppTestSupport.idle();
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++)
            assertNotNull(tabs.getTabAt(i).getIcon());
        assertEquals(3, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
        // The ad banner container must hold at least one child view once the page is set up and
        // idled.
        assertTrue(((ViewGroup) page.findViewById(R.id.adsbanner)).getChildCount() > 0);
    }

    @Test
    public void refusalWithRationaleShowsDialogWhoseCancelCloses_grantBuildsTabs() {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Setup alone issues the location permission request with request code 1, and the results
        // below reuse that code.
        assertEquals(1, shadowOf(page).getLastRequestedPermission().requestCode);
        // With rationale allowed for fine location, denying both permissions is expected to show
        // the dialog whose title is checked next.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        page.onRequestPermissionsResult(1, PERMS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You Are Not Open The Permission", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button is expected to finish the page itself, not only dismiss the dialog.
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertTrue(page.isFinishing());

        PageActivity granted = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Without a grant the tabs are not built at setup. They appear only after a granted result
        // arrives.
        assertEquals(0, ((TabLayout) granted.findViewById(R.id.tabLayout)).getTabCount());
        // grantLocation runs before the result callback, so any permission check the activity
        // makes at that point also succeeds.
        AppTestSupport.grantLocation();
        granted.onRequestPermissionsResult(1, PERMS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        AppTestSupport.idle();
        assertEquals(3, ((TabLayout) granted.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void tabsMovePagerTintIconsAndBroadcast() {
        PageActivity page = AppTestSupport.startPage();
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        ViewPager pager = page.findViewById(R.id.pager);
        // The download speed is saved before the Result tab is selected, so the headline filled on
        // selection reads 7.5.
        SharedPreferenceManager.setDownloadSpeed("7.5", page);

        tabs.getTabAt(1).select();
        AppTestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("7.5", ((TextView) page.findViewById(R.id.tvResultDownLoadValue)).getText().toString());
        // Only the selected tab's icon gets the #ffffff tint, and unselected icons get #8d8d8f.
        assertEquals(tint("#ffffff"), tabs.getTabAt(1).getIcon().getColorFilter());
        assertEquals(tint("#8d8d8f"), tabs.getTabAt(0).getIcon().getColorFilter());

        tabs.getTabAt(2).select();
        AppTestSupport.idle();
        assertEquals(2, pager.getCurrentItem());
        // Selecting the Settings tab is expected to send a broadcast through the application with
        // action BROAD_SETTING.
        assertTrue(shadowOf(page.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppConstants.BROAD_SETTING.equals(i.getAction())));

        pager.setCurrentItem(0); // swipe back
        AppTestSupport.idle();
        // Tab selection follows the pager, so tab 0 regains the selected tint without being
        // tapped.
        assertEquals(tint("#ffffff"), tabs.getTabAt(0).getIcon().getColorFilter());
    }

    @Test
    public void backShowsExitPrompt_moreAppsOpensStore_exitFinishes() {
        PageActivity page = AppTestSupport.startPage();
        AlertDialog prompt = back(page);
        // The exit prompt's positive button opens an ACTION_VIEW intent and leaves the page
        // running. Only the negative button finishes the page.
        assertEquals("Want to exit from app?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(page.isFinishing());

        back(page).getButton(BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backInSelectionModeOnlyLeavesSelectionMode() {
        // One stored test gives the Result list a row to long-press.
        new SpeedTestDBAdapter(RuntimeEnvironment.getApplication()).addSpeedTest("12", "3.5", "1.2", "Jan 01, 1:00 PM", "wifi");
        PageActivity page = AppTestSupport.startPage();
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppTestSupport.idle();
        ListView list = page.findViewById(R.id.listViewResult);
        list.getChildAt(0).performLongClick();
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkBoxLinear).getVisibility());
        // This is the latest AlertDialog before back is pressed. If back opened an exit prompt,
        // the latest dialog would change.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        back(page);
        // Back in selection mode leaves the latest dialog unchanged and hides the row's checkbox
        // area again.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checkBoxLinear).getVisibility());
    }

    @Test
    public void overflowMenuRunsEachAction() {
        PageActivity page = AppTestSupport.startPage();
        // The showOtherOption view opens the overflow PopupMenu. That same menu object serves
        // every click below, because each action is fired through its listener.
        page.findViewById(R.id.showOtherOption).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());

        // Rate shows an AlertDialog. Share, feedback and more-apps each start an activity, and
        // each action is checked in turn with getNextStartedActivity, which consumes the intent.
        click(menu, R.id.action_rate);
        assertEquals("Enjoying the app? Please rate it.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(menu, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        click(menu, R.id.action_feedback);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());
        click(menu, R.id.action_more_app);
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // Remove-ads and about-us leave no intent or dialog to check here, so the test looks for
        // their messages under the log tag AHandler.
        click(menu, R.id.action_remove_ads);
        click(menu, R.id.action_aboutus);
        assertTrue(ShadowLog.getLogsForTag("AHandler").stream().anyMatch(l -> l.msg.equals("showRemoveAdsPrompt")));
        assertTrue(ShadowLog.getLogsForTag("AHandler").stream().anyMatch(l -> l.msg.equals("showAboutUs")));
        // Change language opens a second PopupMenu, separate from the overflow one, that contains
        // the French item.
        click(menu, R.id.action_changeLang);
        PopupMenu langs = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(langs != menu && shadowOf(langs).isShowing());
        assertNotNull(langs.getMenu().findItem(R.id.action_french));
    }

    @Test
    public void languageChoiceStoresIndexAppliesLocaleAndRestarts() {
        PageActivity page = AppTestSupport.startPage();
        chooseLanguage(page, R.id.action_french);
        // French is stored as index 2 and applied at once to the JVM default locale. The page then
        // finishes and starts PageActivity again.
        assertEquals(2, SharedPreferenceManager.getSelectedLang(page));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertTrue(page.isFinishing());
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), restart.getComponent().getClassName());

        Locale.setDefault(Locale.US);
        RuntimeEnvironment.setQualifiers("en-rUS"); // a new process starts in the device's language
        // The restarted page must apply the stored language again even though the default locale
        // and qualifiers are back to US English, as its French tab title shows.
        PageActivity again = Robolectric.buildActivity(PageActivity.class, restart).setup().get();
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("Résultat", ((TabLayout) again.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
    }

    /**
     * Opens the overflow menu, picks the language entry, then picks item from the language popup.
     * Each step uses the latest popup because change-language opens a new one.
     */
    private static void chooseLanguage(PageActivity page, int item) {
        page.findViewById(R.id.showOtherOption).performClick();
        click(ShadowPopupMenu.getLatestPopupMenu(), R.id.action_changeLang);
        click(ShadowPopupMenu.getLatestPopupMenu(), item);
    }

    /**
     * Calls the popup's item listener directly with the item looked up by id, then idles so work
     * the handler posts has run before the caller asserts.
     */
    private static void click(PopupMenu menu, int id) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        AppTestSupport.idle();
    }

    /**
     * Sends a back key-down straight to onKeyDown and returns the latest AlertDialog. When back
     * opens no dialog this is one shown earlier, which the selection-mode test relies on.
     */
    private static AlertDialog back(PageActivity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Builds the filter a tab icon is expected to carry: the given colour in SRC_IN mode.
     * assertEquals compares it with the icon's actual filter.
     */
    private static PorterDuffColorFilter tint(String colour) {
        return new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_IN);
    }
}
