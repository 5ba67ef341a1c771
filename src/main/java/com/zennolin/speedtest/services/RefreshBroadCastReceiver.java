/*
 * Acts on a broadcast according to its action string. On "Refresh" it starts SpeedIntentService
 * with the localized success message in the "refresh" extra and shows a toast. On "Settings" it
 * only logs, and any other action, null included, does nothing after the print.
 */
package com.zennolin.speedtest.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.zennolin.speedtest.R;

public class RefreshBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		System.out.println("RefreshBroadCastReceiver.shuffTest" + action);

		// Calling equals on the literal keeps a null action from throwing.
		if ("Refresh".equals(action)) {

			Log.v("shuffTest", "Pressed YES");

			String msg = context.getString(R.string.updatedsuccessfully);
			String tostmsg =context.getString(R.string.updating_internetspeed);
			Intent serviceIntent = new Intent(context, SpeedIntentService.class);
			serviceIntent.putExtra("refresh", "" + msg);
			// From API 26 on, a service started from the background must go through
			// startForegroundService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(serviceIntent);
			} else {
				context.startService(serviceIntent);
			}
			Toast.makeText(context, "" + tostmsg, Toast.LENGTH_SHORT).show();
		} else if ("Settings".equals(action)) {

			Log.v("shuffTest", "Pressed NO");

		}
	}
}
