/*
 * Stand-in for the ad SDK's handler: no ads are served here. Each call logs its name and does
 * nothing else; remove ads answers unpaid, so nothing is unlocked. The banner and native ad calls
 * hand back a small plain view for the screens to add.
 */
package app.adshandler;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AHandler {

    private static final String TAG = "AHandler";

    public void vANG_CallOnBGLaunch(Activity activity) {
        Log.i(TAG, "vANG_CallOnBGLaunch");
    }

    public void vANG_CallonAppLaunch(Activity activity) {
        Log.i(TAG, "vANG_CallonAppLaunch");
    }

    public void vANG_ManageAppExit(Activity activity) {
        Log.i(TAG, "vANG_ManageAppExit");
    }

    public void showFullAds(Activity activity, boolean force) {
        Log.i(TAG, "showFullAds");
    }

    public void showRemoveAdsPrompt(Activity activity) {
        Log.i(TAG, "showRemoveAdsPrompt");
    }

    public void showAboutUs(Activity activity) {
        Log.i(TAG, "showAboutUs");
    }

    public View getBannerHeader(Activity activity) {
        Log.i(TAG, "getBannerHeader");
        return adView(activity, "Ad banner");
    }

    public View showNativeLarge(Activity activity) {
        Log.i(TAG, "showNativeLarge");
        return adView(activity, "Native ad");
    }

    private View adView(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        view.setPadding(8, 8, 8, 8);
        return view;
    }
}
