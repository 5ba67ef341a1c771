/*
 * Runs the main tabbed screen. onCreate prepares a storage folder and copies assets when the
 * target path is missing. It then builds a three-tab FragmentTabHost plus a ViewPager, applies the
 * saved locale, wires the overflow menu and adds a banner ad. The overflow button stays invisible
 * until the first user tab change. Each menu action shows a full-screen ad before running.
 * Choosing a language stores its index and restarts into MainActivity, which picks up the new
 * locale.
 */
package com.zennolin.speedtest.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.adshandler.AHandler;
import app.adshandler.ANG_PromptHander;
import app.serviceprovider.Utils;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.adapters.ViewPagerAdapter;
import com.zennolin.speedtest.fragments.ResultFragment;
import com.zennolin.speedtest.fragments.SettingFragment;
import com.zennolin.speedtest.fragments.SpeedTestFragment;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.utils.LocaleUtils;
import com.zennolin.speedtest.utils.Utility;

import java.io.File;

public class HomeActivity extends FragmentActivity {
    private FragmentTabHost mTabHost;
    private static final String TAB_1_TAG = "tab_1";
    private static final String TAB_2_TAG = "tab_2";
    private static final String TAB_3_TAG = "tab_3";
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    private HorizontalScrollView horizontalScrollView;
    private TabWidget tabWidget;
    private String[] tabs;

    public static boolean isBeginTest = true;
    ANG_PromptHander promptHander;
    AHandler aHandler;
    LinearLayout adslayout1;
    Utils utils;
    ImageView showOtherOption;
    public static String App_PID = "SPEED_2016";
    public static String PID_CP = "ShareAll_CP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        Utility.MakeFolder();
        File f = new File(Utility.File_PATH);
        // The asset copy runs only when File_PATH does not exist, so it happens once unless that
        // path is later removed.
        if (!f.exists()) {
            Utility.copyAssets(this);
        }

        // InitView must run before initData, because initData dereferences mTabHost and
        // showOtherOption, which are assigned only in InitView.
        InitView();

        initData();

        doEngineWork();

    }

    public void doEngineWork() {
        aHandler = new AHandler();
        adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);


        promptHander = new ANG_PromptHander();
        utils = new Utils();
        // A second AHandler instance makes the background-launch call; the banner below comes from
        // the aHandler field.
        new AHandler().vANG_CallOnBGLaunch(this);
        // The banner view returned by getBannerHeader is appended into the adsbanner layout.
        adslayout1.addView(aHandler.getBannerHeader(this));
    }

    private void performActionOnMenuSelection(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate:
                // Every menu action calls showFullAds with false first, then runs its own action.
                aHandler.showFullAds(HomeActivity.this, false);
                promptHander.ratee(HomeActivity.this, getResources().getDrawable(R.drawable.app_icon), false);
                break;
            case R.id.action_share:
                aHandler.showFullAds(HomeActivity.this, false);
                new Utils().shareUrl(HomeActivity.this);
                break;
            case R.id.action_feedback:
                aHandler.showFullAds(HomeActivity.this, false);
                new Utils().sendFeedback(HomeActivity.this);
                break;
            case R.id.action_remove_ads:
                aHandler.showFullAds(HomeActivity.this, false);
                // Opens the pro package's store page in a viewer app; FLAG_ACTIVITY_NEW_TASK
                // starts it in its own task.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zennolin.speedtest_pro"));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
                break;
            case R.id.action_more_app:
                aHandler.showFullAds(HomeActivity.this, false);
                new Utils().moreApps(HomeActivity.this);
                break;
            case R.id.action_changeLang:
                aHandler.showFullAds(HomeActivity.this, false);
                languagePopUp();
                break;
            default:
                break;
        }
    }

    /**
     * Reveals the overflow button that InitView made invisible; it is called on every tab change.
     */
    public void enableMMenuButton() {
        showOtherOption.setVisibility(View.VISIBLE);
    }

    private void initData() {

        // English is set as the initial default, then the locale index saved in preferences is
        // applied on top of it.
        LocaleUtils.initialize(this, "en");

        LocaleUtils.setLocale(this, SharedPreferenceManager.getSelectedLang(HomeActivity.this));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String index = bundle.getString("tab_index");

            Log.i("Button click receiver", "clicked tab--" + index);
            // A tab_index extra of "2" opens the third tab, TAB_3_TAG. Comparing from the literal
            // also handles a missing key, which returns null and leaves the default tab.
            if ("2".equals(index)) {
                mTabHost.setCurrentTabByTag(TAB_3_TAG);
            }
        }


        // The listener is registered after the programmatic tab switch above, so that switch does
        // not reveal the overflow button; only later tab changes do.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                enableMMenuButton();
            }
        });


        showOtherOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(HomeActivity.this, v);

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

        // The language menu is anchored to the same overflow button that opened the main menu.
        PopupMenu popup = new PopupMenu(HomeActivity.this, showOtherOption);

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

    private void restartActivity(int type) {
        // The index is saved before MainActivity starts and this activity finishes, so the
        // restarted screen reads the new language through getSelectedLang.
        SharedPreferenceManager.setSelectedLang(type, HomeActivity.this);
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Each item applies and saves the same locale index as PageActivity: English 0, Hindi 1,
     * French 2, German 3, Indonesian 4, Spanish 5, Thai 6, Japanese 7.
     */
    private void setUpLanguages(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_english:
                LocaleUtils.setLocale(HomeActivity.this, 0);
                restartActivity(0);
                break;
            case R.id.action_hindi:
                LocaleUtils.setLocale(HomeActivity.this, 1);
                restartActivity(1);
                break;
            case R.id.action_french:
                LocaleUtils.setLocale(HomeActivity.this, 2);
                restartActivity(2);
                break;
            case R.id.action_german:
                LocaleUtils.setLocale(HomeActivity.this, 3);
                restartActivity(3);
                break;
            case R.id.action_indonisaian:
                LocaleUtils.setLocale(HomeActivity.this, 4);
                restartActivity(4);
                break;
            case R.id.action_spanish:
                LocaleUtils.setLocale(HomeActivity.this, 5);
                restartActivity(5);
                break;
            case R.id.action_thai:
                LocaleUtils.setLocale(HomeActivity.this, 6);
                restartActivity(6);
                break;
            case R.id.action_japanese:
                LocaleUtils.setLocale(HomeActivity.this, 7);
                restartActivity(7);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void InitView() {

        tabs = new String[]{TAB_1_TAG, TAB_2_TAG, TAB_3_TAG};
        viewPager = (ViewPager) findViewById(R.id.pager);
        showOtherOption = (ImageView) findViewById(R.id.showOtherOption);
        showOtherOption.setVisibility(View.INVISIBLE);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must be called with the fragment manager and container id before addTab;
        // FragmentTabHost places each tab's fragment in realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);

        // Each tab shows an inflated indicator whose background drawable carries the visual and
        // whose label is empty.
        mTabHost.addTab(setIndicator(this, mTabHost.newTabSpec(TAB_1_TAG), R.drawable.tab_indicator_speed_test, "", R.drawable.genres_icon), SpeedTestFragment.class, null);
        mTabHost.addTab(setIndicator(this, mTabHost.newTabSpec(TAB_2_TAG), R.drawable.tab_indicator_result, "", R.drawable.genres_icon), ResultFragment.class, null);
        mTabHost.addTab(setIndicator(this, mTabHost.newTabSpec(TAB_3_TAG), R.drawable.tab_indicator_setting, "", R.drawable.genres_icon), SettingFragment.class, null);

        // The ViewPager gets its own ViewPagerAdapter built from the same tag array; nothing in
        // this class links its page changes to the tab host.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // FragmentTabHost adds each fragment under its tab tag, so TAB_2_TAG finds the
            // ResultFragment if it has been created.
            ResultFragment resFrag = (ResultFragment) getSupportFragmentManager().findFragmentByTag(TAB_2_TAG);
            // While a result item is selected, returning false without calling super skips the
            // default back handling, so the activity does not close.
            if (resFrag != null && resFrag.isResultItemSelected()) {
                consume = false;
            } else {
                consume = super.onKeyDown(keyCode, event);
            }
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    /**
     * Inflates tab_item, uses resid as the whole tab background and sets the text label; the
     * genresIcon argument is not applied to the view.
     */
    private TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec, int resid, String string, int genresIcon) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.tab_item, null);
        v.setBackgroundResource(resid);
        TextView tv = (TextView) v.findViewById(R.id.txt_tabtxt);

        tv.setText(string);
        return spec.setIndicator(v);
    }

}
