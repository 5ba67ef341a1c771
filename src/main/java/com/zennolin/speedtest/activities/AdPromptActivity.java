/*
 * Shows an exit prompt. Its icon shakes and opens the more-apps list when tapped, and a large
 * native ad slides in 500 ms after creation. Cancel closes only this prompt. Exit closes both this
 * prompt and the PageActivity instance held in PageActivity's static field.
 */
package com.zennolin.speedtest.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adshandler.AHandler;
import app.serviceprovider.Utils;

import com.zennolin.speedtest.R;

public class AdPromptActivity extends AppCompatActivity {


    private TextView btn_cancel, btn_exit;
    private ImageView icon;
    private LinearLayout layoutTop, layoutBottom;
    private AHandler aHandler;
    private Context context;
    private Animation anim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, since
        // features cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adprompt);


        aHandler = new AHandler();
        icon = (ImageView) findViewById(R.id.icon);

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Utils().moreApps(AdPromptActivity.this);
            }
        });
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.shake);

        // setAnimation attaches the shake animation to the icon so it runs when the view is next
        // drawn.
        icon.setAnimation(anim1);

        btn_cancel = (TextView) findViewById(R.id.Btn_Cancel);
        btn_exit = (TextView) findViewById(R.id.Btn_Exit);

        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
        // bringToFront puts layoutTop last in its parent's drawing order, so it draws above its
        // siblings, including the bottom ad area.
        layoutTop.bringToFront();

        layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
        anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);


        // The Handler is created on the main thread in onCreate, so the runnable runs on the UI
        // thread after 500 ms. The animation is attached before the ad view is added, so the
        // slide-in covers the new content.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutBottom.setAnimation(anim);
                layoutBottom.addView(aHandler.showNativeLarge(AdPromptActivity.this));
            }
        }, 500);


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Finishing the PageActivity referenced by its static object field makes Exit
                // leave both the prompt and the page beneath it.
                PageActivity.object.finish();

            }
        });

    }
}
