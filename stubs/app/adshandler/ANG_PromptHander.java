/*
 * Stand-in for the ad SDK's rate prompt: a dialog with the given icon whose rate button opens the
 * app's store page. With finishOnClose the calling activity closes when the prompt does.
 */
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ANG_PromptHander {

    public void ratee(final Activity activity, Drawable icon, final boolean finishOnClose) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("LATER", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnClose)
                    activity.finish();
            }
        });
        dialog.show();
    }
}
