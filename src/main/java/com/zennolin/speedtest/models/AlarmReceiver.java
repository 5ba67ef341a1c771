/*
 * Starts SpeedIntentService for each alarm broadcast, passing the localized update success message
 * under the "refresh" extra.
 */
package com.zennolin.speedtest.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.services.SpeedIntentService;

/**
 * Receives SettingFragment's repeating alarm and starts the background speed check.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent s = new Intent(context, SpeedIntentService.class);
        s.putExtra("refresh", "" + context.getString(R.string.updatedsuccessfully));
        // Android O and later need startForegroundService here, after which the service must call
        // startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(s);
        } else {
            context.startService(s);
        }
    }
}
