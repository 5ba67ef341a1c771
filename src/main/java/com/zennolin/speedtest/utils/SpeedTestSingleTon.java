/*
 * Keeps one shared holder of the application context, which app code uses to load the bundled
 * DS-DIGI and OpenSans fonts from the assets folder as Typeface objects. It also offers a static
 * check of whether the device has a connected active network. getInstance must run before any font
 * getter, because each getter reads the context that it stores. The connectivity check needs no
 * instance and uses the context passed to it.
 */
package com.zennolin.speedtest.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SpeedTestSingleTon {

    private static SpeedTestSingleTon speedTestSingleTon;
    /**
     * Static, so the constructor's write through this.context sets one value shared by the whole
     * process. Holding the application context rather than an activity keeps no screen alive.
     */
    private static Context context;

    public static SpeedTestSingleTon getInstance(Context context) {

        // The first caller's application context is kept for the life of the process; later calls
        // ignore their argument. Unsynchronized, so two threads racing here can each construct an instance.
        if (speedTestSingleTon == null)
            speedTestSingleTon = new SpeedTestSingleTon(context);

        return speedTestSingleTon;
    }

    private SpeedTestSingleTon(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each font getter reads its file from assets on every call and returns a new Typeface;
     * nothing is cached, so repeated calls repeat the read. A path missing from assets makes
     * createFromAsset throw at runtime.
     */
    public Typeface getDSDIGITypeFace() {

        Typeface dSDIGITypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/DS-DIGI.TTF");
        return dSDIGITypeFace;
    }

    public Typeface getDSDIGIBTypeFace() {

        Typeface dSDIGIBTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/DS-DIGIB.TTF");
        return dSDIGIBTypeFace;
    }

    public Typeface getDSDIGIITypeFace() {

        Typeface dSDIGIITypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/DS-DIGII.TTF");
        return dSDIGIITypeFace;
    }

    public Typeface getDSDIGITTypeFace() {

        Typeface dSDIGITTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/DS-DIGIT.TTF");
        return dSDIGITTypeFace;
    }

    /**
     * Asset lookups are case-sensitive, so these lowercase .ttf paths must match the file names
     * exactly, unlike the uppercase .TTF of the DS-DIGI fonts.
     */
    public Typeface OpenSansBoldTypeFace() {

        Typeface openSansBoldTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Bold.ttf");
        return openSansBoldTypeFace;
    }

    public Typeface OpenSansBoldItalicTypeFace() {

        Typeface openSansBoldItalicTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-BoldItalic.ttf");
        return openSansBoldItalicTypeFace;
    }

    public Typeface OpenSansExtraBold() {

        Typeface openSansExtraBold = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-ExtraBold.ttf");
        return openSansExtraBold;
    }

    public Typeface OpenSansExtraBoldItalicTypeFace() {

        Typeface openSansExtraBoldItalicTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-ExtraBoldItalic.ttf");
        return openSansExtraBoldItalicTypeFace;
    }

    public Typeface OpenSansItalicTypeFace() {

        Typeface openSansItalicTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Italic.ttf");
        return openSansItalicTypeFace;
    }

    public Typeface OpenSansLightTypeFace() {

        Typeface openSansLightTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Light.ttf");
        return openSansLightTypeFace;
    }

    public Typeface OpenSansLightItalicTypeFace() {

        Typeface openSansLightItalicTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-LightItalic.ttf");
        return openSansLightItalicTypeFace;
    }

    public Typeface OpenSansRegularTypeFace() {

        Typeface openSansRegularTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Regular.ttf");
        return openSansRegularTypeFace;
    }

    public Typeface OpenSansSemiboldTypeFace() {

        Typeface openSansSemiboldTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-Semibold.ttf");
        return openSansSemiboldTypeFace;
    }

    public Typeface OpenSansSemiboldItalicTypeFace() {

        Typeface openSansSemiboldItalicTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans-SemiboldItalic.ttf");
        return openSansSemiboldItalicTypeFace;
    }

    /**
     * Uses the context given here, not the stored one. Returns true only when an active network
     * exists and reports connected; a missing service or no active network yields false.
     */
    public static boolean isInternetConnected(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMgr != null) {
            NetworkInfo activeNetworkInfo = connectivityMgr
                    .getActiveNetworkInfo();
            // An active network can exist while still connecting, so isConnected is checked as
            // well.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
