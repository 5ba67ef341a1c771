/*
 * Creates the external-storage folder and copies the bundled sample into it; MakeFolder must run
 * before copyAssets, because FileOutputStream does not create missing directories and the copy
 * would only log an IOException.
 */
package com.zennolin.speedtest.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The upload sample that the speed measurements post: copied once from the assets into the app's
 * folder on external storage.
 */
public class Utility {

    private static final String SAMPLE_FILE = "upload_sample.txt";
    /**
     * Resolved once at class load, from the external storage root at that moment.
     */
    private static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/InternetSpeedTest";
    public static String File_PATH = FOLDER_PATH + "/" + SAMPLE_FILE;

    public static void MakeFolder() {
        // mkdirs returns false without throwing when the folder already exists or cannot be made;
        // the result is ignored.
        new File(FOLDER_PATH).mkdirs();
    }

    public static void copyAssets(Context context) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(SAMPLE_FILE);
            // Overwrites any earlier copy, so each call rewrites the whole sample.
            out = new FileOutputStream(File_PATH);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
