/*
 * Starts a new thread on every call, which asks Geocoder for at most one address at the given
 * coordinates and reads its locality. The finally block always sends exactly one message with what
 * = 1 to the handler. This happens whether the lookup found a locality, found none, or threw
 * IOException. Both a failure and a missing locality deliver an empty string, so the receiver
 * cannot tell those cases apart.
 */
package com.zennolin.speedtest.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the locality for the given coordinates on a background thread
 * and posts it to the handler under the key "address".
 */
public class LocationAddress {

	private static final String TAG = "LocationAddress";

	public static void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;
				try {
					List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						// getLocality can return null, which then falls through to the
						// empty-string branch below.
						result = address.getLocality();
					}
				} catch (IOException e) {
					Log.e(TAG, "Unable connect to Geocoder", e);
				} finally {
					Message msg = Message.obtain();
					// The message is handled on the handler's own Looper thread, not on this
					// worker thread.
					msg.setTarget(handler);
					if (result != null) {
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("address", result);
						msg.setData(bundle);
					} else {
						msg.what = 1;
						Bundle bundle = new Bundle();
						result = "";
						bundle.putString("address", result);
						msg.setData(bundle);
					}
					msg.sendToTarget();
				}
			}
		};
		thread.start();
	}


}
