/*
 * Shows the native-ads test layout and looks up three buttons and a container layout. No listeners
 * or content are attached here, so the fields only hold view references after onCreate.
 */
package com.zennolin.speedtest.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zennolin.speedtest.R;

public class NativeAdsTest extends Activity {

    Button display_native_small;
    Button display_native_medium;
    Button display_native_large;

    LinearLayout native_display_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_ads_test);

        display_native_small = (Button)findViewById(R.id.native_small);
        display_native_medium = (Button)findViewById(R.id.native_medium);
        display_native_large = (Button)findViewById(R.id.native_large);

        native_display_layout = (LinearLayout)findViewById(R.id.native_ads_view);


    }
}
