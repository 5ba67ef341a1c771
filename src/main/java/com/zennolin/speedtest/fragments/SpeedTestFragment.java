/*
 * Runs a network speed test on one screen and records its result. A tap starts a background task
 * that times opening a connection to the download address as the ping, then measures a download
 * and an upload through SpeedTestSocket, starting the upload from the download's completion
 * callback. Ping, speed and status results reach the UI as Messages to one Handler, keyed by the
 * status codes below. When the upload ends, the handler shows the values, saves them to
 * preferences and the database, and opens the completion screen. Separately, the device's network
 * location is geocoded into a city label.
 */
package com.zennolin.speedtest.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.activities.CallPlayerComplete;
import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.database.SpeedTestDBAdapter;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.utils.AppLocationService;
import com.zennolin.speedtest.utils.AppUtil;
import com.zennolin.speedtest.utils.LanguageDB;
import com.zennolin.speedtest.utils.LocationAddress;
import com.zennolin.speedtest.utils.SpeedMeter;
import com.zennolin.speedtest.utils.SpeedTestSingleTon;
import com.zennolin.speedtest.utils.Utility;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * View fields are bound in initializeUI on each onCreateView. The test state (speed, kpbs, mbps,
 * downloadSpeed, uploadSpeed) is shared between the worker thread, the socket callbacks and the
 * handler.
 */
public class SpeedTestFragment extends Fragment implements View.OnClickListener,FragmentLifecycle {

    private LinearLayout ivSpeedTestBegin;
    private LinearLayout llSpeedTestMeter;
    /**
     * The begin layout and the gauge layout are shown one at a time; the begin button hides the
     * first and reveals the second.
     */
    private LinearLayout llSpeedTestBeginLayout;
    private RelativeLayout rlSpeedTestMeterLayout;
    private TextView tvSpeedTestCity,tvSpeedTestPing,tvSpeedTestPingMS,tvSpeedTestPingValue;
    private TextView tvSpeedTestDownloalMBPS,tvSpeedTestDownloalValue,tvSpeedTestDownload;
    private TextView tvSpeedTestUpload,tvSpeedTestUploadValue,tvSpeedUploadMBPS;

    private Context context;
    private SpeedMeter speedMeter;
    private SpeedTestDBAdapter speedTestDBAdapter;
    private DecimalFormat decimalFormat,decimalFormatForWidget;

    private ProgressBar progressBarForDownload;
    private static int SPLASH_TIME_OUT = 3000;
    LocationManager lm;
    AppLocationService appLocationService;
    boolean gps_enabled = false;
    boolean network_enabled = false;
    private String TAG = getClass().getSimpleName();
    /**
     * Message codes. Each what value selects one case in handleMessage; FILE_NOT_FOUND has no case
     * of its own and reaches the default branch.
     */
    private final int PING_STATUS = 0;
    private final int DOWNLOAD_STATUS = 1;
    private final int UPLOAD_STATUS = 2;
    private final int UPDATE_STATUS = 3;
    private final int TESTING_PING = 4;
    private final int NO_NETWORK = 5;
    private final int FILE_NOT_FOUND = 6;
    /**
     * Bytes per second to kilobits: times 8 bits, divided by 1024, which is dividing by 128, so
     * 1024 bytes gives 8 kilobits.
     */
    private static final double BYTE_TO_KILOBIT = (double) 1 / 128;
    /**
     * Kilobits divided by 1024 give megabits, so 8192 kilobits gives 8.
     */
    private static final double KILOBIT_TO_MEGABIT = (double) 1 / 1024;
    /**
     * Size of the upload pass, 1,048,576 bytes, passed to startUpload.
     */
    private static final int EXPECTED_SIZE_IN_BYTES = 1024 * 1024;
    /**
     * Minimum milliseconds between two progress messages in the file-based upload loop.
     */
    private static final int UPDATE_THRESHOLD = 300;
    private static final int DEFAULT_SCALE = 4;
    private static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_EVEN;
    private static final BigDecimal VALUE_PER_SECONDS = new BigDecimal(1000);
    private String displaySpeedUnit = "";
    /**
     * Last download and upload values as formatted megabits, whatever the display unit;
     * valueInilization stores them.
     */
    String downloadSpeed ;
    String uploadSpeed;
    /**
     * The running test task, kept so onDestroyView can cancel it; null until the first test.
     */
    private Speed speed;
    /**
     * Fetched twice per test: once to time the ping and once for the download pass.
     */
    private String downloadURL = "http://speedtest-host.example/speedtest/assets/speedtest/TNFVUFmUEAgu7VOMAaR1QgNZEmmRcvAw.txt";
    private String uploadURL = "http://speedtest-host.example/speedtest/";
    /**
     * Read once per view creation in initializeUI; the handler shows kilobits when it equals
     * "Kbps" ignoring case, megabits otherwise.
     */
    String unit="";
    LinearLayout buttonTestAgain;
    public SpeedTestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Used only to ask whether the GPS provider is enabled in getCurrentCityName.
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        View view = inflater.inflate(R.layout.fragment_speed_test, container, false);
        context = getActivity();
        // The gauge view; it is added to the meter container below, and the handler moves its
        // needle.
        speedMeter = new SpeedMeter(getActivity());
        appLocationService = new AppLocationService(getActivity());

        initializeUI(view);
        // Up to two decimal places with no trailing zeros; used for every speed that is shown or
        // stored.
        decimalFormat = new DecimalFormat("##.##");
        speedTestDBAdapter = new SpeedTestDBAdapter(context);
        // A static flag on PageActivity picks the first layout: the begin button, or the gauge
        // directly, in which case the activity's enableMMenuButton is called at once.
        if (PageActivity.isBeginTest) {
            rlSpeedTestMeterLayout.setVisibility(View.GONE);
            llSpeedTestBeginLayout.setVisibility(View.VISIBLE);
        } else {
            if (getActivity() instanceof PageActivity)
                ((PageActivity) getActivity()).enableMMenuButton();
            rlSpeedTestMeterLayout.setVisibility(View.VISIBLE);
            llSpeedTestBeginLayout.setVisibility(View.GONE);
        }
        llSpeedTestMeter.addView(speedMeter);

        // May show the location settings dialog when no location is available.
        getCurrentCityName();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume()", "Callled onResume method ");
    }
    /**
     * Binds the views, writes "0" into the three value fields, registers this fragment as click
     * listener for both buttons and sets the unit labels.
     */
    private void initializeUI(View view) {
        // unit is the speed unit stored by the settings page.
        unit =SharedPreferenceManager.getSpeedUnit(getActivity());
        tvSpeedTestCity = (TextView) view.findViewById(R.id.tvSpeedTestCity);
        buttonTestAgain = (LinearLayout) view.findViewById(R.id.buttonTestAgain);
        llSpeedTestMeter = (LinearLayout) view.findViewById(R.id.llSpeedTestMeter);
        llSpeedTestBeginLayout = (LinearLayout) view.findViewById(R.id.llSpeedTestBeginLayout);
        rlSpeedTestMeterLayout = (RelativeLayout) view.findViewById(R.id.rlSpeedTestMeterLayout);
        ivSpeedTestBegin = (LinearLayout) view.findViewById(R.id.ivSpeedTestBegin);

        tvSpeedTestPing = (TextView) view.findViewById(R.id.tvSpeedTestPing);
        tvSpeedTestPingMS = (TextView) view.findViewById(R.id.tvSpeedTestPingMS);
        tvSpeedTestPingValue = (TextView) view.findViewById(R.id.tvSpeedTestPingValue);
        tvSpeedTestPingValue.setText("0");

        tvSpeedTestDownloalMBPS = (TextView) view.findViewById(R.id.tvSpeedTestDownloalMBPS);
        tvSpeedTestDownloalValue = (TextView) view.findViewById(R.id.tvSpeedTestDownloalValue);
        tvSpeedTestDownloalValue.setText("0");
        tvSpeedTestDownload = (TextView) view.findViewById(R.id.tvSpeedTestDownload);

        tvSpeedTestUploadValue = (TextView) view.findViewById(R.id.tvSpeedTestUploadValue);
        tvSpeedTestUploadValue.setText("0");
        tvSpeedUploadMBPS = (TextView) view.findViewById(R.id.tvSpeedUploadMBPS);
        tvSpeedTestUpload = (TextView) view.findViewById(R.id.tvSpeedTestUpload);

        progressBarForDownload = (ProgressBar) view.findViewById(R.id.progressBarForDownload);

        ivSpeedTestBegin.setOnClickListener(this);
        buttonTestAgain.setOnClickListener(this);
        // Labels follow the stored unit: "Kbps" in any case shows KBPS; any other value shows
        // MBPS.
        if( SharedPreferenceManager.getSpeedUnit(getActivity()).equalsIgnoreCase("Kbps"))
        {
            tvSpeedTestDownloalMBPS.setText("KBPS");
            tvSpeedUploadMBPS.setText("KBPS");
        }
        else
        {
            tvSpeedUploadMBPS.setText("MBPS");
            tvSpeedTestDownloalMBPS.setText("MBPS");
        }
    }


    @Override
    public void onDestroyView() {
        // cancel(true) interrupts the task only while doInBackground runs, that is, during the
        // ping or while the download is being started.
        if(speed!=null)
            speed.cancel(true);
        Log.i("Testing","Testing::::onDestroyView");
        super.onDestroyView();
    }
    @Override
    public void onClick(View view) {
        // Both buttons call startTesting. Begin also swaps the begin layout for the gauge; Test
        // again blanks the old download and upload values, while the ping keeps its old text until
        // the new PING_STATUS arrives.
        switch (view.getId()) {
            case R.id.ivSpeedTestBegin:
                if (getActivity() instanceof PageActivity)
                    ((PageActivity) getActivity()).enableMMenuButton();
                llSpeedTestBeginLayout.setVisibility(View.GONE);
                rlSpeedTestMeterLayout.setVisibility(View.VISIBLE);
                startTesting();
                break;
                case R.id.buttonTestAgain:
                    tvSpeedTestDownloalValue.setText("");
                    tvSpeedTestUploadValue.setText("");
                startTesting();
                break;
            default:
                break;
        }
        Log.i("SpeedTest", "Call Full Ads");

    }

    /**
     * Nothing starts without a connection, only a toast. Each run needs a new task object because
     * an AsyncTask can be executed only once. The city label is refreshed at every start.
     */
    private void startTesting() {
      if(SpeedTestSingleTon.isInternetConnected(getActivity())) {
          refreshCityName();
           speed = new Speed();
          speed.execute("");
      }
        else
      {
          Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_LONG).show();
      }
    }

    /**
     * This task runs the ping and, unless the ping fails, the download in the background. The
     * download pass then chains into the upload pass through its listener, so the task is done
     * long before the test ends.
     */
    class Speed extends AsyncTask<String, String, String> {

        /**
         * Runs on a worker thread and returns once the download pass has been started; the result
         * value is always null.
         */
        @Override
        protected String doInBackground(String... params) {
            System.out.println("01105.doInBackground");
            // getPingSpeed returns false after an IOException, and then no pass starts.
            if (getPingSpeed())
                getDownloadSpeed();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            System.out.println("01105.onPreExecute");
            super.onPreExecute();
            buttonTestAgain.setVisibility(View.INVISIBLE);
            progressBarForDownload.setProgress(0);
        }
    }

    /**
     * Finishes a successful test: shows Test again, resets progress, saves ping, download and
     * upload as latest values in preferences, and adds a database row with a timestamp formatted
     * as abbreviated month, day and 12-hour time with AM/PM.
     */
    private void valueInilization() {
        buttonTestAgain.setVisibility(View.VISIBLE);
        progressBarForDownload.setProgress(0);
        // The ping is read back from its text view, so it is the millisecond value the handler
        // last displayed.
        String pingSpeed = tvSpeedTestPingValue.getText().toString();
        DateFormat df = new SimpleDateFormat("MMM dd, h:mm a");
        String datetime = df.format(Calendar.getInstance().getTime());
        Log.i(TAG, "Date Time : " + datetime);
        SharedPreferenceManager.setPingSpeed(pingSpeed, context);
        SharedPreferenceManager.setDownloadSpeed(downloadSpeed, context);
        SharedPreferenceManager.setUploadSpeed(uploadSpeed, context);
        // One row per completed test, with AppUtil.checkNetworkStatus's result for the current
        // context.
        speedTestDBAdapter.addSpeedTest(pingSpeed, downloadSpeed, uploadSpeed, datetime, AppUtil.checkNetworkStatus(context));

    }
    /**
     * Ping is the time to open a connection to the download address and get its response stream;
     * for example, 85 ms elapsed sends arg1 = 85. Returns true unless an IOException occurs, and
     * the stream is closed in finally in both cases.
     */
    private boolean getPingSpeed() {
        InputStream in = null;
        try {
            long t = System.currentTimeMillis();
            // Sent before the request, so the gauge shows its testing label while the connection
            // is made.
            Message msg = Message.obtain(handler, TESTING_PING);
            handler.sendMessage(msg);
            URL url = new URL(downloadURL);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setUseCaches(false);
            in = urlConnection.getInputStream();
            t = System.currentTimeMillis() - t;
            msg = Message.obtain(handler, PING_STATUS);
            msg.arg1 = (int)t;
            handler.sendMessage(msg);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

            // An IOException reports NO_NETWORK, which handleMessage shows as a toast, and the
            // test stops there. A MalformedURLException sends nothing at all.
            Message msg = Message.obtain(handler, NO_NETWORK);
            handler.sendMessage(msg);
            return false;
        }
        finally {
            // in stays null when getInputStream threw, so only a stream that was opened is closed.
            if (in != null) {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Download pass. A new SpeedTestSocket gets a listener before startDownload, and results come
     * back only through that listener's callbacks.
     */
    private void getDownloadSpeed() {
               // Reset so that an error before any progress callback reports 0 and not the
               // previous pass's rate.
               kpbs = 0;
               mbps=0;
               SpeedTestSocket speedTestSocket = new SpeedTestSocket();

               // add a listener to wait for speedtest completion and progress
               speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                   @Override
                   public void onCompletion(SpeedTestReport report) {
                       // called when download/upload is finished
                       double temp = report.getTransferRateBit().doubleValue();
                       // kpbs and mbps are fields shared by the download and upload passes. Each
                       // pass resets them to 0 before it starts.
                       kpbs =  temp/1024;
                       // For example, a report of 8,388,608 bits per second gives kpbs 8192 and
                       // mbps 8.
                       mbps =  kpbs/1024;

                       SpeedInfo speedInfo = new SpeedInfo();
                       try {

                           double kilobits = kpbs;
                           double megabits = mbps;
                           // downloadSpeed is kilobits times 1000, truncated; the handler reads
                           // only kilobits and megabits.
                           long speed = (long) (kpbs * 1000);
                           speedInfo.downloadSpeed = speed;
                           speedInfo.kilobits = kilobits;
                           speedInfo.megabits = megabits;
                           Log.i("Speed", "" + speedInfo.kilobits + "::Speed:" + speedInfo.megabits / KILOBIT_TO_MEGABIT);
                       } catch (Exception e) {
                           Log.e("Speed", "Excpetion" + e);
                       }
                       // DOWNLOAD_STATUS shows the final download value in the chosen unit and
                       // returns the gauge to zero.
                       Message msg = Message.obtain(handler, DOWNLOAD_STATUS, speedInfo);
                       handler.sendMessage(msg);
                       // Finishing the download starts the upload pass. So the two passes always
                       // run one after the other and never overlap.
                       getDownloadSpeed2();

                   }

                   @Override
                   public void onProgress(float percent, SpeedTestReport report) {
                       // called to notify download/upload progress
                       kpbs =0.0;
                       double temp = report.getTransferRateBit().doubleValue();
                       kpbs =  temp/1024;
                       mbps =  kpbs/1024;

                       SpeedInfo speedInfo = new SpeedInfo();
                      try {

                          double kilobits = kpbs;
                          double megabits = mbps;
                          long speed = (long) (kpbs * 1000);
                          speedInfo.downloadSpeed = speed;
                          speedInfo.kilobits = kilobits;
                          speedInfo.megabits = megabits;
                          Log.i("Speed", "" + speedInfo.kilobits + "::Speed:" + speedInfo.megabits / KILOBIT_TO_MEGABIT);
                      } catch (Exception e) {
                          Log.e("Speed", "Excpetion" + e);
                      }

                       // Turns the percent into whole progress: 37.6 gives i = (int)62.4 = 62 and
                       // j = 38, so a fractional percent rounds up, and 100 gives 100.
                       int i = (int)(100.0F - 100.0F * percent / 100.0F);
                       int j = 100 - i;
                       progressBarForDownload.setProgress(j);
                       // UPDATE_STATUS moves the gauge needle by kilobits and labels it with
                       // megabits.
                       Message msg = Message.obtain(handler, UPDATE_STATUS,speedInfo );
                       handler.sendMessage(msg);
                   }

                   @Override
                   public void onError(SpeedTestError speedTestError, String errorMessage) {
                       // called when a download/upload error occur
                       SpeedInfo speedInfo = new SpeedInfo();
                       try {

                           // Uses whatever the last progress callback left in kpbs and mbps, or 0
                           // if none arrived.
                           double kilobits = kpbs;
                           double megabits = mbps;
                           long speed = (long) (kpbs * 1000);
                           speedInfo.downloadSpeed = speed;
                           speedInfo.kilobits = kilobits;
                           speedInfo.megabits = megabits;
                           Log.i("Speed", "" + speedInfo.kilobits + "::Speed:" + speedInfo.megabits / KILOBIT_TO_MEGABIT);
                       } catch (Exception e) {
                           Log.e("Speed", "Excpetion" + e);
                       }
                       // An error ends the test with NO_NETWORK; nothing is saved.
                       Message msg = Message.obtain(handler, NO_NETWORK, speedInfo);
                       handler.sendMessage(msg);

                   }
               });

               // start download
               speedTestSocket.startDownload(downloadURL);
    }
    /**
     * Upload pass, with the same listener shape as the download pass. It sends
     * EXPECTED_SIZE_IN_BYTES to the upload address, and its completion posts UPLOAD_STATUS and
     * starts nothing further.
     */
    private void getDownloadSpeed2() {
             kpbs = 0;
             mbps = 0;
                 SpeedTestSocket speedTestSocket = new SpeedTestSocket();

                 // add a listener to wait for speedtest completion and progress
                 speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                     @Override
                     public void onCompletion(SpeedTestReport report) {
                         // called when download/upload is finished
                         double temp = report.getTransferRateBit().doubleValue();
                         // Same conversion as the download pass: 4,194,304 bits per second gives
                         // 4096 kpbs and 4 mbps.
                         kpbs = temp / 1024;
                         mbps = kpbs / 1024;

                         SpeedInfo speedInfo = new SpeedInfo();
                         try {

                             double kilobits = kpbs;
                             double megabits = mbps;
                             long speed = (long) (kpbs * 1000);
                             speedInfo.downloadSpeed = speed;
                             speedInfo.kilobits = kilobits;
                             speedInfo.megabits = megabits;
                             Log.i("Speed", "" + speedInfo.kilobits + "::Speed:" + speedInfo.megabits / KILOBIT_TO_MEGABIT);
                         } catch (Exception e) {
                             Log.e("Speed", "Excpetion" + e);
                         }
                         // The result of the upload pass goes out as UPLOAD_STATUS. That handler
                         // case fills the upload field, saves the results and opens the completion
                         // screen.
                         Message msg = Message.obtain(handler, UPLOAD_STATUS, speedInfo);
                         handler.sendMessage(msg);


                     }

                     @Override
                     public void onProgress(float percent, SpeedTestReport report) {
                         // called to notify download/upload progress
                         kpbs = 0.0;
                         double temp = report.getTransferRateBit().doubleValue();
                         kpbs = temp / 1024;
                         mbps = kpbs / 1024;

                         SpeedInfo speedInfo = new SpeedInfo();
                         try {

                             double kilobits = kpbs;
                             double megabits = mbps;
                             long speed = (long) (kpbs * 1000);
                             speedInfo.downloadSpeed = speed;
                             speedInfo.kilobits = kilobits;
                             speedInfo.megabits = megabits;
                             Log.i("Speed", "" + speedInfo.kilobits + "::Speed:" + speedInfo.megabits / KILOBIT_TO_MEGABIT);
                         } catch (Exception e) {
                             Log.e("Speed", "Excpetion" + e);
                         }

                         // Same rounding as in the download pass. Progress starts again from 0
                         // because DOWNLOAD_STATUS reset the bar.
                         int i = (int) (100.0F - 100.0F * percent / 100.0F);
                         int j = 100 - i;
                         progressBarForDownload.setProgress(j);
                         Message msg = Message.obtain(handler, UPDATE_STATUS, speedInfo);
                         handler.sendMessage(msg);
                     }

                     @Override
                     public void onError(SpeedTestError speedTestError, String errorMessage) {
                         // called when a download/upload error occur
                         SpeedInfo speedInfo = new SpeedInfo();
                         try {

                             // Values left by the last upload progress callback, or 0 from the
                             // reset at the start of this pass.
                             double kilobits = kpbs;
                             double megabits = mbps;
                             long speed = (long) (kpbs * 1000);
                             speedInfo.downloadSpeed = speed;
                             speedInfo.kilobits = kilobits;
                             speedInfo.megabits = megabits;
                             Log.i("Speed", "" + speedInfo.kilobits + "::Speed:" + speedInfo.megabits / KILOBIT_TO_MEGABIT);
                         } catch (Exception e) {
                             Log.e("Speed", "Excpetion" + e);
                         }
                         // An error in the upload pass ends the test with NO_NETWORK; nothing is
                         // saved.
                         Message msg = Message.obtain(handler, NO_NETWORK, speedInfo);
                         handler.sendMessage(msg);

                     }
                 });

                 // start upload
                 speedTestSocket.startUpload(uploadURL, EXPECTED_SIZE_IN_BYTES);

    }
    /**
     * Sends the file at Utility.File_PATH as a multipart POST in 8-byte chunks. It posts
     * UPDATE_STATUS when at least UPDATE_THRESHOLD milliseconds have passed since the last update,
     * and UPLOAD_STATUS at the end. A missing file sends FILE_NOT_FOUND; other I/O failures send
     * NO_NETWORK.
     */
    private void getUploadSpeed() {
        FileInputStream fileInputStream = null;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        int bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 8;
        int count = 0;
        int count2 = 123;
        long avgRate=1;
        try{
            fileInputStream = new FileInputStream(new File(Utility.File_PATH));

            URL url = new URL(uploadURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
            // Body layout: an opening boundary line, a disposition header naming the file, a blank
            // line, the raw bytes, then the closing boundary ending in two hyphens.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: post-data; name=uploadedfile;filename="
                    + Utility.File_PATH + "" + lineEnd);
            dos.writeBytes(lineEnd);

            bytesAvailable = fileInputStream.available();
            // The bar's maximum is the byte count available at the start; progress is later set to
            // count*8, eight bytes per chunk written.
            progressBarForDownload.setMax(bytesAvailable);
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // A first read of 0 bytes is counted as 8 so that the loop still runs.
            if (bytesRead == 0) {
                bytesRead = 8;
            }
            long startTimed = System.currentTimeMillis();
            long startTime = startTimed;
            while (bytesRead > 0) {
                count++;
                count2++;
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // avgRate holds the milliseconds since startTime. Once it reaches the threshold, a
                // message goes out, startTime restarts the window and count2 restarts the chunk
                // count.
                if (avgRate >= UPDATE_THRESHOLD) {
                    progressBarForDownload.setProgress(count*8);
                    SpeedInfo speedInfo = calculateSpeed(avgRate, count2);
                    Message msg = Message.obtain(handler, UPDATE_STATUS, speedInfo);
                    msg.arg1 = count;
                    handler.sendMessage(msg);
                    startTime = System.currentTimeMillis();
                    count2 = 0;
                }
                long now = System.currentTimeMillis();
                long transTime = now - startTime;
                avgRate = (transTime);
                transTime = 0;
                now = 0;
            }

            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            long transTime = System.currentTimeMillis() - startTimed;
            if (transTime == 0) {
                transTime = 1;
            }
            fileInputStream.close();
            dos.flush();
            fileInputStream = null;
            dos.close();
            dos = null;
            // The final speed uses the last window's elapsed time and chunk count.
            SpeedInfo speedInf = calculateSpeed(avgRate, count2);
            Message msg = Message.obtain(handler, UPLOAD_STATUS, speedInf);
            handler.sendMessage(msg);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException fileNotFoundException) {
            System.out.println("FILE_NOT_FOUND "+fileNotFoundException);
            fileNotFoundException.printStackTrace();

            Message msg = Message.obtain(handler, FILE_NOT_FOUND);
            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            Message msg = Message.obtain(handler, NO_NETWORK);
            handler.sendMessage(msg);
        }
        finally
        {
            if(fileInputStream!=null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Divides size by time as longs before scaling by 1000, so the quotient is truncated: size 600
     * and time 300 give 2000, 15.625 kilobits and about 0.0153 megabits, while size 250 and time
     * 300 give 0. A time of 0 throws ArithmeticException, which is caught, and the result keeps
     * its zeros.
     */
    private SpeedInfo calculateSpeed(long time, long size) {
        SpeedInfo speedInfo =new SpeedInfo();
        try {

            long speed = size/time  * 1000  ;
            double kilobits = speed * BYTE_TO_KILOBIT;
            double megabits = kilobits * KILOBIT_TO_MEGABIT;
            speedInfo.downloadSpeed = speed;
            speedInfo.kilobits = kilobits;
            speedInfo.megabits = megabits;
            Log.i("Speed", "" + speedInfo.kilobits + "::Speed:" + speedInfo.megabits / KILOBIT_TO_MEGABIT);
        } catch (Exception e) {
            Log.e("Speed", "Excpetion" + e);
        }
        return speedInfo;

    }

    /**
     * Payload passed as Message.obj to the handler. A new one is built for every message, so a
     * value the handler reads is never changed afterwards.
     */
    private static class SpeedInfo {
        public double kilobits = 0;
        public double megabits = 0;
        public double downloadSpeed = 0;
    }
    /**
     * Rates of the current pass, written by the socket callbacks and read again in onError; the
     * download and upload passes use them in turn.
     */
    double kpbs,mbps;
    /**
     * Bound to the looper of the thread that constructs the fragment, so messages sent from the
     * worker and socket threads run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PING_STATUS:
                    // PING_STATUS carries no SpeedInfo. Only arg1, the elapsed milliseconds, is
                    // used.
                    tvSpeedTestPingValue.setText("" + msg.arg1);
                    progressBarForDownload.setProgress(0);
                    break;
                case DOWNLOAD_STATUS:
                    SpeedInfo speedInfo_download = (SpeedInfo) msg.obj;
                    tvSpeedTestDownloalMBPS.setVisibility(View.VISIBLE);
                        downloadSpeed = "";
                        // Stored in megabits whatever the unit. "##.##" rounds to two places and
                        // drops trailing zeros, so 12.3456 gives "12.35" and 8.5 gives "8.5".
                        downloadSpeed += decimalFormat.format(speedInfo_download.megabits);
                    if(unit.equalsIgnoreCase("Kbps"))
                    tvSpeedTestDownloalValue.setText("" + decimalFormat.format(speedInfo_download.kilobits));
                    else
                    tvSpeedTestDownloalValue.setText("" + decimalFormat.format(speedInfo_download.megabits));
                    progressBarForDownload.setProgress(0);

                    // Returns the needle to zero between the download and upload passes.
                    speedMeter.calculateAngleOfDeviation(0,"0.0");
                    break;
                case UPLOAD_STATUS:
                    SpeedInfo speedInfo_upload = (SpeedInfo) msg.obj;

                   tvSpeedUploadMBPS.setVisibility(View.VISIBLE);

                    // Kept in megabits like downloadSpeed, for storage in valueInilization.
                    uploadSpeed = "";
                    uploadSpeed += decimalFormat.format(speedInfo_upload.megabits);
                    progressBarForDownload.setProgress(0);
                    if(unit.equalsIgnoreCase("Kbps"))
                    tvSpeedTestUploadValue.setText("" + decimalFormat.format(speedInfo_upload.kilobits));
                    else
                    tvSpeedTestUploadValue.setText("" + decimalFormat.format(speedInfo_upload.megabits));
                    // The gauge returns to zero showing the completion label.
                    speedMeter.calculateAngleOfDeviation(0,LanguageDB.strSpeedCheckCompleted);
                    String ext =" MBPS";
                    if(unit.equalsIgnoreCase("Kbps"))
                        ext =" KBPS";
                    // The completion screen reads these static fields, so they must be set before
                    // the intent is started. The unit suffix is the cached unit the values above
                    // were shown in.
                    CallPlayerComplete.UPLOAD =  tvSpeedTestUploadValue.getText().toString()+ext;
                    CallPlayerComplete.DOWNLOAD= tvSpeedTestDownloalValue.getText().toString()+ext;
                    valueInilization();
                    // The completion screen opens only while the page is still on screen; a page
                    // left during the test keeps just the saved result.
                    if (isAdded()) {
                        Intent intent = new Intent(getActivity(), CallPlayerComplete.class);
                        startActivityForResult(intent, 1001);
                    }
                    break;
                case NO_NETWORK:
                    // Also reached from both passes' error callbacks. The test stops there, and
                    // Test again becomes available.
                    Toast.makeText(context, "Please check your internet connection!", Toast.LENGTH_LONG).show();
                    buttonTestAgain.setVisibility(View.VISIBLE);
                    break;
                case UPDATE_STATUS:
                    SpeedInfo speedInfo_update = (SpeedInfo) msg.obj;
                    System.out.println("SpeedTestFragment.handleMessage...."+speedInfo_update.kilobits);
                    // The needle position takes kilobits as a float; the label shows megabits.
                    speedMeter.calculateAngleOfDeviation((float)speedInfo_update.kilobits,decimalFormat.format(speedInfo_update.megabits));
                    break;
                case TESTING_PING:

                    speedMeter.calculateAngleOfDeviation(0, LanguageDB.strTestingPing);
                    break;

                default:
                    // Other codes, such as FILE_NOT_FOUND, go to the base Handler.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Both FragmentLifecycle hooks do nothing here, so a running test carries on when they are
     * called.
     */
    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment(FragmentActivity activity) {

    }
/**
 * Receives the result of LocationAddress. Code 1 carries the address under "address" in its data
 * bundle; any other code sets the city label to null, which shows empty text.
 */
private  class GeocoderHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
        String locationAddress = null;
        switch (message.what) {
            case 1:
                Bundle bundle = message.getData();
                locationAddress = bundle.getString("address");
                break;
            default:
                locationAddress = null;
        }
        tvSpeedTestCity.setText(locationAddress);
    }
}
    /**
     * Looks up the city from the network provider at each test start. Without a location the label
     * keeps its old text and no dialog appears, unlike getCurrentCityName.
     */
    private void refreshCityName() {

        Location location = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LocationAddress locationAddress = new LocationAddress();
            locationAddress.getAddressFromLocation(latitude, longitude,
                    getActivity(), new GeocoderHandler());
        }


    }

    /**
     * Runs once per view creation. With no network location and GPS off, it offers the location
     * settings while the stored dialog preference is still true.
     */
    private void getCurrentCityName() {
        Location location = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
        try{
            // An exception here is ignored, leaving gps_enabled at its prior value, which is false
            // on first use.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LocationAddress locationAddress = new LocationAddress();
            locationAddress.getAddressFromLocation(latitude, longitude,
                    getActivity(), new GeocoderHandler());
        } else if(!gps_enabled){
            if (SharedPreferenceManager.getIsDialogOpen(getActivity()))
            showSettingsAlert();
        }


    }

    /**
     * Three buttons: OK opens the system location source settings, Cancel only closes the dialog,
     * and Don't show Again stores false in the dialog preference so getCurrentCityName stops
     * offering it.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("SETTINGS");

        // Setting Dialog Message
        alertDialog.setMessage("Enable Location Provider! Go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setNeutralButton("Don't show Again", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferenceManager.setIsDialogOpen(false,getActivity());
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }



}
