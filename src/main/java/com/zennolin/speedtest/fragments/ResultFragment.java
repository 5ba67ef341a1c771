/*
 * Shows the stored speed test history in a list, together with the latest download speed read from
 * shared preferences, in Kbps or Mbps according to the saved unit. onCreateView reads the rows
 * through SpeedTestDBAdapter and hands them to initializeUI, which picks the unit icons and
 * labels, fills the list or shows the empty label, and wires up the delete button. The
 * UpdateBroadcast receiver is registered in onResume and unregistered in onPause. While
 * registered, it redraws the speed, unit and list when the app's broadcast arrives. After any
 * change the list is reread from the database and a new TestResultAdapter is attached, instead of
 * editing the old one.
 */
package com.zennolin.speedtest.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.zennolin.speedtest.R;
import com.zennolin.speedtest.activities.PageActivity;
import com.zennolin.speedtest.adapters.TestResultAdapter;
import com.zennolin.speedtest.database.SpeedTestDBAdapter;
import com.zennolin.speedtest.managers.SharedPreferenceManager;
import com.zennolin.speedtest.models.SpeedDataItem;
import com.zennolin.speedtest.utils.AppConstants;
import com.zennolin.speedtest.utils.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ResultFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    private TextView tvResultDownLoadValue;
    private TextView tvResultDownLoadMBPS;
    private TextView tvResultUpload;
    private TextView noitems;
    TestResultAdapter testResultAdapter;
    ImageView deleteButton;
    private ImageView imageViewUploadMbps;
    ImageView imageViewDownloadMbps;
    private SpeedTestDBAdapter speedTestDBAdapter;
    /**
     * Rows currently shown; each database reload replaces the whole list.
     */
    ArrayList<SpeedDataItem> speedDataItems = new ArrayList<>();
    UpdateBroadcast updateBroadcast = new UpdateBroadcast();
    private AHandler aHandler;
    private String unit;

    private DecimalFormat decimalFormat;

    public ResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);

        // The pattern keeps at most two fractional digits, so 3.14159 formats as "3.14".
        decimalFormat = new DecimalFormat(".##");
        speedTestDBAdapter = new SpeedTestDBAdapter(getActivity());
        // Each getSpeedList call opens, queries and closes the database, so this log costs a full
        // read before the one on the next line.
        System.out.println("05555 logs 3.." + speedTestDBAdapter.getSpeedList().size());

        speedDataItems = speedTestDBAdapter.getSpeedList();
        unit = SharedPreferenceManager.getSpeedUnit(getActivity());
        PageActivity.isBeginTest = false;
        // Must run after speedDataItems and unit are set, because initializeUI builds the list
        // adapter from both.
        initializeUI(view);


        System.out.println("ResultFragment.onPause");

        return view;
    }

    private void registerBroadCast() {
        // The receiver fires only for intents whose action equals AppConstants.BROAD_CAST.
        IntentFilter intentFilter = new IntentFilter(AppConstants.BROAD_CAST);
        // Registered on the host activity, so it must be unregistered there too, which onPause
        // does.
        getActivity().registerReceiver(updateBroadcast, intentFilter);
    }

    private void initializeUI(View view) {
        aHandler = new AHandler();
        imageViewDownloadMbps = (ImageView) view.findViewById(R.id.imageViewDownloadMbps);
        imageViewUploadMbps = (ImageView) view.findViewById(R.id.imageViewUploadMbps);
        deleteButton = (ImageView) view.findViewById(R.id.deleteButton);
        tvResultDownLoadValue = (TextView) view.findViewById(R.id.tvResultDownLoadValue);
        tvResultDownLoadMBPS = (TextView) view.findViewById(R.id.tvResultDownLoadMBPS);
        tvResultUpload = (TextView) view.findViewById(R.id.tvResultUpload);
        listView = (ListView) view.findViewById(R.id.listViewResult);

        noitems = (TextView) view.findViewById(R.id.noitems);
        noitems.setVisibility(View.GONE);
        // The unit is compared case-insensitively; in the Kbps branch the stored download value
        // goes through AppUtil.convertMbpsToKbps, and in any other case it is shown as stored,
        // under an MBPS label.
        if (SharedPreferenceManager.getSpeedUnit(getActivity()).equalsIgnoreCase("Kbps")) {
            imageViewUploadMbps.setImageResource(R.drawable.upload_kbps_un);
            imageViewDownloadMbps.setImageResource(R.drawable.download_kbps_un);
            tvResultDownLoadMBPS.setText("KBPS");
            tvResultDownLoadValue.setText(AppUtil
                    .convertMbpsToKbps(SharedPreferenceManager
                            .getDownloadSpeed(getActivity())) + "");
        } else {
            imageViewUploadMbps.setImageResource(R.drawable.upload_mbps_un);
            imageViewDownloadMbps
                    .setImageResource(R.drawable.download_mbps_un);
            tvResultDownLoadMBPS.setText("MBPS");
            tvResultDownLoadValue.setText(SharedPreferenceManager
                    .getDownloadSpeed(getActivity()) + "");
        }
        // When the list is empty no adapter is created, so testResultAdapter stays null and
        // isResultItemSelected has to check for that.
        if (speedDataItems != null && speedDataItems.size() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            testResultAdapter = new TestResultAdapter(getActivity(), speedDataItems, unit);
            listView.setAdapter(testResultAdapter);
        } else {
            deleteButton.setVisibility(View.GONE);

            noitems.setVisibility(View.VISIBLE);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The full-screen ad is requested on every press, before the selection check.
                aHandler.showFullAds(getActivity(), false);
                Log.i("SpeedTest", "Call Full Ads");

                // With nothing selected, nothing is deleted and a toast prompts the user to
                // long-press items first.
                if (testResultAdapter.getSelectedItem().size() > 0) {
                    speedTestDBAdapter.deleteListData(testResultAdapter.getSelectedItem(), getActivity());
                    // The rows are reread after deleting, so the list reflects the database and
                    // not the adapter's old data.
                    speedDataItems = speedTestDBAdapter.getSpeedList();

                    if (speedDataItems != null) {
                        // A fresh adapter is built over the reloaded rows and attached, replacing
                        // the previous one and its selection state.
                        testResultAdapter = new TestResultAdapter(getActivity(), speedDataItems, unit);
                        listView.setAdapter(testResultAdapter);
                        // Once the last row is gone the delete button is hidden and the displayed
                        // download value is reset to "0".
                        if (speedDataItems.isEmpty()) {
                            deleteButton.setVisibility(View.GONE);
                            tvResultDownLoadValue.setText("0");
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "First Long press on item and select items.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * speedTestDBAdapter is assigned in onCreateView just before initializeUI, so a non-null
     * adapter means the button and label views exist. A non-empty table shows the delete button
     * and hides the empty label; an empty table only shows the label.
     */
    public void DeleteButtonvisibility() {
        if (speedTestDBAdapter != null) {
            if (speedTestDBAdapter.getSpeedList().size() > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                noitems.setVisibility(View.GONE);
            } else {
                noitems.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false when no adapter exists. When the adapter reports a checked state, that state
     * is cleared through refreshCheckboxStatus before true is returned.
     */
    public boolean isResultItemSelected() {
        boolean isSelected = false;
        if (testResultAdapter != null) {
            isSelected = testResultAdapter.getCheckboxStatus();
            if (isSelected)
                testResultAdapter.refreshCheckboxStatus();

        }
        return isSelected;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume depends on onPause unregistering each time, so the receiver
        // is never registered twice.
        registerBroadCast();
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on the matching registration in onResume.
        if (updateBroadcast != null)
            getActivity().unregisterReceiver(updateBroadcast);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Inner class, so it reads and replaces the fragment's views, unit and row list directly.
     */
    public class UpdateBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            SharedPreferenceManager
                    .getPingSpeed(getActivity());
            String downloadSpeed = SharedPreferenceManager
                    .getDownloadSpeed(getActivity());
            SharedPreferenceManager
                    .getUploadSpeed(getActivity());

            tvResultDownLoadValue.setText(downloadSpeed);
            unit = SharedPreferenceManager.getSpeedUnit(getActivity());

            // The adapter is replaced only when rows exist, so an empty reload leaves the previous
            // adapter attached.
            speedDataItems = speedTestDBAdapter.getSpeedList();
            if (speedDataItems != null && speedDataItems.size() > 0) {
                testResultAdapter = new TestResultAdapter(getActivity(), speedDataItems, unit);
                listView.setAdapter(testResultAdapter);
            }

            // Same unit branch as in initializeUI; the two must change together to keep icons and
            // labels consistent.
            if (SharedPreferenceManager.getSpeedUnit(getActivity())
                    .equalsIgnoreCase("Kbps")) {
                imageViewUploadMbps.setImageResource(R.drawable.upload_kbps_un);
                imageViewDownloadMbps.setImageResource(R.drawable.download_kbps_un);
                tvResultDownLoadMBPS.setText("KBPS");
                tvResultDownLoadValue.setText(AppUtil
                        .convertMbpsToKbps(SharedPreferenceManager
                                .getDownloadSpeed(getActivity())) + "");
            } else {
                imageViewUploadMbps.setImageResource(R.drawable.upload_mbps_un);
                imageViewDownloadMbps
                        .setImageResource(R.drawable.download_mbps_un);
                tvResultDownLoadMBPS.setText("MBPS");
                tvResultDownLoadValue.setText(SharedPreferenceManager
                        .getDownloadSpeed(getActivity()) + "");
            }

        }

    }

}
