/*
 * A three-tab pager screen for speed test, results and settings, whose views are built only after
 * both coarse and fine location permissions are granted. onCreate applies the saved language, then
 * askPermission either runs getTabsIcon, initView, doEngineWork and initData in that order, or
 * requests the permissions; onRequestPermissionsResult runs the same sequence once they are
 * granted. Tab selection and page scrolling send broadcasts to other components, and the tab_index
 * and isMapper extras decide which launch call is made. Shared-preference flags read in onResume
 * move the pager to a tab once and are then cleared, and a language change saves its index and
 * restarts the activity.
 */
package com.zennolin.speedtest.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import app.adshandler.AHandler;
import app.adshandler.ANG_PromptHander;
import app.serviceprovider.Utils;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.database.SpeedTestDBAdapter;
import com.zennolin.speedtest.fragments.ResultFragment;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.utils.AppConstants;
import com.zennolin.speedtest.utils.LocaleUtils;
import com.zennolin.speedtest.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class PageActivity extends FragmentActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Set to the current instance only after the views have been built, in askPermission or
     * onRequestPermissionsResult; because it is static, it can still point at an earlier instance
     * until then.
     */
    public static Activity object;
    public static boolean isBeginTest = true;
    private TabLayout tabLayout;
    private ViewPager pager;
    private CustomPagerAdapter customPagerAdapter;
    private ArrayList<Integer> listIcon;
    private ArrayList<String> fragmentContents;
    /**
     * onKeyDown reads this to tell whether the results tab is showing. Both tab callbacks write
     * it, and TabLayout calls unselect before select, so after a switch it holds the new tab's
     * position.
     */
    private int selectedTab;
    private SpeedTestDBAdapter speedTestDBAdapter;
    public static String App_PID = "INTERNET_SPEEDTEST_2017";
    public static String PID_CP = "ShareAll_CP";
    /**
     * Read from the isMapper extra. It is false when the intent has no extras or the key is
     * absent.
     */
    public boolean isMapper;
    ImageView showOtherOption;
    ANG_PromptHander promptHander;
    LinearLayout adslayout1;
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        try {

            // getExtras() returns null when the intent carries no extras; the NullPointerException
            // is caught below, and isMapper falls back to false.
            isMapper = getIntent().getExtras().getBoolean("isMapper");
        } catch (Exception e) {
            isMapper = false;
        }


        // English is the base, and the saved language index is applied on top, so strings resolved
        // later, such as the tab titles in initView, use the chosen language.
        LocaleUtils.initialize(this, "en");
        LocaleUtils.setLocale(this, SharedPreferenceManager.getSelectedLang(PageActivity.this));
        // This runs after the stored language is applied and before the database adapter and
        // folder setup below, so a granted permission builds the views in that language.
        askPermission();

        speedTestDBAdapter = new SpeedTestDBAdapter(this);

        System.out.println("Native on oncreate PageAc");
        // Assets are copied only when the file at File_PATH is missing, so in practice this
        // happens on first run or after the file has been deleted.
        Utility.MakeFolder();
        File file = new File(Utility.File_PATH);
        if (!file.exists()) {
            Utility.copyAssets(PageActivity.this);
        }
    }

    /**
     * Smoothly scrolls the pager to page pos. The TabLayoutOnPageChangeListener added in initView
     * moves the tab strip to match.
     */
    public void loadSettingFragment(int pos) {
        pager.setCurrentItem(pos, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("PageActivity.onResume...." + SharedPreferenceManager.getFragment_1(PageActivity.this) + "  " + SharedPreferenceManager.getFragment_2(PageActivity.this) + "  " + SharedPreferenceManager.getFragment_3(PageActivity.this));
        // Each flag is a one-shot request: the pager moves to that tab and the flag is cleared, so
        // later resumes leave the tab alone. When several flags are set, the last one checked
        // wins; for example, with flags 1 and 3 set the pager goes to 0 and then to 2, and both
        // flags are cleared.
        if (SharedPreferenceManager.getFragment_1(PageActivity.this)) {
            loadSettingFragment(0);
            SharedPreferenceManager.setFragmet_1(false, PageActivity.this);
        }
        if (SharedPreferenceManager.getFragment_2(PageActivity.this)) {
            loadSettingFragment(1);
            SharedPreferenceManager.setFragmet_2(false, PageActivity.this);
        }
        if (SharedPreferenceManager.getFragment_3(PageActivity.this)) {
            loadSettingFragment(2);
            SharedPreferenceManager.setFragmet_3(false, PageActivity.this);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back always returns false and never reaches super.onKeyDown, so the default back
        // handling does not start. The activity then closes only through the exit dialog's EXIT
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ResultFragment resultFragment = null;
            if (selectedTab == 1) {
                // Takes the fragment at position 1 from the adapter and casts it, so it can be
                // asked whether an item in the result list is selected.
                resultFragment = (ResultFragment) customPagerAdapter.getItem(1);
                System.out.println("Native on page on key down1");
            }
            // While a result item is selected, back neither shows the exit dialog nor makes the
            // exit call.
            if (resultFragment != null && resultFragment.isResultItemSelected()) {
                System.out.println("Native on page on key down12");
            } else {
                showExitPrompt(PageActivity.this);
                new AHandler().vANG_ManageAppExit(this);
            }

        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * MORE APPS dismisses the dialog and calls moreApps, and EXIT dismisses it and finishes the
     * activity. Cancelling the dialog any other way leaves the activity open.
     */
    private void showExitPrompt(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.app_name));
        alertDialogBuilder.setIcon(R.drawable.app_icon);
        alertDialogBuilder.setMessage("Want to exit from app?");
        alertDialogBuilder.setPositiveButton("MORE APPS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                new Utils().moreApps(PageActivity.this);
            }
        });
        alertDialogBuilder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * getTabsIcon must run first, because fragmentContents is passed to the adapter. The three
     * tabs are added before the adapter is created, because the adapter receives
     * tabLayout.getTabCount(), which is 3.
     */
    private void initView() {
        showOtherOption = (ImageView) findViewById(R.id.showOtherOption);
        showOtherOption.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        pager = (ViewPager) findViewById(R.id.pager);

        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.speed_icon).setText(R.string.tab_speed_test));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.result_icon).setText(R.string.tab_result));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.setting_icon).setText(R.string.tab_setting));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tab 0 starts out selected without onTabSelected being called, so its icon is tinted
        // white here directly.
        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        customPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), fragmentContents);
        pager.setAdapter(customPagerAdapter);
        // This listener keeps the tab strip in step with swipes, and the listener below moves the
        // pager when a tab is tapped.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The work on tab changes is done by this anonymous listener; the activity's own TabLayout
        // callbacks further down are empty.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // BROAD_CAST goes out on every selection, and the settings tab (position 2) also
                // sends BROAD_SETTING.
                Intent intents = new Intent(AppConstants.BROAD_CAST);
                sendBroadcast(intents);
                enableMMenuButton();
                selectedTab = tab.getPosition();
                tab.getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
                pager.setCurrentItem(tab.getPosition(), true);
                if (selectedTab == 2) {
                    Intent intent = new Intent(AppConstants.BROAD_SETTING);
                    sendBroadcast(intent);
                }
                // Every tab selection, whether by tapping or by swiping, ends with this full-ad
                // call.
                new AHandler().showFullAds(PageActivity.this, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                // The icon of a tab that is no longer selected is tinted grey, and the select
                // callback tints the new tab white.
                tab.getIcon().setColorFilter(Color.parseColor("#8d8d8f"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


        });

        // setOnPageChangeListener fills ViewPager's single listener slot, which is separate from
        // the list used by addOnPageChangeListener, so the tab sync listener and this one both
        // run.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires for every step of a scroll, so receivers can get
                // BROAD_CAST, and BROAD_SETTING whenever the leftmost visible page is 2, many
                // times during a single swipe.
                Intent intents = new Intent(AppConstants.BROAD_CAST);
                sendBroadcast(intents);

                if (position == 2) {
                    Intent intent = new Intent(AppConstants.BROAD_SETTING);
                    sendBroadcast(intent);
                }

            }

            @Override
            public void onPageSelected(final int position) {
                System.out.println("05555 logs 1");
                // Each time the results page is reached, the result fragment updates the
                // visibility of its delete button.
                if (position == 1) {
                    System.out.println("05555 logs 2");
                    ResultFragment resultFragment = (ResultFragment) customPagerAdapter.getItem(1);
                    resultFragment.DeleteButtonvisibility();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * *
     * Perform tasks on selection of Menu options
     **/
    private void performActionOnMenuSelection(final MenuItem menuItem) {
        // Each action first calls showFullAds with false and then does its own work.
        switch (menuItem.getItemId()) {
            case R.id.action_rate:
                new AHandler().showFullAds(PageActivity.this, false);
                // promptHander is created in doEngineWork. That runs before initData attaches this
                // menu, so it is already set when a menu item can be picked.
                promptHander.ratee(PageActivity.this, getResources().getDrawable(R.drawable.app_icon), false);
                break;

            case R.id.action_share:
                new AHandler().showFullAds(PageActivity.this, false);
                new Utils().shareUrl(PageActivity.this);
                break;

            case R.id.action_feedback:
                new AHandler().showFullAds(PageActivity.this, false);

                new Utils().sendFeedback(PageActivity.this);
                break;
            case R.id.action_remove_ads:
                new AHandler().showFullAds(PageActivity.this, false);
                new AHandler().showRemoveAdsPrompt(PageActivity.this);
                break;


            case R.id.action_more_app:
                new AHandler().showFullAds(PageActivity.this, false);
                new Utils().moreApps(PageActivity.this);
                break;

            case R.id.action_aboutus:
                new AHandler().showFullAds(PageActivity.this, false);
                new AHandler().showAboutUs(PageActivity.this);
                break;

            case R.id.action_changeLang:
                new AHandler().showFullAds(PageActivity.this, false);
                languagePopUp();
                break;

            default:
                break;
        }
    }

    /**
     * Called on every tab selection to make sure the overflow button is showing.
     */
    public void enableMMenuButton() {
        showOtherOption.setVisibility(View.VISIBLE);
    }

    /**
     * tab_index "2" makes the background-launch call and moves the pager to settings, and having
     * no extras at all sets value to "0". If extras exist but tab_index is missing, getString
     * returns null, equals throws, and the catch sets "0". In that case the background-launch call
     * is made only when isMapper is true.
     */
    private void initData() {
        LocaleUtils.initialize(this, "en");
        LocaleUtils.setLocale(this, SharedPreferenceManager.getSelectedLang(PageActivity.this));
        Bundle extras = getIntent().getExtras();
        System.out.println("0440 logs 01");
        try {
            System.out.println("0440 logs 02");
            if (extras != null) {
                System.out.println("0440 logs 03");
                value = extras.getString("tab_index");
                System.out.println("0440 logs 04");
                if (value.equals("2")) {
                    System.out.println("0440 logs 05");
                    new AHandler().vANG_CallOnBGLaunch(PageActivity.this);
                    pager.setCurrentItem(2, true);
                }
            } else {
                value = "0";
            }
        } catch (Exception e) {
            System.out.println("0440 logs 06");
            value = "0";
            if (isMapper) {
                new AHandler().vANG_CallOnBGLaunch(PageActivity.this);
            }
        }
        // The overflow button opens R.menu.popup and routes each choice to
        // performActionOnMenuSelection; returning true marks the click as handled.
        showOtherOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(PageActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        performActionOnMenuSelection(item);
                        return true;
                    }
                });
                popup.show();

            }
        });
    }

    private void languagePopUp() {
        // The language menu is anchored to the same overflow button as the main menu.
        PopupMenu popup = new PopupMenu(PageActivity.this, showOtherOption);
        popup.getMenuInflater().inflate(R.menu.lang_pop_up, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setUpLanguages(item);
                return true;
            }
        });
        popup.show();

    }

    /**
     * The index is saved before the new PageActivity starts, so its onCreate applies the new
     * language. The new intent has no extras, so the restarted screen has isMapper false and value
     * "0", and it makes the app-launch call.
     */
    private void restartActivity(int lang) {
        SharedPreferenceManager.setSelectedLang(lang, PageActivity.this);
        Intent mStartActivity = new Intent(PageActivity.this, PageActivity.class);
        startActivity(mStartActivity);
        finish();
    }

    /**
     * Each menu entry maps to a fixed language index from 0 to 7, for example French to 2. The
     * locale is applied at once, and then the activity restarts with that index.
     */
    private void setUpLanguages(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_english:
                LocaleUtils.setLocale(this, 0);
                restartActivity(0);
                break;

            case R.id.action_hindi:
                LocaleUtils.setLocale(this, 1);
                restartActivity(1);
                break;
            case R.id.action_french:
                LocaleUtils.setLocale(this, 2);
                restartActivity(2);
                break;
            case R.id.action_german:
                LocaleUtils.setLocale(this, 3);
                restartActivity(3);
                break;
            case R.id.action_indonisaian:
                LocaleUtils.setLocale(this, 4);
                restartActivity(4);
                break;
            case R.id.action_spanish:
                LocaleUtils.setLocale(this, 5);
                restartActivity(5);
                break;
            case R.id.action_thai:
                LocaleUtils.setLocale(this, 6);
                restartActivity(6);
                break;
            case R.id.action_japanese:
                LocaleUtils.setLocale(this, 7);
                restartActivity(7);
                break;
            default:
                break;
        }
    }

    /**
     * Set by initData. On every path it leaves a non-null string, so the equals checks after
     * initData cannot see null.
     */
    String value;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before initData, because the menu that initData wires up uses promptHander. The
     * banner view goes into the layout with id adsbanner.
     */
    public void doEngineWork() {

        adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);
        promptHander = new ANG_PromptHander();
        utils = new Utils();

        adslayout1.addView(new AHandler().getBannerHeader(PageActivity.this));

    }

    private void getTabsIcon() {
        // fragmentContents holds three entries, one for each tab, and is handed to the adapter in
        // initView.
        listIcon = new ArrayList<>();
        listIcon.add(R.drawable.speed_s);
        listIcon.add(R.drawable.result_un);
        listIcon.add(R.drawable.setting_un);
        fragmentContents = new ArrayList<>();
        fragmentContents.add("This is Musics Page");
        fragmentContents.add("This is Videos Page");
        fragmentContents.add("This is Foods Page");
    }

    /**
     * These interface methods are empty; tab changes are handled by the listener registered in
     * initView.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any request code moves the pager to the results tab. pager is null when
        // the permissions were never granted, because initView has not run.
        if (resultCode == RESULT_OK) {
            if (pager != null)
                pager.setCurrentItem(1);
        }
    }

    private void askPermission() {
        // Both permissions are needed before any view setup. Otherwise the layout stays without
        // tabs, menu or banner until onRequestPermissionsResult builds them.
        if (checkPermissionNew()) {
            System.out.println("MainActivityLauncher.askPermission.......1111");
            getTabsIcon();
            initView();
            doEngineWork();
            initData();
            object = this;

            // The app-launch call is skipped when isMapper is set or when the screen opened on tab
            // "2".
            if (!isMapper) {
                if (!value.equals("2")) {
                    new AHandler().vANG_CallonAppLaunch(PageActivity.this);
                }
            }

        } else {
            System.out.println("MainActivityLauncher.askPermission.......222");
            requestPermissionNew();
        }
    }

    private boolean checkPermissionNew() {
        // Returns true only when both coarse and fine location are granted; one grant on its own
        // is not enough.
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int result1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionNew() {
        System.out.println("MainActivityLauncher.askPermission.......33333");
        // Request code 1 is the only case that onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array, which happens when the request is interrupted, leads to
                // no action. Results come in the same order as the requested array: coarse first,
                // then fine.
                if (grantResults.length > 0) {
                    System.out.println("MainActivityLauncher.askPermission....kjnk");
                    boolean coarseLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean fineLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    System.out.println("MainActivityLauncher.askPermission.......44");

                    if (coarseLocationAccepted && fineLocationAccepted) {
                        getTabsIcon();
                        initView();
                        doEngineWork();
                        initData();

                        object = this;
                        // As in askPermission, opening on the settings tab made the background-launch
                        // call already, so the app-launch call is skipped then.
                        if (!isMapper && !value.equals("2")) {
                            new AHandler().vANG_CallonAppLaunch(PageActivity.this);
                        }
                    } else {
                        // The rationale dialog appears only on Marshmallow and later, and only
                        // when the system says to show a rationale for fine location. If the user
                        // chose not to be asked again, nothing appears and the screen stays
                        // without tabs.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            System.out.println("MainActivityLauncher.askPermission.......666");
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showMessageOKCancel(getResources().getString(R.string.perms),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                                                            1);
                                                }
                                            }
                                        });
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * OK runs okListener, which requests the permissions again, and Cancel finishes the activity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("You Are Not Open The Permission")
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.yes), okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();


    }
}
