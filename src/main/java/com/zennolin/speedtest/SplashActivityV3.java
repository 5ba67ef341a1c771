/*
 * Forwards each launch straight to PageActivity and closes without a layout of its own.
 */
package com.zennolin.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zennolin.speedtest.activities.PageActivity;

/**
 * The launcher: opens PageActivity and closes.
 */
public class SplashActivityV3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PageActivity.class));
        // Keeps this screen off the back stack.
        finish();
    }
}
