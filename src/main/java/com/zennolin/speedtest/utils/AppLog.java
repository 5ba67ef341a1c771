/*
 * Wraps android.util.Log so that each of its five levels logs only while AppConstants.isLogEnable
 * is true. The flag is a non-final static that is checked on every call, so switching it at
 * runtime takes effect immediately.
 */
package com.zennolin.speedtest.utils;

import android.util.Log;

/**
 * This class is used to handle log of the application
 */
public class AppLog {

    public static void e(String tag, String value) {
        if (AppConstants.isLogEnable)
            Log.e(tag, value);
    }

    public static void i(String tag, String value) {
        if (AppConstants.isLogEnable)
            Log.i(tag, value);
    }

    public static void d(String tag, String value) {
        if (AppConstants.isLogEnable)
            Log.d(tag, value);
    }

    public static void w(String tag, String value) {
        if (AppConstants.isLogEnable)
            Log.w(tag, value);
    }

    public static void v(String tag, String value) {
        if (AppConstants.isLogEnable)
            Log.v(tag, value);
    }


}
