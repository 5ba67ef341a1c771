/*
 * Hosts the app's three-tab screen. onCreate prepares storage, builds the tabs in InitView, then
 * initData applies the saved language, picks the starting tab from the launching intent and wires
 * the listeners, and doEngineWork adds the header banner. The overflow button stays invisible
 * until a tab change, and its popup menu sends each choice through performActionOnMenuSelection.
 * Choosing a language stores its index and relaunches this activity so the new locale is applied.
 * The static object field points to the live instance between the end of onCreate and onDestroy.
 */
package com.zennolin.speedtest.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import app.adshandler.AHandler;
import app.adshandler.ANG_PromptHander;
import app.serviceprovider.Utils;

import com.zennolin.speedtest.AboutUsActivity;
import com.zennolin.speedtest.R;
import com.zennolin.speedtest.fragments.ResultFragment;
import com.zennolin.speedtest.fragments.SettingFragment;
import com.zennolin.speedtest.fragments.SpeedTestFragment;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.utils.LocaleUtils;
import com.zennolin.speedtest.utils.Utility;

import java.io.File;

public class MainActivity extends FragmentActivity {

    public static boolean isBeginTest = true;
    public static String App_PID = "INTERNET_SPEEDTEST_2017";
    public static String PID_CP = "ShareAll_CP";
    /**
     * Set at the end of onCreate and cleared when this instance is destroyed.
     */
    public static MainActivity object;

    private static final String TAB_1_TAG = "tab_1";
    private static final String TAB_2_TAG = "tab_2";
    private static final String TAB_3_TAG = "tab_3";

    private FragmentTabHost mTabHost;
    /**
     * Created in doEngineWork, which runs after initData; the listeners set in initData only read
     * it later, when a tab changes or a button is clicked.
     */
    AHandler aHandler;
    LinearLayout adslayout1;
    ImageView showOtherOption;
    ANG_PromptHander promptHander;
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Assets are copied only on launches where Utility.File_PATH does not exist yet, so later
        // launches skip the copy and an existing file is not overwritten here.
        Utility.MakeFolder();
        File file = new File(Utility.File_PATH);
        if (!file.exists()) {
            Utility.copyAssets(this);
        }
        // Order matters: InitView must run before initData, which uses mTabHost and
        // showOtherOption, and doEngineWork must set aHandler before any listener can fire.
        InitView();
        initData();
        doEngineWork();
        object = this;


        new AHandler().vANG_CallonAppLaunch(this);
    }

    public void doEngineWork() {
        aHandler = new AHandler();
        adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);
        promptHander = new ANG_PromptHander();
        utils = new Utils();

        // Function to show Banner Ads at Header area.
        adslayout1.addView(aHandler.getBannerHeader(this));
    }

    /**
     * Each of the seven cases calls showFullAds before its own action; the remove-ads entry opens
     * a store page with ACTION_VIEW in a new task.
     */
    private void performActionOnMenuSelection(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate:
                aHandler.showFullAds(this, false);
                promptHander.ratee(this, getResources().getDrawable(R.drawable.app_icon), false);
                break;
            case R.id.action_share:
                aHandler.showFullAds(this, false);
                new Utils().shareUrl(this);
                break;
            case R.id.action_feedback:
                aHandler.showFullAds(this, false);
                new Utils().sendFeedback(this);
                break;
            case R.id.action_remove_ads:
                aHandler.showFullAds(this, false);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zennolin.speedtest_pro"));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
                break;
            case R.id.action_more_app:
                aHandler.showFullAds(this, false);
                new Utils().moreApps(this);
                break;
            case R.id.action_aboutus:
                aHandler.showFullAds(this, false);
                Intent intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_changeLang:
                aHandler.showFullAds(this, false);
                languagePopUp();
                break;

        }
    }

    /**
     * Called on each tab change; the button starts INVISIBLE in InitView, so the overflow menu is
     * reachable only after the user has switched tabs at least once.
     */
    public void enableMMenuButton() {
        showOtherOption.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // English is set as the default locale first, and then the language index saved in
        // SharedPreferenceManager overrides it.
        LocaleUtils.initialize(this, "en");
        LocaleUtils.setLocale(this, SharedPreferenceManager.getSelectedLang(this));
        Bundle bundle = getIntent().getExtras();
        // Only the "tab_index" extra value "2" switches tabs, and it opens the third tab
        // (TAB_3_TAG). Comparing from the literal also handles a bundle without that key, which
        // yields null and leaves the default tab.
        if (bundle != null) {
            String index = bundle.getString("tab_index");
            Log.i("Button click receiver", "clicked tab--" + index);
            if ("2".equals(index)) {
                mTabHost.setCurrentTabByTag(TAB_3_TAG);
            }
        }
        // Only tab switches made after this point trigger the listener; the intent-driven switch
        // above runs before it is attached, so that switch neither calls showFullAds nor reveals
        // the menu button.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                enableMMenuButton();
            aHandler.showFullAds(MainActivity.this,false);
            }
        });
        showOtherOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aHandler.showFullAds(MainActivity.this,false);
                PopupMenu popup = new PopupMenu(MainActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        performActionOnMenuSelection(menuItem);
                        return true;
                    }
                });
                popup.show();

            }
        });

    }

    /**
     * Anchored to showOtherOption, so the language list opens where the overflow menu was.
     */
    private void languagePopUp() {
        PopupMenu popup = new PopupMenu(this, showOtherOption);
        popup.getMenuInflater().inflate(R.menu.lang_pop_up, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                setUpLanguages(menuItem);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Saves the chosen index, then starts a fresh MainActivity and finishes this one so its views
     * are rebuilt under the new locale; the new instance reads the index back in initData. For
     * example, choosing German saves 3.
     */
    private void restartActivity(int lang) {
        SharedPreferenceManager.setSelectedLang(lang, this);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    // setting languages in app for languages
    private void setUpLanguages(MenuItem menuItem) {
        // Menu ids map to indexes 0 to 7 in the order listed; the same index goes to
        // LocaleUtils.setLocale, which applies it at once, and to restartActivity, which stores
        // it.
        switch (menuItem.getItemId()) {
            case R.id.action_english: {
                LocaleUtils.setLocale(this, 0);
                restartActivity(0);
            }
            break;
            case R.id.action_hindi: {
                LocaleUtils.setLocale(this, 1);
                restartActivity(1);
            }
            break;
            case R.id.action_french:{
                LocaleUtils.setLocale(this, 2);
                restartActivity(2);
            }
            break;
            case R.id.action_german:{
                LocaleUtils.setLocale(this, 3);
                restartActivity(3);
            }
            break;
            case R.id.action_indonisaian:{
                LocaleUtils.setLocale(this, 4);
                restartActivity(4);
            }
            break;
            case R.id.action_spanish:
                LocaleUtils.setLocale(this, 5);
                restartActivity(5);
                break;
            case R.id.action_thai:{
                LocaleUtils.setLocale(this, 6);
                restartActivity(6);
            }
            break;
            case R.id.action_japanese:{
                LocaleUtils.setLocale(this, 7);
                restartActivity(7);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points here, because the instance
        // relaunched by restartActivity may already have set object in its own onCreate before
        // this one is destroyed.
        if (object == this)
            object = null;
    }

    /**
     * Initialize view
     */
    private void InitView() {
        showOtherOption = (ImageView) findViewById(R.id.showOtherOption);
        showOtherOption.setVisibility(View.INVISIBLE);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab; fragments are placed in realtabcontent, and each tab tag
        // is also its fragment tag, which onKeyDown uses to find ResultFragment by TAB_2_TAG.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        // The order of these calls fixes what each tag shows: TAB_1_TAG is the speed test,
        // TAB_2_TAG the results, and TAB_3_TAG the settings that initData opens for index "2".
        mTabHost.addTab(setIndicator(this, mTabHost.newTabSpec(TAB_1_TAG), R.drawable.tab_indicator_speed_test, "", R.drawable.genres_icon), SpeedTestFragment.class, null);
        mTabHost.addTab(setIndicator(this, mTabHost.newTabSpec(TAB_2_TAG), R.drawable.tab_indicator_result, "", R.drawable.genres_icon), ResultFragment.class, null);
        mTabHost.addTab(setIndicator(this, mTabHost.newTabSpec(TAB_3_TAG), R.drawable.tab_indicator_setting, "", R.drawable.genres_icon), SettingFragment.class, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the superclass handling is skipped. If the results tab reports a
        // selected item, nothing happens here; otherwise the exit prompt and AHandler's exit
        // handling both run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment is null if the results tab has not been created yet, and that case
            // falls through to the exit prompt.
            ResultFragment fm = (ResultFragment) getSupportFragmentManager().findFragmentByTag(TAB_2_TAG);
            if (fm != null && fm.isResultItemSelected()) {

            } else {
                showPrompt("Want to Exit from App?");
                /**
                 * Function to show Exit Ads.
                 */
                AHandler aHandlerObj = new AHandler();
                aHandlerObj.vANG_ManageAppExit(this);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    private TabHost.TabSpec setIndicator(Context ctx, TabHost.TabSpec spec, int resid, String txt, int genresIcon) {
        // Each tab view is inflated from tab_item; resid sets its background and txt fills its
        // label, which is empty for all three tabs.
        View v = LayoutInflater.from(ctx).inflate(R.layout.tab_item, null);
        v.setBackgroundResource(resid);
        TextView tv = (TextView) v.findViewById(R.id.txt_tabtxt);
        tv.setText(txt);
        return spec.setIndicator(v);
    }


    /**
     * The "More Apps" button opens the more-apps screen and only dismisses the dialog, so the app
     * keeps running; the yes button dismisses it and finishes this activity.
     */
    public void showPrompt(String Message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("" + getResources().getString(R.string.app_name));
        alertDialog.setMessage(Message);
        alertDialog.setButton("More Apps", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new Utils().moreApps(MainActivity.this);
                dialog.dismiss();

            }
        });
        alertDialog.setButton2("" + getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

}
