package com.zennolin.speedtest.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;

/**
 * Number and network helpers shared by the screens and adapters.
 */
public class AppUtil {

    /**
     * A stored speed string as a number, written with a decimal point or, in locales that use
     * one, a decimal comma; an empty, null or unreadable one gives 0.
     */
    public static double convertToDouble(String value) {
        try {
            return Double.parseDouble(value.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String convertMbpsToKbps(String mbps) {
        return new DecimalFormat("##.##").format(convertToDouble(mbps) * 1024);
    }

    /**
     * This device's first non-loopback IPv4 address, or null when it has none.
     */
    public static String getInternalIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "wifi" on a Wi-Fi network, "mobile" otherwise.
     */
    public static String checkNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return "mobile";
    }
}
