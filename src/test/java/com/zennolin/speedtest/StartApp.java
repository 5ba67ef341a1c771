/*
 * Starts the local speed test server, grants both location permissions, then runs the splash
 * activity and builds whichever activity it started, with the same Intent, so the first real
 * screen comes up as on a device. Once the main looper has run its pending work, the screen's
 * visible texts are printed by walking the view tree, and the whole window is drawn into a bitmap
 * that is saved as a PNG. The splash must finish its setup before its next started activity is
 * read.
 */
package com.zennolin.speedtest;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import speedtestserver.SpeedTestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: run it with mvn -q test -Dtest=StartApp): launches the app the way the
 * host does, prints what its first screen shows and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SpeedTestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is created, so permission checks during setup already see
        // them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        Activity splash = Robolectric.setupActivity(SplashActivityV3.class);
        // This is null if the splash started nothing, and the next line then fails with a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs the tasks posted to the main thread, so that later view updates show up in the
        // printout and the picture.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Started " + screen.getClass().getSimpleName() + ", showing:");
        printTexts(root);

        // createBitmap throws if the decor view has zero width or height, as it would before any
        // layout pass.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
