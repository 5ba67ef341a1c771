/*
 * Measures upload and then download throughput against a fixed HTTP server on the IntentService
 * worker thread, and shows the result as a custom notification. onHandleIntent runs getUploadSpeed
 * and then getDownloadSpeed. Each method times its transfer, turns bytes and milliseconds into
 * speeds with calculateSpeed, and posts SpeedInfo objects as Messages to handler. handler stores
 * the upload result in fields. When the download result arrives, handler snaps it to an icon and
 * value with getDrawableIcon or getDrawableMbpsIcon and calls notification1. notification1 and
 * onCreate both post under notification id 1 on the same channel, so each speed notification
 * replaces the foreground one.
 */
package com.zennolin.speedtest.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.utils.Utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class SpeedIntentService extends IntentService {

    /**
     * A speed in bytes per second times 8 bits, divided by 1024, gives kilobits per second; 8/1024
     * reduces to 1/128. For example, 4000 B/s gives 31.25 kbit/s.
     */
    private static final double BYTE_TO_KILOBIT = (double) 1 / 128;
    /**
     * Used only to scale the interim progress value sent with download updates.
     */
    private static final int EXPECTED_SIZE_IN_BYTES = 1048576; // 1MB = 1024 * 1024 Bytes
    private static final double KILOBIT_TO_MEGABIT = (double) 1 / 1024;
    /**
     * Length in milliseconds of each interim measurement window, in both the upload and download
     * loops.
     */
    private static final int UPDATE_THRESHOLD = 300;
    /**
     * Codes sent as Message.what. The handler switch acts only on DOWNLOAD_STATUS and
     * UPLOAD_STATUS; every other code goes to its default branch.
     */
    private final int PING_STATUS = 0;
    private final int DOWNLOAD_STATUS = 1;
    private final int UPLOAD_STATUS = 2;
    private final int UPDATE_STATUS = 3;
    private final int TESTING_PING = 4;
    private final int NO_NETWORK = 5;
    private final int FILE_NOT_FOUND = 6;
    /**
     * Set from the "refresh" extra of each intent. When it is non-empty, it is shown as a toast
     * right after the download notification is posted.
     */
    String toastMsg = "";
    private int id;
    /**
     * Created in onHandleIntent before any measurement runs, and read later on the handler's
     * thread by notification1. The "##.##" pattern keeps at most two decimals, so 16.9166 prints
     * as "16.92".
     */
    private DecimalFormat decimalFormat;
    /**
     * The upload fields are written by the UPLOAD_STATUS case and read by the DOWNLOAD_STATUS
     * case. Until the first upload result arrives they stay at 0.
     */
    private double mDownloadSpeed, mUploadSpeedKbps, mUploadSpeedMbps;
    /**
     * Display name for the channel that onCreate and notification1 create under the same id
     * string.
     */
    private String CHANNEL_NAME = "Internet Speed Test";
    private String NOTIFICATION_CHANNEL_DISCRIPTION = "Internet Speed Test Notification";
    private String displaySpeedUnit = "";
    /**
     * The download loop reads the whole body of this file, and the upload posts to uploadURL.
     */
    private String downloadURL = "http://speedtest-server.example/speedtest/assets/speedtest/TNFVUFmUEAgu7VOMAaR1QgNZEmmRcvAw.txt";
    private String uploadURL = "http://speedtest-server.example/speedtest/";
    /**
     * Service objects are built on the main thread, so this no-argument Handler binds to the main
     * Looper. handleMessage therefore runs there, while the measuring code runs on the worker
     * thread. Messages from one worker run arrive in the order they were sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DOWNLOAD_STATUS:
                    /* Obtain SpeedInfo object from message. */
                    SpeedInfo speedInfo_download = (SpeedInfo) msg.obj;
                    // The notification is built only here, on download completion, and it reads
                    // the upload fields stored by the UPLOAD_STATUS case. That works because upload
                    // is measured first.
                    mDownloadSpeed = speedInfo_download.megabits;
                    // Downloads above 1 Mbit/s are shown in Mbps, and the rest in Kbps. For
                    // example, 0.9 Mbit/s is 921.6 kbit/s, which getDrawableIcon snaps to 940 with
                    // kb940. The upload value is shown raw in the same unit, without snapping.
                    if (speedInfo_download.megabits > 1.0) {
                        SpeedInfo temp = getDrawableMbpsIcon(speedInfo_download);
                        // The icon resource chosen by the mapper becomes both the small icon and
                        // the image inside the custom view.
                        notification1(temp.id, temp.megabits, mUploadSpeedMbps, "Mbps");
                        if (!toastMsg.equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "" + toastMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        SpeedInfo temp = getDrawableIcon(speedInfo_download);
                        notification1(temp.id, temp.kilobits, mUploadSpeedKbps, "Kbps");
                        if (!toastMsg.equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "" + toastMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // id is only logged here and is never assigned in this class, so it logs 0.
                    Log.i("Update", "id:" + id + "Update Status Download:" + speedInfo_download.megabits);
                    break;

                case UPLOAD_STATUS:
                    /* Obtain SpeedInfo object from message. */
                    SpeedInfo speedInfo_upload = (SpeedInfo) msg.obj;

                    // Both units are kept because the unit is chosen later, from the download
                    // speed rather than the upload speed.
                    mUploadSpeedMbps = speedInfo_upload.megabits;
                    mUploadSpeedKbps = speedInfo_upload.kilobits;
                    Log.i("Update", "Update Status UPLOAD:" + speedInfo_upload.megabits);
                    break;

                default:
                    // UPDATE_STATUS, NO_NETWORK and FILE_NOT_FOUND all end up here, so interim
                    // updates and failures produce no notification or toast.
                    super.handleMessage(msg);
            }
        }
    };

    public SpeedIntentService() {
        // The name given to IntentService is used for its worker thread.
        super("SpeedIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started service must enter the foreground soon after starting, with
            // a notification on a channel. This uses notification id 1 and the channel the speed
            // notifications later reuse, so they replace it.
            String channelId = getResources().getString(R.string.fcm_defaultSenderId);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            // The notification is empty and has id 1. notification1 posts under the same id and
            // channel, so the first speed result replaces it.
            super.startForeground(1, new NotificationCompat.Builder(this, channelId).build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may pass a null intent when the service is restarted. In that case nothing
        // is measured.
        if (intent != null) {
            toastMsg = intent.getStringExtra("refresh");
            Log.i("Alarm", "Alarm::onHandleIntent:" + toastMsg);
            // Created here, before any measurement, because notification1 formats with it when the
            // download message is handled.
            decimalFormat = new DecimalFormat("##.##");
            // Upload must run before download: swapping these calls would make the notification
            // show the previous run's upload values, or 0 on the first run. A failed upload is
            // caught inside getUploadSpeed, so the download still runs.
            getUploadSpeed();
            getDownloadSpeed();
        }
    }

    /**
     * Reads the test file one byte at a time. Roughly every UPDATE_THRESHOLD ms it posts the speed
     * of the bytes read since the last post. At end of stream it posts DOWNLOAD_STATUS with the
     * speed of the whole transfer.
     */
    private void getDownloadSpeed() {
        InputStream stream = null;
        // bytesIn counts the whole transfer. thresholdCount counts the current window: it starts
        // at 1 and restarts at 0 after each interim post.
        int bytesIn = 0;
        int thresholdCount = 1;

        try {
            long loadStartTime = System.currentTimeMillis();
            long previousUpdateTime = loadStartTime;
            // Starting at 1 ms keeps the first comparison with UPDATE_THRESHOLD false. After that
            // it holds the time since the last window reset, measured after the previous byte.
            long loadDuration = 1;
            URL url = new URL(downloadURL);
            URLConnection urlConnection = url.openConnection();
            // Turning caches off makes the body come from the network rather than a local copy, so
            // the timing reflects the link.
            urlConnection.setUseCaches(false);
            stream = urlConnection.getInputStream();
            int readValue;

            while (true) {
                // read() returns one byte as 0..255, or -1 at end of stream, which ends the loop.
                readValue = stream.read();
                if (readValue != -1) {
                    bytesIn++;
                    thresholdCount++;
                    if ((loadDuration) >= UPDATE_THRESHOLD) {
                        // bytesIn is scaled against 1 MiB times 150. For example, 524288 bytes
                        // gives 0.5 × 150 = 75.
                        int progressPercent = (int) ((bytesIn / (double) EXPECTED_SIZE_IN_BYTES) * 150);

                        // UPDATE_STATUS carries the window speed, with arg1 holding the progress
                        // value and arg2 the running byte count. The handler only passes it to its
                        // default branch.
                        Message message = Message.obtain(handler, UPDATE_STATUS, calculateSpeed(loadDuration, thresholdCount));
                        message.arg1 = progressPercent;
                        message.arg2 = bytesIn;
                        handler.sendMessage(message);
						/* Reset count variables */
                        thresholdCount = 0;
                        // The next window is timed from this point, so loadDuration drops back
                        // below the threshold on the next byte.
                        previousUpdateTime = System.currentTimeMillis();
                    }

                    loadDuration = System.currentTimeMillis() - previousUpdateTime;
                } else {
                    break;
                }
            }

            // The total duration is clamped to at least 1 ms. The final message is built from the
            // whole transfer.
            long finalDownloadDuration = System.currentTimeMillis() - loadStartTime;
            finalDownloadDuration = finalDownloadDuration == 0 ? 1 : finalDownloadDuration;

            // called downloadSpeed complete
            Message message = Message.obtain(handler, DOWNLOAD_STATUS, calculateSpeed(finalDownloadDuration, bytesIn));
            // The total byte count travels in arg1, next to the SpeedInfo for the whole transfer.
            message.arg1 = bytesIn;
            handler.sendMessage(message);

        } catch (MalformedURLException e) {
            // Only logged: no message is sent, so the handler builds no notification for this run.
            e.printStackTrace();

        } catch (IOException e) {
            // Connection and read failures send NO_NETWORK instead of DOWNLOAD_STATUS, so the
            // notification keeps its previous content.
            e.printStackTrace();
            Message msg = Message.obtain(handler, NO_NETWORK);
            handler.sendMessage(msg);

        } finally {
            try {
                // The stream is null when opening the connection failed, so there is nothing to
                // close.
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Snaps a kilobit speed to the value printed on the matching icon, changing the passed object
     * in place. For example, 75 kbit/s becomes 80 with kb80. Anything above 1010 shows 1020, and
     * anything at or below 10 becomes 0 with kb0.
     */
    private SpeedInfo getDrawableIcon(SpeedInfo tempSpeedInfo) {

        // Each band excludes its lower bound and includes its upper one. Exactly 50 kbit/s gets
        // kb40, and 50.01 gets kb80. The number returned is the one printed on the icon, not the
        // measured value.
        if (tempSpeedInfo.kilobits > 10 && tempSpeedInfo.kilobits <= 50) {
            // kb40
            tempSpeedInfo.id = R.drawable.kb40;
            tempSpeedInfo.kilobits = 40;

        } else if (tempSpeedInfo.kilobits > 50 && tempSpeedInfo.kilobits <= 100) {
            // kb80
            tempSpeedInfo.id = R.drawable.kb80;
            tempSpeedInfo.kilobits = 80;

        } else if (tempSpeedInfo.kilobits > 100 && tempSpeedInfo.kilobits <= 150) {
            // kb130
            tempSpeedInfo.id = R.drawable.kb130;
            tempSpeedInfo.kilobits = 130;

        } else if (tempSpeedInfo.kilobits > 150 && tempSpeedInfo.kilobits <= 200) {
            // kb160
            tempSpeedInfo.id = R.drawable.kb160;
            tempSpeedInfo.kilobits = 160;

        } else if (tempSpeedInfo.kilobits > 200 && tempSpeedInfo.kilobits <= 220) {
            // kb210
            tempSpeedInfo.id = R.drawable.kb210;
            tempSpeedInfo.kilobits = 210;

        } else if (tempSpeedInfo.kilobits > 220 && tempSpeedInfo.kilobits <= 280) {
            // kb280
            tempSpeedInfo.id = R.drawable.kb280;
            tempSpeedInfo.kilobits = 280;

        } else if (tempSpeedInfo.kilobits > 280 && tempSpeedInfo.kilobits <= 350) {
            // kb320
            tempSpeedInfo.id = R.drawable.kb320;
            tempSpeedInfo.kilobits = 320;

        } else if (tempSpeedInfo.kilobits > 350 && tempSpeedInfo.kilobits <= 380) {
            // kb360
            tempSpeedInfo.id = R.drawable.kb360;
            tempSpeedInfo.kilobits = 360;

        } else if (tempSpeedInfo.kilobits > 380 && tempSpeedInfo.kilobits <= 420) {
            // kb400
            tempSpeedInfo.id = R.drawable.kb400;
            tempSpeedInfo.kilobits = 400;

        } else if (tempSpeedInfo.kilobits > 420 && tempSpeedInfo.kilobits <= 450) {
            // kb450
            tempSpeedInfo.id = R.drawable.kb450;
            tempSpeedInfo.kilobits = 450;

        } else if (tempSpeedInfo.kilobits > 450 && tempSpeedInfo.kilobits <= 500) {
            // kb470
            tempSpeedInfo.id = R.drawable.kb470;
            tempSpeedInfo.kilobits = 470;

        } else if (tempSpeedInfo.kilobits > 500 && tempSpeedInfo.kilobits <= 550) {
            // kb530
            tempSpeedInfo.id = R.drawable.kb530;
            tempSpeedInfo.kilobits = 530;

        } else if (tempSpeedInfo.kilobits > 550 && tempSpeedInfo.kilobits <= 600) {
            // kb570
            tempSpeedInfo.id = R.drawable.kb570;
            tempSpeedInfo.kilobits = 570;

        } else if (tempSpeedInfo.kilobits > 600 && tempSpeedInfo.kilobits <= 650) {
            // kb620
            tempSpeedInfo.id = R.drawable.kb620;
            tempSpeedInfo.kilobits = 620;

        } else if (tempSpeedInfo.kilobits > 650 && tempSpeedInfo.kilobits <= 700) {
            // kb680
            tempSpeedInfo.id = R.drawable.kb680;
            tempSpeedInfo.kilobits = 680;

        } else if (tempSpeedInfo.kilobits > 700 && tempSpeedInfo.kilobits <= 750) {
            // kb720
            tempSpeedInfo.id = R.drawable.kb720;
            tempSpeedInfo.kilobits = 720;

        } else if (tempSpeedInfo.kilobits > 750 && tempSpeedInfo.kilobits <= 800) {
            // kb780
            tempSpeedInfo.id = R.drawable.kb780;
            tempSpeedInfo.kilobits = 780;

        } else if (tempSpeedInfo.kilobits > 800 && tempSpeedInfo.kilobits <= 850) {
            // kb820
            tempSpeedInfo.id = R.drawable.kb820;
            tempSpeedInfo.kilobits = 820;

        } else if (tempSpeedInfo.kilobits > 850 && tempSpeedInfo.kilobits <= 900) {
            // kb880
            tempSpeedInfo.id = R.drawable.kb880;
            tempSpeedInfo.kilobits = 880;

        } else if (tempSpeedInfo.kilobits > 900 && tempSpeedInfo.kilobits <= 950) {
            // kb940
            tempSpeedInfo.id = R.drawable.kb940;
            tempSpeedInfo.kilobits = 940;

        } else if (tempSpeedInfo.kilobits > 950 && tempSpeedInfo.kilobits <= 1000) {
            // kb960
            tempSpeedInfo.id = R.drawable.kb960;
            tempSpeedInfo.kilobits = 960;

        } else if (tempSpeedInfo.kilobits > 1000 && tempSpeedInfo.kilobits <= 1010) {
            // kb1010
            tempSpeedInfo.id = R.drawable.kb1010;
            tempSpeedInfo.kilobits = 1010;

        } else if (tempSpeedInfo.kilobits > 1010) {
            // kb1020
            tempSpeedInfo.id = R.drawable.kb1020;
            tempSpeedInfo.kilobits = 1020;

        } else {// kb0
            // Reached for 10 kbit/s and below, including 0 from a failed calculation.
            tempSpeedInfo.id = R.drawable.kb0;
            tempSpeedInfo.kilobits = 0;
        }

        return tempSpeedInfo;
    }

    /**
     * Snaps a megabit speed to an icon and its printed value, changing the passed object in place.
     * For example, 2.3 Mbit/s becomes 2.4 with mb24, and anything above 9 shows 9.4. A value of
     * 0.9 or less matches no branch, so id stays 0 and megabits keeps its measured value.
     */
    private SpeedInfo getDrawableMbpsIcon(SpeedInfo speedInfo) {

        if (speedInfo.megabits > 0.9 && speedInfo.megabits <= 1) {
            // mb1
            speedInfo.id = R.drawable.mb1;
            speedInfo.megabits = 1;
        } else if (speedInfo.megabits > 1.0 && speedInfo.megabits <= 1.2) {
            // mb1.1
            speedInfo.id = R.drawable.mb11;
            speedInfo.megabits = 1.1;
        } else if (speedInfo.megabits > 1.2 && speedInfo.megabits <= 1.4) {
            // mb1.4
            speedInfo.id = R.drawable.mb14;
            speedInfo.megabits = 1.4;
        } else if (speedInfo.megabits > 1.4 && speedInfo.megabits <= 1.6) {
            // mb1.6
            speedInfo.id = R.drawable.mb16;
            speedInfo.megabits = 1.6;
        } else if (speedInfo.megabits > 1.6 && speedInfo.megabits <= 1.8) {
            // mb1.8
            speedInfo.id = R.drawable.mb18;
            speedInfo.megabits = 1.8;
        } else if (speedInfo.megabits > 1.8 && speedInfo.megabits <= 2.0) {
            // mb2
            speedInfo.id = R.drawable.mb2;
            speedInfo.megabits = 2;
        } else if (speedInfo.megabits > 2.0 && speedInfo.megabits <= 2.2) {
            // mb2.1
            speedInfo.id = R.drawable.mb21;
            speedInfo.megabits = 2.1;
        } else if (speedInfo.megabits > 2.2 && speedInfo.megabits <= 2.4) {
            // mb2.4
            speedInfo.id = R.drawable.mb24;
            speedInfo.megabits = 2.4;
        } else if (speedInfo.megabits > 2.4 && speedInfo.megabits <= 2.6) {
            // mb2.6
            speedInfo.id = R.drawable.mb26;
            speedInfo.megabits = 2.6;
        } else if (speedInfo.megabits > 2.6 && speedInfo.megabits <= 2.8) {
            // mb2.8
            speedInfo.id = R.drawable.mb28;
            speedInfo.megabits = 2.8;
        } else if (speedInfo.megabits > 2.8 && speedInfo.megabits <= 3.0) {
            // mb3.1
            speedInfo.id = R.drawable.mb31;
            speedInfo.megabits = 3.1;
        } else if (speedInfo.megabits > 3.0 && speedInfo.megabits <= 3.4) {
            // mb3.4
            speedInfo.id = R.drawable.mb34;
            speedInfo.megabits = 3.4;
        } else if (speedInfo.megabits > 3.4 && speedInfo.megabits <= 3.7) {
            // mb3.6
            speedInfo.id = R.drawable.mb36;
            speedInfo.megabits = 3.6;
        } else if (speedInfo.megabits > 3.7 && speedInfo.megabits <= 4.0) {
            // mb3.8
            speedInfo.id = R.drawable.mb38;
            speedInfo.megabits = 3.8;
        } else if (speedInfo.megabits > 4.0 && speedInfo.megabits <= 4.5) {
            // mb4
            speedInfo.id = R.drawable.mb4;
            speedInfo.megabits = 4;
        } else if (speedInfo.megabits > 4.5 && speedInfo.megabits <= 5.0) {
            // mb4.4
            speedInfo.id = R.drawable.mb44;
            speedInfo.megabits = 4.4;
        } else if (speedInfo.megabits > 5.0 && speedInfo.megabits <= 5.5) {
            // mb5.2
            speedInfo.id = R.drawable.mb52;
            speedInfo.megabits = 5.2;
        } else if (speedInfo.megabits > 5.5 && speedInfo.megabits <= 6.0) {
            // mb5.6
            speedInfo.id = R.drawable.mb56;
            speedInfo.megabits = 5.6;
        } else if (speedInfo.megabits > 6.0 && speedInfo.megabits <= 7.0) {
            // mb6.2
            speedInfo.id = R.drawable.mb62;
            speedInfo.megabits = 6.2;
        } else if (speedInfo.megabits > 7.0 && speedInfo.megabits <= 8.0) {
            // mb7.2
            speedInfo.id = R.drawable.mb72;
            speedInfo.megabits = 7.2;
        } else if (speedInfo.megabits > 8.0 && speedInfo.megabits <= 9.0) {
            // mb8.4
            speedInfo.id = R.drawable.mb84;
            speedInfo.megabits = 8.4;
        } else if (speedInfo.megabits > 9.0) {
            // mb9.4
            speedInfo.id = R.drawable.mb94;
            speedInfo.megabits = 9.4;
        }

        return speedInfo;
    }

    /**
     * Builds the same custom view as notification1, but always labels the values Mbps and uses a
     * builder without a channel id. Its refresh button broadcasts a bare "Refresh" action instead
     * of targeting a receiver class.
     */
    private void Notify(int id, double speed, double uploadSpeed) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(id);

        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.notification_view);
        contentView.setImageViewResource(R.id.image, id);

        // The title joins the download and upload labels with a slash, to match the
        // "download/upload" order of the values in the text line.
        String download = this.getString(R.string.download) + "/"
                + this.getString(R.string.upload);
        contentView.setTextViewText(R.id.title, "" + download);
        contentView.setTextViewText(R.id.text, decimalFormat.format(speed) + "/" +
                decimalFormat.format(uploadSpeed) + " Mbps");

        Intent refreshIntent = new Intent();
        refreshIntent.setAction("Refresh");
        // With request code 0 and FLAG_UPDATE_CURRENT, an equal existing PendingIntent is reused
        // and its extras are updated, not duplicated.
        PendingIntent pendingIntentYes = PendingIntent.getBroadcast(this, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.ivRefresh, pendingIntentYes);

        Intent settingIntent = new Intent(this, PageActivity.class);
        settingIntent.putExtra("tab_index", "2");
        PendingIntent settingPenIntent = PendingIntent.getActivity(this, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.ivSetting, settingPenIntent);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(PageActivity.class);

        mBuilder.setContent(contentView);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        // A fixed timestamp of 0 is set instead of the posting time.
        mBuilder.setWhen(0);

        // Posting under id 1 replaces whatever this service showed last.
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Called on the main thread from the DOWNLOAD_STATUS case, with an icon id, the snapped
     * download value, the raw upload value and the unit label. On Android O and later the channel
     * is created on every call. Creating a channel with an id that already exists updates it
     * rather than adding another.
     */
    public void notification1(int id, double mDownloadSpeed, double uploadSpeed, String kbps) {
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.fcm_defaultSenderId), CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(NOTIFICATION_CHANNEL_DISCRIPTION);
            mNotificationManager.createNotificationChannel(channel);
        }
        // The channel id comes from the same string resource as in onCreate, so this notification
        // lands on the foreground notification's channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getResources().getString(R.string.fcm_defaultSenderId))
                .setSmallIcon(id);


        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.notification_view);
        contentView.setImageViewResource(R.id.image, id);

        String download = this.getString(R.string.download) + "/"
                + this.getString(R.string.upload);
        contentView.setTextViewText(R.id.title, "" + download);
        // The text reads download/upload plus the unit. For example, 940 and 512.345 with "Kbps"
        // give "940/512.35 Kbps".
        contentView.setTextViewText(R.id.text, decimalFormat.format(mDownloadSpeed)
                + "/" + decimalFormat.format(uploadSpeed) + " " + kbps);

        // The intent names RefreshBroadCastReceiver explicitly, so tapping the refresh icon
        // delivers the "Refresh" broadcast to that class.
        Intent refreshIntent = new Intent(this, RefreshBroadCastReceiver.class);
        refreshIntent.setAction("Refresh");
        PendingIntent pendingIntentYes = PendingIntent.getBroadcast(this, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.ivRefresh, pendingIntentYes);

        Intent settingIntent = new Intent(this, PageActivity.class);
        // The tab index is passed as the String "2", not as an int, so the reading side must use a
        // string getter.
        settingIntent.putExtra("tab_index", "2");
        PendingIntent settingPenIntent = PendingIntent.getActivity(this, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.ivSetting, settingPenIntent);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(PageActivity.class);
        mBuilder.setContent(contentView);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        // notify with id 1 replaces the foreground notification from onCreate and any earlier
        // speed result.
        mBuilder.setWhen(0);
        // Builds the notification and issues it.
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Converts one measurement window into a speed. The byte count is multiplied by 1000 before
     * dividing by the milliseconds, so the result is whole bytes per second. For example, 650 bytes
     * in 300 ms gives 650000 / 300 = 2166 B/s, then 2166 / 128 ≈ 16.92 kbit/s, then
     * 16.92 / 1024 ≈ 0.0165 Mbit/s.
     */
    private SpeedInfo calculateSpeed(long loadDuration, long fileSize) {
        // A new SpeedInfo starts with all fields at 0 and id 0, which is what is returned when the
        // division below fails.
        SpeedInfo speedInfo = new SpeedInfo();
        try {
            // Long integer division drops the fraction of bytes per second. A loadDuration of 0
            // throws ArithmeticException, which the catch below absorbs.
            long downloadSpeed = fileSize * 1000 / loadDuration;
            double kilobits = (downloadSpeed * BYTE_TO_KILOBIT);
            double megabits = (kilobits * KILOBIT_TO_MEGABIT);

            // The bytes-per-second value is stored in downloadSpeed for both uploads and
            // downloads.
            speedInfo.downloadSpeed = downloadSpeed;
            speedInfo.kilobits = kilobits;
            speedInfo.megabits = megabits;
        } catch (Exception e) {
            // a zero duration leaves all speeds at zero
        }

        return speedInfo;
    }

    /**
     * Posts the file at Utility.File_PATH as a multipart form body in 8-byte chunks. Roughly every
     * UPDATE_THRESHOLD ms it posts an interim speed. At the end it sends UPLOAD_STATUS with the
     * speed of the whole upload.
     */
    private void getUploadSpeed() {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The body is "--*****", one header line and a blank line, then the file bytes, then a
        // CRLF and "--*****--". The same boundary string appears in the Content-Type header.
        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // The file is written in chunks of at most 8 bytes, so the timing loop runs once per
        // chunk.
        int maxBufferSize = 8;
        FileInputStream fileInputStream = null;

        try {

            // A missing file throws FileNotFoundException before any network work. This sends
            // FILE_NOT_FOUND, and onHandleIntent then still runs the download.
            fileInputStream = new FileInputStream(new File(Utility.File_PATH));
            // i counts loop passes; each pass writes one chunk of bufferSize bytes.
            int i = 0;

            URL url = new URL(uploadURL);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            // The connection is opened here. A network failure throws IOException, which sends
            // NO_NETWORK.
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: post-data; name=uploadedfile;"
                    + ("filename=" + Utility.File_PATH)
                    + "" + lineEnd);
            // The blank line ends the part headers; the file bytes follow directly.
            outputStream.writeBytes(lineEnd);

            bytesAvailable = fileInputStream.available();
            // bufferSize is fixed here from the first available() estimate and is used unchanged
            // for every chunk and for the final byte count.
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

            // read file and write it into form...
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // For an empty file, bufferSize is 0 and read returns 0. Forcing 8 lets the loop run
            // once, writing 0 bytes, and the final count becomes 1 × 0 = 0 bytes.
            if (bytesRead == 0) {
                bytesRead = 8;
            }
            long loadStartTime = System.currentTimeMillis();
            long thresholdStartTime = loadStartTime;
            int thresholdCount = 0;

            long loadDuration = 1;
            // The loop ends when read returns -1 at end of file, or 0.
            while (bytesRead > 0) {
                i++;
                thresholdCount += bufferSize;
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // Uses the same window scheme as the download. Here arg1 carries the chunk count,
                // and the handler passes the message to its default branch.
                if ((loadDuration) >= UPDATE_THRESHOLD) {
                    Message message = Message.obtain(handler, UPDATE_STATUS,
                            calculateSpeed(loadDuration, thresholdCount));
                    message.arg1 = i;
                    handler.sendMessage(message);

                    /* Reset count variables */
                    thresholdStartTime = System.currentTimeMillis();
                    thresholdCount = 0;
                }

                // Measured after each chunk, so a window closes on the first chunk written 300 ms
                // or more after the reset.
                loadDuration = System.currentTimeMillis() - thresholdStartTime;
            }
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens
                    + lineEnd);

            fileInputStream.close();

            outputStream.flush();
            outputStream.close();
            // The request is only sent once its response is asked for.
            connection.getResponseCode();
            // The total duration, up to the server's answer, is clamped to at least 1 ms. The final
            // message is built from all i chunks of bufferSize bytes.
            long finalUploadDuration = System.currentTimeMillis() - loadStartTime;
            finalUploadDuration = finalUploadDuration == 0 ? 1 : finalUploadDuration;

            // For example, 1000 chunks of 8 bytes over 2000 ms gives 8000 × 1000 / 2000 = 4000
            // B/s, about 31.25 kbit/s, about 0.0305 Mbit/s.
            Message messageUpload = Message.obtain(handler, UPLOAD_STATUS, calculateSpeed(finalUploadDuration, (long) i * bufferSize));

            handler.sendMessage(messageUpload);
        } catch (FileNotFoundException e) {
            // Goes to standard output as well as the stack trace.
            System.out.println("FILE_NOT_FOUND " + e);
            e.printStackTrace();
            Message msg = Message.obtain(handler, FILE_NOT_FOUND);
            handler.sendMessage(msg);

        } catch (MalformedURLException e) {
            // Only logged, so neither UPLOAD_STATUS nor an error message is sent.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
            Message msg = Message.obtain(handler, NO_NETWORK);
            handler.sendMessage(msg);

        } finally {
            try {
                // After a successful upload the stream was already closed above, and closing a
                // FileInputStream again has no effect.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries one speed result from the worker thread to the handler as Message.obj. downloadSpeed
     * is in bytes per second, and id is a drawable resource set by the icon mappers, 0 until then.
     */
    private static class SpeedInfo {
        public double kilobits = 0;
        public double megabits = 0;
        public double downloadSpeed = 0;
        public int id = 0;
    }

    /**
     * Logs each broadcast it receives and does nothing else.
     */
    private class CancelUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Button click receiver", "clicked");
        }
    }
}
