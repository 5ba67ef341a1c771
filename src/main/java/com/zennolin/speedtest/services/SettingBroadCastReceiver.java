/*
 * Shows a fixed toast for every broadcast it receives, without reading the intent.
 */
package com.zennolin.speedtest.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SettingBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context, "Setting broad cast", Toast.LENGTH_SHORT).show();
    }

}
