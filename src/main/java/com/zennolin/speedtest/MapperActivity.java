/*
 * Routes a launch to one screen or action and then closes itself. It reads one string extra from
 * the launching intent and compares it, ignoring case, against MapperUtils keys in a fixed order.
 * The first match finishes this activity and starts the matching screen or helper. The three
 * fragment keys first set a per-fragment preference flag and then open PageActivity. A missing
 * extra, an unknown key or any exception during routing all end at SplashActivityV3.
 */
package com.zennolin.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import app.adshandler.AHandler;
import app.adshandler.ANG_PromptHander;
import app.fcm.MapperUtils;
import app.serviceprovider.Utils;

import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.managers.SharedPreferenceManager;

public class MapperActivity extends Activity{

    Intent intent;
    private String value=" ";
    private AHandler aHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // A transparent window background keeps this routing activity from showing anything while
        // it decides where to go.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        aHandler = new AHandler();
        aHandler.vANG_CallOnBGLaunch(this);
        intent = getIntent();
        // The " " default is always overwritten here; getStringExtra returns null when the extra
        // is absent, which the check below sends to the splash screen.
        value = intent.getStringExtra(MapperUtils.keyValue);
        System.out.println("0643 key value " + value);
        try {
            if (value != null) {
                if (value.equalsIgnoreCase(MapperUtils.LAUNCH_SPLASH)) {
                    // finish() only marks the activity to close after onCreate returns, so calling
                    // startActivity afterwards still launches the next screen.
                    finish();
                    startActivity(new Intent(this, SplashActivityV3.class));
                } else if (value.equalsIgnoreCase(MapperUtils.gcmAppLaunch)) {
                    finish();
                    startActivity(new Intent(this, PageActivity.class));
                } else if (value.equalsIgnoreCase(MapperUtils.gcmRemoveAds)) {
                    finish();
                    aHandler.showRemoveAdsPrompt(this);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmFeedbackApp)) {
                    finish();
                    new Utils().sendFeedback(this);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmMoreApp)) {
                    finish();
                    new Utils().moreApps(this);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmRateApp)) {
                    // The only branch that does not call finish(): this activity stays alive as
                    // the host of the rate prompt.
                    new ANG_PromptHander().ratee(this, getResources().getDrawable(R.drawable.app_icon), true);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmShareApp)) {
                    finish();
                    new Utils().shareUrl(this);
                } else if (value.equalsIgnoreCase(MapperUtils.DL_OS_Update)) {
                    // If no app handles ACTION_DEVICE_INFO_SETTINGS, startActivity throws and the
                    // catch opens PageActivity instead; finish() has already run either way.
                    try {
                        finish();
                        startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, PageActivity.class));
                    }
                } else if (value.equalsIgnoreCase(MapperUtils.SPEED_TEST)) {
                    try {
                        System.out.println("MapperActivity.onCreate...1111");
                        finish();
                        // The flag is stored before PageActivity starts, and the launch carries
                        // isMapper=true; RESULT does the same with setFragmet_2.
                        SharedPreferenceManager.setFragmet_1(true, this);
                        startActivity(new Intent(this, PageActivity.class).putExtra("isMapper", true));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, PageActivity.class));
                    }
                } else if (value.equalsIgnoreCase(MapperUtils.RESULT)) {
                    try {
                        System.out.println("MapperActivity.onCreate...2222");
                        finish();
                        SharedPreferenceManager.setFragmet_2(true, this);
                        startActivity(new Intent(this, PageActivity.class).putExtra("isMapper", true));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, PageActivity.class));
                    }
                } else if (value.equalsIgnoreCase(MapperUtils.SETTING)) {
                    try {
                        System.out.println("MapperActivity.onCreate...3333");
                        finish();
                        SharedPreferenceManager.setFragmet_3(true, this);
                        // Unlike the SPEED_TEST and RESULT branches, this launch sets setFragmet_3
                        // but passes no isMapper extra.
                        startActivity(new Intent(this, PageActivity.class));
                    } catch (Exception e) {
                        finish();
                        startActivity(new Intent(this, PageActivity.class));
                    }
                } else {
                    // Any key that matches none of the branches above falls back to the splash
                    // screen, the same as a null value.
                    finish();
                    startActivity(new Intent(this, SplashActivityV3.class));
                }
            } else {
                finish();
                startActivity(new Intent(this, SplashActivityV3.class));
            }
        }catch (Exception e){
            finish();
            startActivity(new Intent(this, SplashActivityV3.class));

        }
    }

}
